/*
 * Serializable record of one order that keeps the ID as an Integer and every other value as a
 * plain string, including times, money, status and payment. None of these strings is parsed or
 * checked. The two constructors set either nothing or only the address, reach time and remark, so
 * everything else goes through the setters. toString is the only method that does more than read
 * or write one field.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

public class Order implements Serializable {

	/**
	 * Integer rather than int, so it stays null until set, and toString then prints null.
	 */
	private Integer orderID;// 订单ID
	private String orderDesPics;// 订单标的图片

	private String orderNum;// 订单编号

	/**
	 * One of the three fields the three-argument constructor sets.
	 */
	private String orderAddress;
	// 到达指定地点的时间
	private String orderReachTime;
	// 订单创建/提交的时间
	private String orderCreateTime;
	// 订单备注信息
	private String orderRemark;
	// 订单发布的日期
	private String orderDate;
	// 客户的头像Url
	private String orderCusHeaderUrl;
	// 客户名称
	private String orderCustomerName;
	// 维修类型标签
	private String orderRepairType;
	// 支付方式
	private String orderPayment;
	// 订单状态
	private String orderStatus;
	// 订单总额
	private String orderTotalMoney;

	/**
	 * Read and written only through its getter and setter, and printed by toString.
	 */
	private String orderFinishedTime;

	// 客户的电话号码
	private String orderCusPhoneNum;
	// 订单所在区县的名称
	private String orderDistrictName;

	/**
	 * Leaves every field null; callers fill the order through the setters.
	 */
	public Order() {
		super();
	}

	/**
	 * Sets only these three fields; the ID, number, status, money and all the rest stay null.
	 */
	public Order(String orderAddress, String orderReachTime, String orderRemark) {
		super();
		this.orderAddress = orderAddress;
		this.orderReachTime = orderReachTime;
		this.orderRemark = orderRemark;
	}

	/**
	 * Kept as a single string, and toString leaves this field out.
	 */
	public String getOrderDesPics() {
		return orderDesPics;
	}

	public void setOrderDesPics(String orderDesPics) {
		this.orderDesPics = orderDesPics;
	}

	/**
	 * Returns null when setOrderID was never called, so unboxing the result into an int throws
	 * NullPointerException.
	 */
	public Integer getOrderID() {
		return orderID;
	}

	public void setOrderID(Integer orderID) {
		this.orderID = orderID;
	}

	public String getOrderDistrictName() {
		return orderDistrictName;
	}

	public void setOrderDistrictName(String orderDistrictName) {
		this.orderDistrictName = orderDistrictName;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}

	public String getOrderReachTime() {
		return orderReachTime;
	}

	public void setOrderReachTime(String orderReachTime) {
		this.orderReachTime = orderReachTime;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderCusHeaderUrl() {
		return orderCusHeaderUrl;
	}

	public void setOrderCusHeaderUrl(String orderCusHeaderUrl) {
		this.orderCusHeaderUrl = orderCusHeaderUrl;
	}

	public String getOrderCustomerName() {
		return orderCustomerName;
	}

	public void setOrderCustomerName(String orderCustomerName) {
		this.orderCustomerName = orderCustomerName;
	}

	public String getOrderRepairType() {
		return orderRepairType;
	}

	public void setOrderRepairType(String orderRepairType) {
		this.orderRepairType = orderRepairType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * The amount is text, so any sum or comparison needs the caller to parse it first.
	 */
	public String getOrderTotalMoney() {
		return orderTotalMoney;
	}

	public void setOrderTotalMoney(String orderTotalMoney) {
		this.orderTotalMoney = orderTotalMoney;
	}

	public String getOrderFinishedTime() {
		return orderFinishedTime;
	}

	public void setOrderFinishedTime(String orderFinishedTime) {
		this.orderFinishedTime = orderFinishedTime;
	}

	public String getOrderCusPhoneNum() {
		return orderCusPhoneNum;
	}

	public void setOrderCusPhoneNum(String orderCusPhoneNum) {
		this.orderCusPhoneNum = orderCusPhoneNum;
	}

	public String getOrderPayment() {
		return orderPayment;
	}

	public void setOrderPayment(String orderPayment) {
		this.orderPayment = orderPayment;
	}

	@Override
	public String toString() {
		// Lists every field except orderDesPics, otherwise in declaration order; for example new
		// Order("A", "9:00", "r") prints a string starting Order [orderID=null, orderNum=null,
		// orderAddress=A, orderReachTime=9:00, orderCreateTime=null, orderRemark=r.
		return "Order [orderID=" + orderID + ", orderNum=" + orderNum
				+ ", orderAddress=" + orderAddress + ", orderReachTime="
				+ orderReachTime + ", orderCreateTime=" + orderCreateTime
				+ ", orderRemark=" + orderRemark + ", orderDate=" + orderDate
				+ ", orderCusHeaderUrl=" + orderCusHeaderUrl
				+ ", orderCustomerName=" + orderCustomerName
				+ ", orderRepairType=" + orderRepairType + ", orderPayment="
				+ orderPayment + ", orderStatus=" + orderStatus
				+ ", orderTotalMoney=" + orderTotalMoney
				+ ", orderFinishedTime=" + orderFinishedTime
				+ ", orderCusPhoneNum=" + orderCusPhoneNum
				+ ", orderDistrictName=" + orderDistrictName + "]";
	}
}
