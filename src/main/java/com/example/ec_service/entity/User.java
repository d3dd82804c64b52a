/*
 * Serializable profile of one user: an avatar URL, a name, a count of finished orders and four
 * rating values. The count is a primitive int and the ratings are strings. None of these values is
 * parsed or range-checked, and each passes through the constructor and setters unchanged.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

public class User implements Serializable {

	private String userHeaderUrl;
	
	private String userName;
	/**
	 * Primitive int, so it is 0 rather than null after the no-argument constructor, unlike every
	 * other field.
	 */
	private int userFinishedOrderNum;   //用户完成的订单数
	private String userSatisfiedRating; //满意度
	private String userReachRating;     //到达率
	private String userServiceRating;     //综合评价
	private String userServiceAttitude; // 服务态度评分

	/**
	 * Leaves every string null and the finished-order count at 0.
	 */
	public User() {
		super();
	}
	
	/**
	 * Assigns in parameter order; the four rating arguments are all strings, so passing them in
	 * the wrong order still compiles and silently swaps the values.
	 */
	public User(String userHeaderUrl, String userName, int userFinishedOrderNum,
			String userSatisfiedRating, String userReachRating, String userServiceRating,
			String userServiceAttitude) {
		super();
		this.userHeaderUrl = userHeaderUrl;
		this.userName = userName;
		this.userFinishedOrderNum = userFinishedOrderNum;
		this.userSatisfiedRating = userSatisfiedRating;
		this.userReachRating = userReachRating;
		this.userServiceRating = userServiceRating;
		this.userServiceAttitude = userServiceAttitude;
	}

	public String getUserHeaderUrl() {
		return userHeaderUrl;
	}

	public void setUserHeaderUrl(String userHeaderUrl) {
		this.userHeaderUrl = userHeaderUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserFinishedOrderNum() {
		return userFinishedOrderNum;
	}

	/**
	 * Accepts any int, negative values included.
	 */
	public void setUserFinishedOrderNum(int userFinishedOrderNum) {
		this.userFinishedOrderNum = userFinishedOrderNum;
	}

	public String getUserSatisfiedRating() {
		return userSatisfiedRating;
	}

	public void setUserSatisfiedRating(String userSatisfiedRating) {
		this.userSatisfiedRating = userSatisfiedRating;
	}

	public String getUserReachRating() {
		return userReachRating;
	}

	public void setUserReachRating(String userReachRating) {
		this.userReachRating = userReachRating;
	}

	public String getUserServiceRating() {
		return userServiceRating;
	}

	public void setUserServiceRating(String userServiceRating) {
		this.userServiceRating = userServiceRating;
	}

	public String getUserServiceAttitude() {
		return userServiceAttitude;
	}

	public void setUserServiceAttitude(String userServiceAttitude) {
		this.userServiceAttitude = userServiceAttitude;
	}
	
	
}
