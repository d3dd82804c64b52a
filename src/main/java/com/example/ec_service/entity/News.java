/*
 * A Serializable record for one notification, holding a numeric ID, a title, a type string naming
 * its source, the content and the notification time, which is kept as a String rather than a
 * parsed date.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/**
 * 消息通知
 */
public class News implements Serializable {

	/**
	 * Integer rather than int, so the ID stays null until setNewsID is called.
	 */
	private Integer newsID;// 消息ID
	private String newsTitle;// 标题
	private String newsType;// 类型(来源)
	private String newsContent;// 内容
	private String newsDate;// 通知时间

	public News() {
		super();
	}

	public void setNewsID(Integer newsID) {
		this.newsID = newsID;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

}
