/*
 * Row object for the NEW_ORDERS table, handled by NewOrdersDao. It carries an order's ID, booking
 * and creation times, content, repair type and customer address, all as Strings, plus a Long id
 * that stays null until the row is inserted.
 */
package com.example.ec_service.dao;

/**
 * Entity mapped to table NEW_ORDERS.
 */
public class NewOrders {

	/**
	 * Maps to _id. A null value lets SQLite assign the row id on insert.
	 */
	private Long id;
	private String orderID;
	private String bookTime;
	private String orderCreateTime;
	private String content;
	private String repairType;
	private String cusAddress;

	public NewOrders() {
	}

	/**
	 * Argument order matches the column order NewOrdersDao.readEntity reads, so the two must
	 * change together.
	 */
	public NewOrders(Long id, String orderID, String bookTime, String orderCreateTime, String content, String repairType, String cusAddress) {
		this.id = id;
		this.orderID = orderID;
		this.bookTime = bookTime;
		this.orderCreateTime = orderCreateTime;
		this.content = content;
		this.repairType = repairType;
		this.cusAddress = cusAddress;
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

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRepairType() {
		return repairType;
	}

	public void setRepairType(String repairType) {
		this.repairType = repairType;
	}

	public String getCusAddress() {
		return cusAddress;
	}

	public void setCusAddress(String cusAddress) {
		this.cusAddress = cusAddress;
	}

}
