/*
 * Server endpoint addresses and a few numeric settings, all held as compile-time constants. Each
 * endpoint is baseUrl joined with a path, so changing baseUrl moves every endpoint at once, while
 * imgBaseUrl is a separate root for image paths.
 */
package com.example.ec_service.utils;

public class Consts {
	/**
	 * Ends with a slash, so none of the paths appended below start with one.
	 */
	public static final String baseUrl = "http://service.repair.example/";
	public static final String imgBaseUrl = "http://service.repair.example/Esq/";
	// Constant 静态字符串定义器
	public static final String getCodeNum = baseUrl + "Home/User/Verify";
	public static final String regist = baseUrl + "Home/User/Insert";
	public static final String login = baseUrl + "Home/User/Login";
	public static final String getNewOrdersCount = baseUrl+"Home/Orders/orderCounts";
	
	
	/**
	 * Order list endpoints for new, received and completed orders, plus one for giving an order
	 * up.
	 */
	public static final String getNewOrders = baseUrl+"Home/Orders/NewOrder";
	public static final String getGotOrders = baseUrl+"Home/Orders/ReceivedOrder";
	public static final String getFinishedOrders = baseUrl+"Home/Orders/CompleteOrder";
	public static final String abandonOrder = baseUrl+"Home/Orders/giveOrder";
	
	//各种详细信息
	public static final String offerMoneyInfo = baseUrl+ "Home/Orders/RushOrder";
	public static final String getMyInfo = baseUrl+"Home/Myinfo/MemberInfo";
	public static final String setSmPrice = baseUrl+"Home/Member/SmPrice";
	public static final String complainOrder = baseUrl + "Home/Orders/lodge";//投诉
	public static final String submitExpense = baseUrl + "Home/Orders/submitExpense"; //提交成本清单
	public static final String startSerInfo = baseUrl + "Home/Orders/orderlist";//开始服务
	public static final String startService = baseUrl + "Home/Orders/startService";//开始服务
	public static final String finishService = baseUrl + "Home/Orders/finishService";//完成服务
	public static final String submitOfferMoney = baseUrl + "Home/Orders/price";//二次报价
	public static final String getReMoney = baseUrl + "Home/Orders/finishPrice";//重新获取清单金额
	public static final String reSubmitMoney = baseUrl + "Home/Orders/updatePrice";//提交重新报价
	public static final String  getNews = baseUrl+ "Home/Orders/orderNotice";//获取消息
	public static final String getUnreadNewsCount = baseUrl + "Home/Orders/msgCount";//未读消息数
	
	//个人资料
	public static final String checkPoints = baseUrl + "Home/Myinfo";
	public static final String changeNickName = baseUrl + "Home/Myinfo/EditName";
	public static final String changePwd = baseUrl + "Home/Myinfo/EditPassword"; //修改密码
	public static final String changePhoneNum = baseUrl + "Home/Myinfo/EditMobile";//修改手机号码
	public static final String changeHeader = baseUrl + "Home/Myinfo/EditAvatar";//修改头像
	public static final String forgetPwd = baseUrl + "Home/User/forgetPwd";//找回密码接口
	public static final String getCSList = baseUrl + "Home/Myinfo/KeFu";
	//技能申请
	public static final String getSkillTypes = baseUrl + "Home/RepairType/getType";
	
	public static final String getChangeAccountCode = baseUrl + "Home/UserApply/sendCode";//获取银行验证码
	public static final String submitAccountCode = baseUrl + "Home/UserApply/Acount";//提交银行卡
	public static final String getBankList = baseUrl + "Home/UserApply/BankList";//获取银行列表
	public static final String sendSetPwd = baseUrl + "Home/User/updatePwd";//提交密码
	
	//城市
	public static final String changeCity = baseUrl + "Home/Myinfo/SelCity";//修改城市
	public static final String getCityList = baseUrl + "Home/Myinfo/Area";//获取城市列表
	
	
	//发送当前位置
	public static final String sendCurrentDot = baseUrl + "Home/Position/Report";
	
	//实名认证
	public static final String applyJoin = baseUrl + "Home/UserApply/Apply";
	
	//心跳包
	public static final long HEARTBEAT_INTERVAL = 5 * 1000;
	
	public static final int NOTIFY_NEWS_ID  = 1;
}
