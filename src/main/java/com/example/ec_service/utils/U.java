/*
 * Groups a second set of constants in two nested classes. url holds request addresses built from
 * one local base address, and constant holds three distinct integer codes and a heartbeat
 * interval.
 */
package com.example.ec_service.utils;

public final class U {
	public static final class url{
		/**
		 * Every address in url is this base plus a .do path, so moving the server only needs this
		 * line changed.
		 */
		public static final String urlBase = "http://192.168.1.111:8080/ec/";
		public static final String urlLogin = urlBase + "ec_login.do"; //登陆
		public static final String regist = urlBase + "ec_regist.do"; //注册
		public static final String getRegistCode = urlBase +"ec_getRegistCode.do";//注册获取验证码
		
		public static final String getNewOrders = urlBase + "ec_getNewOrders.do";//根据型号获取可抢订单
		
		public static final String getUnreadNumber = urlBase+"ec_getUnreadNumber.do";//获取未读消息数
		public static final String getGotOrders = urlBase + "ec_getGotOrders.do";//获取已抢订单
		
		
		//个人资料	
		public static final String getMyPointsInfo = urlBase + "ec_getMyPointsInfo.do";//查看我的积分，提现信息
		public static final String changeNickName = urlBase + "ec_changeNickName.do";//修改昵称
		public static final String changePhoneNum = urlBase + "ec_changePhoneNum.do";//修改手机号码
		public static final String getChangePhoneNumCode = urlBase + "ec_getChangePhoneNumCode.do";
	}
	
	public static final class constant{
		public static final int CONNECT_TIMEOUT = 1;
		public static final int SOCKET_TIMEOUT = 2;
		public static final int SERVICE_CLOSE = 3;
		/**
		 * 5 * 100000 = 500000, which is one hundred times Consts.HEARTBEAT_INTERVAL.
		 */
		public static final long HEARTBEAT_INTERVAL = 5 * 100000;
	}
}
