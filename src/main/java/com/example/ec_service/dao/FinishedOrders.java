/*
 * Row object for the FINISHED_ORDERS table, read and written by FinishedOrdersDao. Every field,
 * the order total included, is held as a String. Only id is a Long, and it stays null until an
 * insert stores the generated row id.
 */
package com.example.ec_service.dao;

/**
 * Entity mapped to table FINISHED_ORDERS.
 */
public class FinishedOrders {

	/**
	 * Maps to the _id column. A null value lets SQLite assign the key on insert, after which
	 * FinishedOrdersDao.updateKeyAfterInsert sets it here.
	 */
	private Long id;
	private String orderID;
	private String orderNum;
	private String repairType;
	private String cusName;
	private String cusAvatar;
	private String orderFinishedTime;
	private String orderStatus;
	private String orderTotal;
	private String payment;

	/**
	 * Lets callers build an entity field by field through the setters before inserting it.
	 */
	public FinishedOrders() {
	}

	/**
	 * Parameter order matches the column order that FinishedOrdersDao.readEntity reads. Adding a
	 * column therefore means changing this signature, the table definition, bindValues and both
	 * read methods together.
	 */
	public FinishedOrders(Long id, String orderID, String orderNum, String repairType, String cusName, String cusAvatar, String orderFinishedTime, String orderStatus, String orderTotal, String payment) {
		this.id = id;
		this.orderID = orderID;
		this.orderNum = orderNum;
		this.repairType = repairType;
		this.cusName = cusName;
		this.cusAvatar = cusAvatar;
		this.orderFinishedTime = orderFinishedTime;
		this.orderStatus = orderStatus;
		this.orderTotal = orderTotal;
		this.payment = payment;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getRepairType() {
		return repairType;
	}

	public void setRepairType(String repairType) {
		this.repairType = repairType;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getCusAvatar() {
		return cusAvatar;
	}

	public void setCusAvatar(String cusAvatar) {
		this.cusAvatar = cusAvatar;
	}

	public String getOrderFinishedTime() {
		return orderFinishedTime;
	}

	public void setOrderFinishedTime(String orderFinishedTime) {
		this.orderFinishedTime = orderFinishedTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

}
