/*
 * A Serializable holder for a city's ID, its parent city's ID and its name, so a city can travel
 * between screens in Intent extras.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/**
 * 城市(服务区域)
 */
public class City implements Serializable {

	private Integer cityID;// 城市ID
	private Integer cityPID;// 父级城市ID
	private String cityName;// 城市名

	public City() {
		super();
	}

	public Integer getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public void setCityPID(Integer cityPID) {
		this.cityPID = cityPID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
