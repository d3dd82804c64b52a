/*
 * Static helpers for an Android client: form-encoded HTTP POSTs to a server, regex checks on
 * input, masking and trimming of strings, SharedPreferences storage of login and user data,
 * notifications, toasts, dialogs, and capturing and saving bitmaps. The three query methods share
 * one shape: encode the pairs as a UTF-8 form body, send them with a new client, and return either
 * the response text or a failure code as a string. Stored values are split across the preference
 * files "login_info", "user_info" and "login_state", so each value must be read from the file it
 * was written to. The notification and toast helpers keep static state that later calls depend on.
 */
package com.example.ec_service.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ec_service.R;
import com.example.ec_service.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FuncUtil {
	
	/**
	 * 从服务器获取数据
	 */
	public static String queryServer(Context context, String url, List<NameValuePair> list) {
		// The result has three forms: the response body on HTTP 200; the string form of a failure
		// constant on a connect timeout, read timeout or refused connection; and null for any
		// other status or exception. Callers must check for null and compare against those
		// constants before parsing.
		String retSrc = null;
		HttpPost request = new HttpPost(url);
		// Stays null if building the form entity throws, so the finally block only shuts down a
		// client that was actually created.
		HttpClient client = null;	//初始为空
		
		try {
			request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			LogU.i("**请求地址为**curr Url:" + request.getURI() + "");
			
			// A new client is built for every call, so no connection is reused between requests.
			client = new DefaultHttpClient();
			// Both limits are in milliseconds: 10000 bounds the TCP connect and 10000 bounds each
			// wait for response data. Passing the first raises ConnectTimeoutException and passing
			// the second raises SocketTimeoutException, which the catches below tell apart.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	

			HttpResponse response = client.execute(request);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				retSrc = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				LogU.w(LoginActivity.class.getName(), "返回码为/："+ response.getStatusLine().getStatusCode() +"");
			}
			
		} catch (ConnectTimeoutException e) {
			LogU.w(LoginActivity.class.getName(), "网络请求超时！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.CONNECT_TIMEOUT);	//返回码为1,表示连接超时!
			
		} catch (SocketTimeoutException e) {
			LogU.w(LoginActivity.class.getName(), "服务器响应超时！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.SOCKET_TIMEOUT);	//返回码为2,表示响应超时!
			
		} catch (HttpHostConnectException e) {
			LogU.w(LoginActivity.class.getName(), "服务器异常，请重试！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.SERVICE_CLOSE);	//返回码为3,表示服务器异常!
			
		} catch (Exception e) {
			LogU.w(LoginActivity.class.getName(), "请求过程中其他异常！");
			e.printStackTrace();
		} finally {
			if (client != null) {
				// Shutting down the connection manager releases the sockets of this one-off
				// client, on both the normal and the failing path.
				client.getConnectionManager().shutdown();
			}
		}	
		
		return retSrc;
	}
	
	/**
	 * 从服务器获取数据
	 */
	public static String queryServer2(Context context, String url, List<NameValuePair> list) {
		// Same contract as queryServer: the body on 200, a failure constant as a string on connect
		// or read timeout or refused connection, and null otherwise.
		String retSrc = null;
		HttpPost request = new HttpPost(url);
		HttpClient client = null;	//初始为空
		
		try {
			request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			LogU.i("curr Url``/:" + request.getURI() + "");
			
			client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	

			HttpResponse response = client.execute(request);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				retSrc = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				LogU.w(LoginActivity.class.getName(), "返回码为getStatusCode``/："+ response.getStatusLine().getStatusCode() +"");
				// Logs the status line's reason phrase as well as the code, which is the only
				// difference from queryServer.
				LogU.w(LoginActivity.class.getName(), "返回码为getReasonPhrase``/："+ response.getStatusLine().getReasonPhrase() +"");
			}
			
		} catch (ConnectTimeoutException e) {
			LogU.w(LoginActivity.class.getName(), "网络请求超时！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.CONNECT_TIMEOUT);	//返回码为1,表示连接超时!
			
		} catch (SocketTimeoutException e) {
			LogU.w(LoginActivity.class.getName(), "服务器响应超时！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.SOCKET_TIMEOUT);	//返回码为2,表示响应超时!
			
		} catch (HttpHostConnectException e) {
			LogU.w(LoginActivity.class.getName(), "服务器异常，请重试！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.SERVICE_CLOSE);	//返回码为3,表示服务器异常!
			
		} catch (Exception e) {
			LogU.w(LoginActivity.class.getName(), "请求过程中其他异常！");
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}	
		
		return retSrc;
	}
	
	/**
	 * 从服务器获取--科室--数据
	 */
	public static String queryServerDeptById(Context context, String url, List<NameValuePair> list) {
		// Same request and result contract as queryServer. It only adds log lines before and after
		// execute.
		String retSrc = null;
		HttpPost request = new HttpPost(url);
		HttpClient client = null;	//初始为空
		
		try {
			request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			LogU.i("curr Url:" + request.getURI() + "");
			
			client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	
			LogU.i("funcutilxx", "111");
			HttpResponse response = client.execute(request);
			LogU.i("funcutilxx", "222--" +response +"---//---"+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				retSrc = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				LogU.w(LoginActivity.class.getName(), "返回码为："+ response.getStatusLine().getStatusCode() +"");
			}
			
		} catch (ConnectTimeoutException e) {
			LogU.w(LoginActivity.class.getName(), "网络请求超时！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.CONNECT_TIMEOUT);	//返回码为1,表示连接超时!
			
		} catch (SocketTimeoutException e) {
			LogU.w(LoginActivity.class.getName(), "服务器响应超时！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.SOCKET_TIMEOUT);	//返回码为2,表示响应超时!
			
		} catch (HttpHostConnectException e) {
			LogU.w(LoginActivity.class.getName(), "服务器异常，请重试！");
			e.printStackTrace();
			retSrc = String.valueOf(U.constant.SERVICE_CLOSE);	//返回码为3,表示服务器异常!
			
		} catch (Exception e) {
			LogU.w(LoginActivity.class.getName(), "请求过程中其他异常！");
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}	
		return retSrc;
	}
	
	/**
	 * md5加密
	 * 参数:要加密的字符串
	 * 返回值:加密之后的字符串
	 */
	public static String MD5Encrypt(String str){
		MessageDigest md;
		try {
			// If no MD5 provider exists the method returns "" instead of a hash, so callers cannot
			// tell a failed digest from an empty result.
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		
		for(int i=0;i<charArray.length;i++) {
			// Each char is narrowed to its low 8 bits. ASCII text hashes the same as its byte
			// form, but characters above 0xFF lose their high byte.
			byteArray[i] = (byte)charArray[i];
		}
		
		byte[] md5Bytes = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for( int i=0; i < md5Bytes.length; i++){
			// Masking with 0xff turns the signed byte into 0–255. Values under 16 get a leading
			// "0" so each byte gives exactly two hex digits: 0x0a becomes "0a", not "a". The
			// result is always 32 lowercase hex characters.
			int val = md5Bytes[i] & 0xff;
			if(val < 16){
			hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/** 判断字符串是否为空 */
	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only input counts as empty: "   " trims to "" and returns true.
		if (str == null || "".equals(str.trim())) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 判断字符串是否为空 */
	public static boolean isNotNull(String str) {
		// Unlike isNullOrEmpty, the literal text "null" also counts as empty, after trimming. So "
		// null " returns false.
		if (str == null || "".equals(str.trim()) || str.trim().equals("null")) {
			return false;
		} else {
			return true;
		}
	}
	
	/** 判断字符串是否为空 */
	public static boolean isNotNullNoTrim(String str) {
		// Compares without trimming, so " null " and "   " both return true here, while isNotNull
		// returns false for them.
		if (str == null || "".equals(str) || str.equals("null")) {
			return false;
		} else {
			return true;
		}
	}
	
	/** 判断字符串是否为空 */
	public static boolean isNullOrEmpty(EditText et) {
		// The text is trimmed first, so a field holding only spaces counts as empty.
		String str = et.getText().toString().trim();
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 判断参数是否为空 */
	public static boolean isNullOrEmpty(Object o) {
		// "null".equals(o) is true only when o is the String "null". o.equals("") uses o's own
		// equals, so a non-String object is empty only if its class treats "" as equal.
		if (o == null || "null".equals(o) || o.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 校验用户名,只允许中文、数字、字母、短横线(-)、下划线(_),2-10个字符 */
	public static boolean isFormatUserName(String userName) {
		// Each of the 2 to 10 characters must be an ASCII letter, digit, underscore, hyphen, or a
		// CJK ideograph in U+4E00–U+9FA5. For example "ab" and "user_01" match, and "a" fails on
		// length.
		Pattern p = Pattern.compile("^([a-zA-Z0-9_-]|[\u4E00-\u9FA5]){2,10}$");
		Matcher m = p.matcher(userName);
		return m.matches();
	}

	/** 校验密码,只允许6-18个任意字符 */
	public static boolean isFormatPassword(String password) {
		// Total length is 6 to 18. The first character can be any non-whitespace character. The
		// remaining 5 to 17 can be anything outside the CJK range U+4E00–U+9FA5, including spaces.
		// For example "abc123" matches and "abc12" is too short.
		Pattern p = Pattern.compile("^[\\S][^\u4E00-\u9FA5]{5,17}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}
	
	/** 校验数字 */
	public static boolean isNumber1(String searchKey) {
		// Spaces are removed before matching, so "1234 5678" passes as eight digits.
		String s = searchKey.replace(" ", "");
		Pattern p = Pattern.compile("^\\d{8}$");	//“^\\d{8}$”表示校验的数字长度为8位
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	/** 校验数字 */
	public static boolean isNumber(String searchKey) {
		String s = searchKey.replace(" ", "");
		// The * allows zero digits, so "" or an all-space input (stripped to "") returns true.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	
	/** 校验金额, 例如 12、12.5、.5 */
	public static boolean isMoney(String searchKey) {
		// Allows an optional leading minus, then either digits with an optional point and optional
		// fraction, or a point followed by digits. So "-3", "12." and ".5" match, but "." and
		// "1.2.3" do not.
		return searchKey.matches("-?(\\d+\\.?\\d*|\\.\\d+)");
	}
	
	/** 校验汉字 */
	public static boolean isChinese(String searchKey) {
		String s = searchKey.replace(" ", "");
		// Round-trips the text through the platform default charset before the whole string is
		// matched against one or more CJK ideographs. Any non-CJK character, or an empty string
		// after removing spaces, gives false.
		String searchKey1 = new String(s.getBytes());
		Pattern p = Pattern.compile("[\u4E00-\u9FA5]+");
		Matcher m = p.matcher(searchKey1);
		return m.matches();
	}
	
	/** 判断输入框内的内容，是编号还是地址 */
	public static String isStationNumOrAddress(String searchKey) {
		String isStationNumOrAddress;
		// Length is checked on the raw text, but isNumber strips spaces first. So "12345678" gives
		// "stationNumber", "1234567" gives "other", any text with a non-digit gives "address", and
		// "" gives "other".
		if (searchKey.length() == 8) {
			isStationNumOrAddress = 	(isNumber(searchKey) ? "stationNumber" : "address");
		} else {
			isStationNumOrAddress = 	(isNumber(searchKey) ? "other" : "address");
		}
		return isStationNumOrAddress;
	}
	
	/** 计算起始位置 */
	public static int calculateOffset(int currPage, int pageCount) {
		// Pages are 1-based: page 3 with 20 rows per page gives offset 40, and page 1 gives 0.
		return (currPage - 1) * pageCount;
	}
	
	/** 自动隐藏输入法 */
	public static void hideInputMethod(Context context, EditText et, View v) {
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the text cursor as well as the keyboard. The window token comes from v, so v must
		// be attached to a window for the hide request to apply.
		et.setCursorVisible(false);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/** 显示对话框 */
	public static void showDialog(String title, String msg, Context context){
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);  	// 构造对话框构造器
	    // Not cancelable, so back or an outside tap does not close it. The single button has an
	    // empty listener and relies on AlertDialog dismissing itself when a button is clicked.
	    // context must be able to show a window, such as an Activity.
	    builder.setTitle(title)
	    		.setMessage(msg)
	    		.setCancelable(false)
	    		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {				
					}
	    		});
	    AlertDialog alert = builder.create();// 创建对话框
	    alert.show();// 显示对话框
	}
	
	/**
	 * 检测网络连接是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnect(Context context) {   
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
	    	NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
	    	// Uses isAvailable rather than isConnected, so it reports whether a network could be
	    	// used, not whether a connection is established.
	    	if (netWorkInfo != null && netWorkInfo.isAvailable()) {
	    		return true;
	    	}
	    }
	    return false;
	}
	
	/** 获取手机的IMEI值 */
	public static String getSysImei(Context context){
		TelephonyManager telephonyManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires the phone-state permission and may return null on devices without telephony.
		return telephonyManager.getDeviceId();
	}
	
	/** 获取EditText的值 */
	public static String getTextET(EditText et){
		// Trimmed, so leading and trailing spaces never reach callers. getTextTV and getETContent
		// do the same for their views.
		return et.getText().toString().trim();
	}
	
	/** 获取TextView的值 */
	public static String getTextTV(TextView tv){
		return tv.getText().toString().trim();
	}
	
	/** 消息通知，顶部通知栏 */
	private static NotificationManager notificationManager;  
	/**
	 * Set on each showNotification call and kept afterwards. cancelNotification uses the manager
	 * stored here and does nothing until showNotification has run at least once.
	 */
	private static Notification notification; 
	
	/**
	 * Posts a status-bar notification with a custom layout. Passing an id that is already shown
	 * replaces that notification, and the same id later removes it through cancelNotification.
	 */
	public static void showNotification(Context context, Intent intent, int id, String tickerText, String tickerTitle, String tickerContent) {
		LogU.i("FuncUtil", "showNotification()");
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		
		notification = new Notification();
		/** icon */
		notification.icon = R.drawable.logo; 	
		/** 通知时在状态栏显示的内容 */
		notification.tickerText = tickerText; 	
		/** 通知产生的时间，会在通知信息里显示 */
		notification.when = System.currentTimeMillis();	
		/** 点击通知后自动清除该通知 */
		notification.flags = Notification.FLAG_AUTO_CANCEL; 	
	
		/** 可以设置默认性的“声音、震动、闪屏等通知显示”；用ALL为全部 */
		notification.defaults = Notification.DEFAULT_ALL;
		/** 设置点击通知启动的Activity */	
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, intent,0);
		// The notification id also serves as the PendingIntent request code, so notifications with
		// different ids get distinct pending intents.
		notification.contentIntent = pendingIntent;
		/** 包含一个在 Notification 面板中显示视图对象 */
		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.notify_layout);
		contentView.setImageViewResource(R.id.iv_notify_icon, R.drawable.logo);
		contentView.setTextViewText(R.id.tv_notify_title, tickerTitle);
		contentView.setTextViewText(R.id.tv_notify_content, tickerContent);
		
		// The custom view replaces the standard layout, so the title and content shown come from
		// tickerTitle and tickerContent, not tickerText.
		notification.contentView = contentView;
		/** 发动通知，第一个参数是Id，用于区别通知信息 */
		notificationManager.notify(id, notification);		
	}

	public static void cancelNotification(int id){
		if (notificationManager != null) {	
			notificationManager.cancel(id);
		}
	}

	public static boolean validate(Context context, String phoneNum, String password) {
		boolean isValid = true;
		// Compares against "" exactly, so whitespace-only input passes. On failure it also shows a
		// toast through the shared Toast instance.
		if(phoneNum.equals("") || password.equals("")){
			isValid = false;
			showToast(context, "账号或密码不能为空！！！");
		}
		return isValid;
	}
	
	/** 显示具体Time日期  */
	public static String formatDate() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		// Output looks like "2015-04-26 12:52:43" in 24-hour time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis()); 	//获取当前时间
		return formatter.format(curDate);
	}
		
	public static void saveUserLoginInfo(Context context, String userName, String password){
		// Writes to "login_info", while getUserName reads "login_state". A name saved here is not
		// returned by getUserName.
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.remove("passWord");// 不保存密码, 并清除旧版本留下的密码
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();		
	}
	
	/**
	 * All four values go to "user_info" in one commit. The getters below read them back and return
	 * null for any key never written.
	 */
	public static void saveUserInfo(Context context, String userID, String isApplyJoin, String sessionID, String smPrice){
		LogU.i("FuncUtil", "1保存用户信息userID" + userID);
		LogU.i("FuncUtil", "2保存用户信息isApplyJoin" + isApplyJoin);
		// The session value itself is left out of the log line.
		LogU.i("FuncUtil", "3保存用户信息sessionID");
		LogU.i("FuncUtil", "4保存用户信息smPrice" + smPrice);
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userID", userID);
		editor.putString("isApplyJoin", isApplyJoin);
		editor.putString("sessionID", sessionID);
		editor.putString("smPrice", smPrice);
		editor.commit();
	}
	
	/**
	 * Updates only the "isApplyJoin" key and leaves the other user_info entries as they are.
	 */
	public static void saveIsApplyJoinInfo(Context context, String isApplyJoin){
		LogU.i("FuncUtil", "xxx保存用户信息isApplyJoin" + isApplyJoin);
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("isApplyJoin", isApplyJoin);
		editor.commit();
	}
	
	/**
	 * Updates only the "smPrice" key in "user_info".
	 */
	public static void saveReachMoney(Context context, String smPrice){
		LogU.i("FuncUtil", "xxx保存用户信息isApplyJoin" + smPrice);
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("smPrice", smPrice);
		editor.commit();
	}
	
	public static String getSessionID(Context context){
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		//第二个参数，没找到的情况下，返回的默认值
		return sp.getString("sessionID", null);
	}
	
	public static String getIsApplyJoin(Context context){
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return sp.getString("isApplyJoin", null);
	}
	
	public static String getUserID(Context context){
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return sp.getString("userID", null);
	}
	
	public static String getSmPrice(Context context){
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return sp.getString("smPrice", null);
	}
	
	/** 校验手机号格式是否正确 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/** 验证身份证格式(15或18位) */
	public static boolean isIDCard (String idCard) {
		//15位身份证号码验证
		String idCard15  = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
		Pattern p15 = Pattern.compile(idCard15);
		Matcher m15 = p15.matcher(idCard.trim());
		//18位身份证号码验证
		String idCard18  = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$";
		Pattern p18 = Pattern.compile(idCard18);
		Matcher m18 = p18.matcher(idCard.trim());
		return m15.matches() || m18.matches();
	}
	
	/** 验证姓名(2-20个字符) */
	public static boolean isChineseName (String strName) {
		boolean isName = false;
		if (!isNullOrEmpty(strName)) {
			if (strName.trim().length() >= 2 && strName.trim().length() <= 20) {
				String NamePattern  = "[\u4E00-\u9FA5]{1,10}(?:·[\u4E00-\u9FA5]{1,10})*";
				Pattern pName = Pattern.compile(NamePattern);
				Matcher mName = pName.matcher(strName.trim());
				isName = mName.matches();
			}
		}
		return isName;
	}
	
	/** 将用户名存入SP文件中 */
	public static void spUserName(Context context, String username) {
		SharedPreferences spUserName = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		spUserName.edit().putString("userName", username).commit();
	}

	/** 密码不存在SP文件中, 只清除旧版本存下的密码 */
	public static void spPassword(Context context, String password) {
		SharedPreferences spPassword = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		// The password argument is not written. The call only removes any stored "passWord" key,
		// so getPassword then returns "".
		spPassword.edit().remove("passWord").commit();
		LogU.i("清除sp中的passWord");
	}
	
	/** 将用户ID存在SP文件中 */
	public static void spUserId(Context context, String id) {
		SharedPreferences spUserId = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		spUserId.edit().putString("id", id).commit();
	}
	
	/** 从SP文件中获取用户名 */
	public static String getUserName(Context context) {
		SharedPreferences spUserName = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		// Reads from "login_state", the file spUserName writes to. Returns "" when no name has
		// been stored.
		String name = spUserName.getString("userName", "");
		LogU.i("本地name:" + name);
		return name;
	}
	
	/** 从SP文件中获取密码（密码已不保存，没有时返回""） */
	public static String getPassword(Context context) {
		SharedPreferences spPassword = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		String password = spPassword.getString("passWord", "");
		LogU.i("本地passWord");
		return password;
	}
		
	/** 从SP文件中获取用户ID */
	public static String getId(Context context) {
		SharedPreferences spUserId = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		return spUserId.getString("id", "");
	}
	
	/**
	 * One Toast is created on the first call and kept. Later calls change its text and show it
	 * again, so quick messages replace each other instead of queueing. The Toast keeps the context
	 * passed on that first call.
	 */
	private static Toast mToast;
	/**
	 * 显示吐司
	 * @param context
	 * @param content
	 */
	public static void showToast(Context context, String content) {
		if (mToast == null) {
        	mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);	
        } else {
        	mToast.setText(content);
        }
		mToast.show();
	}
	
	/***
	 * 功能：将Bitmap压缩为JPEG文件，保存在SDcard卡上
	 * @param bitmap 要保存的Bitmap位图
	 * @param fileName 要保存的Bitmap的文件名
	 */
	public static void saveFile(Bitmap bitmap, String fileName) {
		// Files go under <external storage>/FCXJ/photo. The folder is created when missing, and
		// the result of mkdirs is not checked.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/FCXJ/photo");
		if (!file.exists()) {
			file.mkdirs();	// 创建文件夹
		}
		
		// 文件夹 + 文件名 ----> 绝对路径
		String filePathName = file.getAbsolutePath() + "/" + fileName;
		LogU.i("FuncUtil", "工具类中_1_保存图片的绝对路径为:" + filePathName);
		// Logs a fixed expected path next to the real one so the two can be compared in the log.
		LogU.i("FuncUtil", "工具类中_2_应该相等的绝对路径为:" + Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/FCXJ/photo/xunjian2.jpg");
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePathName);
			
			// 50 is the JPEG quality on a 0–100 scale, not a size ratio. Any failure, including a
			// missing folder, is logged and swallowed, so callers get no signal that the write
			// failed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);	// 此时结果：就是压缩的50%了
			fos.flush();
			LogU.i("FuncUtil", "工具类中__保存图片到sdcard卡成功.");
		} catch (Exception e){		
			LogU.i("FuncUtil", "工具类中__保存图片到sdcard卡失败.");
			e.printStackTrace();
		} finally {
			// The stream is closed in finally so the file handle is released on the error path
			// too.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 判断手机内存是否可用（是否有SD卡）
	 * @return
	 */
	public static boolean externalMemoryAvailable() {
		// True only in the MEDIA_MOUNTED state, which means mounted read-write. A read-only card
		// returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	
	/**
	 * 功能：转化View为Bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// 第一步：
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 第二步：
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// 第三步：
		view.buildDrawingCache();
		
		// UNSPECIFIED specs let the view measure itself at its natural size, and layout then
		// places it at the origin with that size. The returned bitmap belongs to the view's
		// drawing cache.
		return view.getDrawingCache();
	}
	
	/** 将该用户头像存在SP文件中 */
	public static void spPutPhoto(Context context, String photo) {
		SharedPreferences spPhoto = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		spPhoto.edit().putString("photo", photo).commit();
		LogU.i("spPutPhoto", "spPutPhoto()方法中, 偏好存储完成");
	}
	
	/** 得到SP文件中的，该用户头像 */
	public static String spGetPhoto(Context context) {
		SharedPreferences spPhoto = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		return spPhoto.getString("photo", "");
	}
	
	/** 将该用户头像存在SP文件中 */
	public static void spPutPhotoNull(Context context, String nulls) {
		SharedPreferences spPhoto = context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
		// Writes whatever value is passed under the same "photo" key that spPutPhoto uses, so
		// spGetPhoto returns that value afterwards.
		spPhoto.edit().putString("photo", nulls).commit();
	}
	
	public static String getETContent(EditText etView) {
		return etView.getText().toString().trim();
	}
	
	/** 切割时间字符串 */
	public static String cutTimeStr(String dateStr) {
		// 例如这样:2015-04-26 12:52:43
		String[] strArr;
		Integer subStart, subEnd;
		String mm_dd, hh_mm_ss;
		
		if (isNotNull(dateStr)) {
			// For "2015-04-26 12:52:43", the start is 5 (just past the first "-") and the end is
			// 16 (the last ":"). substring gives "04-26 12:52", which splits into "04-26" and
			// "12:52", and the result is "04-26\n 12:52" with the seconds dropped. The input must
			// have a space between date and time, or strArr[1] is out of range.
			subStart = dateStr.indexOf("-") + 1;
			subEnd = dateStr.lastIndexOf(":");
			strArr = dateStr.substring(subStart, subEnd).split(" ");	// 返回总长度为2的字符串数组
			mm_dd = strArr[0];
			hh_mm_ss = strArr[1];
			return mm_dd + "\n " + hh_mm_ss;
		} else {
			return "";
		}
	}
	
	/** 切割时间字符串 */
	public static String cutFinishedOrderTimeStr(String dateStr) {
		// 例如这样:2015-04-26 12:52:43
		Integer subStart, subEnd;
		
		if (isNotNull(dateStr)) {
			// Uses the same cut points as cutTimeStr without splitting: "2015-04-26 12:52:43"
			// becomes "04-26 12:52".
			subStart = dateStr.indexOf("-") + 1;
			subEnd = dateStr.lastIndexOf(":");
			return dateStr.substring(subStart, subEnd);
		} else {
			return "";
		}
	}
	
	/** 隐藏电话号码，例如138****0000 */
	public static String encryptPhoneNum(String phoneNum) {
		// Keeps indices 0–2 and everything from index 7, so an 11-digit number keeps its first 3
		// and last 4 digits. The input needs at least 7 characters.
		return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
	}
	
	/** 隐藏支付宝账号的第3-6位 */
	public static String encryptAliNum(String aliNum) {
		// Keeps the first 2 characters and everything from index 6, masking indices 2–5:
		// "abcdefgh" becomes "ab****gh". The input needs at least 6 characters.
		return aliNum.substring(0, 2) + "****" + aliNum.substring(6);
	}
	
	/** 隐藏支付宝账号，例如中文:名字的话：隐藏一位和两位 */
	public static String encryptAliNumLessThan6(String aliNum) {
		// Keeps the first character and everything from index 3, replacing indices 1–2: "abc"
		// becomes "a**" and "abcd" becomes "a**d". The input needs at least 3 characters.
		return aliNum.substring(0, 1) + "**" + aliNum.substring(3);
	}
	
	/** 从ArrayList<Integer>中取出最大值 */
	public static Integer getMaxValueFromIntegerList(ArrayList<Integer> intList) {
		// Starting at -1 means an empty list, or a list with all values below -1, returns -1. For
		// [3, 7, 5] the scan keeps 3, then 7, and returns 7.
		int maxValue = -1;
		for (int i = 0; i < intList.size(); i++) {
			if (maxValue < intList.get(i)) {
				maxValue = intList.get(i);
			}
		}
		
		return maxValue;
	}
	
	/** 判断是否程序进入后台 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task. The app counts as in the background when that task's
		// top activity belongs to another package. An empty task list returns false.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
		}
		return false;
	}
	
	/** 判断字符串的长度在6-16位 */
	public static boolean conStrLength(String str) {
		int strLength;
		strLength = str.length();
		// Counts UTF-16 units, so 6 to 16 characters inclusive pass. For example "abcdef" passes
		// and "abcde" fails.
		return strLength >= 6 && strLength <= 16;
	}
	
	 private String getPhoneInfo(){
	        // Builds a multi-line "label: value" report from android.os.Build fields, one field
	        // per line.
	        String phoneInfo = "产品名称: " + android.os.Build.PRODUCT;
	        phoneInfo += "\n制造商: " + android.os.Build.MANUFACTURER;
	        phoneInfo += "\n手机型号: " + android.os.Build.MODEL;
	        phoneInfo += "\nCPU型号: " + android.os.Build.CPU_ABI;
	        phoneInfo += "\n标签: " + android.os.Build.TAGS;
	        phoneInfo += "\nSDK版本: " + android.os.Build.VERSION.SDK;
	        phoneInfo += "\n系统版本: " + android.os.Build.VERSION.RELEASE ;
	        phoneInfo += "\n设备驱动: " + android.os.Build.DEVICE;
	        phoneInfo += "\n显示: " + android.os.Build.DISPLAY;
	        phoneInfo += "\n品牌: " + android.os.Build.BRAND;
	        phoneInfo += "\n主板: " + android.os.Build.BOARD;
	        phoneInfo += "\n指纹: " + android.os.Build.FINGERPRINT;
	        phoneInfo += "\nID: " + android.os.Build.ID;
	        phoneInfo += "\n用户组: " + android.os.Build.USER;
	        return phoneInfo;
	    }
	 	
}
