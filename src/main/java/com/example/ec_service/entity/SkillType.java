/*
 * Serializable value made of an Integer ID, an icon URL string and a name string. The
 * three-argument constructor sets all three at once, or the setters set them one at a time, and
 * toString prints them in field order.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/**
 * 技能类型，区分不同的维修技能类别
 */
public class SkillType implements Serializable {

	private Integer stID;// 类型ID
	private String stTypeIconUrl;// 类型小图标的url
	private String stTypeName;// 类型名称

	public SkillType() {
		super();
	}

	public SkillType(Integer stID, String stTypeIconUrl, String stTypeName) {
		super();
		this.stID = stID;
		this.stTypeIconUrl = stTypeIconUrl;
		this.stTypeName = stTypeName;
	}

	public Integer getStID() {
		return stID;
	}

	public void setStID(Integer stID) {
		this.stID = stID;
	}

	public String getStTypeIconUrl() {
		return stTypeIconUrl;
	}

	public void setStTypeIconUrl(String stTypeIconUrl) {
		this.stTypeIconUrl = stTypeIconUrl;
	}

	public String getStTypeName() {
		return stTypeName;
	}

	public void setStTypeName(String stTypeName) {
		this.stTypeName = stTypeName;
	}

	@Override
	public String toString() {
		// Null fields appear as the word null; for example new SkillType(3, null, "x") gives
		// SkillType [stID=3, stTypeIconUrl=null, stTypeName=x].
		return "SkillType [stID=" + stID + ", stTypeIconUrl=" + stTypeIconUrl
				+ ", stTypeName=" + stTypeName + "]";
	}

}
