/*
 * Holds an array of URL strings, set by the constructor, and an integer id that is assigned
 * separately.
 */
package com.example.ec_service.imageUtil;

public class MyBean {
	// 所有的URL都保存在数组中
	public String[] urls;
	public int id;
	public MyBean(String[] urls) {
		super();
		this.urls = urls;
	}
}
