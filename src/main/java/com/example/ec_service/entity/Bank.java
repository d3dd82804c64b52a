/*
 * A Serializable pair of a bank's ID and name, so a chosen bank can be passed between screens in
 * an Intent extra or a Bundle.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/**
 * 银行, 收款账户选择银行时使用
 */
public class Bank implements Serializable {

	private String bankID;// 银行ID
	private String bankName;// 银行名称

	public Bank() {
		super();
	}

	public String getBankID() {
		return bankID;
	}

	public void setBankID(String bankID) {
		this.bankID = bankID;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

}
