/*
 * Serializable holder of two strings, csName and csPhoneNum, filled by the two-argument
 * constructor or the setters and returned unchanged by the getters, with no null or format checks.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

public class CusService implements Serializable {
	
	private String csName;
	private String csPhoneNum;
	public CusService() {
		super();
	}
	public CusService(String csName, String csPhoneNum) {
		super();
		this.csName = csName;
		this.csPhoneNum = csPhoneNum;
	}
	public String getCsName() {
		return csName;
	}
	public void setCsName(String csName) {
		this.csName = csName;
	}
	public String getCsPhoneNum() {
		return csPhoneNum;
	}
	public void setCsPhoneNum(String csPhoneNum) {
		this.csPhoneNum = csPhoneNum;
	}
	
	

}
