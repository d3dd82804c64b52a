/*
 * Handles JPush SDK broadcasts by action. Registration ids, connection changes, rich-push
 * callbacks and unknown actions are only logged. A received notification triggers a
 * REFRESH_GOT_ORDERS_LIST broadcast, and custom messages are logged and passed to
 * processCustomMessage. An opened notification opens HomeActivity, carrying the "type" parsed from
 * the JSON extra, when a session id exists, and SplashActivity otherwise.
 */
package com.example.ec_service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.SplashActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyJPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs on every broadcast, before the action is checked.
		LogU.i(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogU.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) { // 接收到自定义消息
			LogU.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { // 接收到通知
			LogU.i(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogU.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
			// 通知新订单
			Intent iRefreshOrdersList = new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
			// Every received notification, whatever its content, triggers the refresh broadcast;
			// the notification id is only logged.
			context.sendBroadcast(iRefreshOrdersList);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){ // 用户点击打开了通知
			LogU.i(TAG, "[MyReceiver] 1用户点击打开了通知");
			LogU.i(TAG, "[MyReceiver] 2用户点击打开了通知, intent.getAction():" + intent.getAction());
			LogU.i(TAG, "[MyReceiver] 3用户点击打开了通知, intent.getExtras().getString(++):" + intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
			// 解析json串 提取内容
			String pushStr = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			JSONTokener jsonTokener = new JSONTokener(pushStr);
			String typeString = null;
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// If the extra isn't a JSON object or has no "type" key, the catch leaves
				// typeString null and HomeActivity receives a null "type".
				typeString = jsonObject.getString("type");
				LogU.i(TAG, "[MyReceiver] 4用户点击打开了通知" + typeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 判断是否处于登录状态
			if (FuncUtil.getSessionID(context) != null) {
				// 登陆状态则直接跳进HomeActivity即可
				Intent i = new Intent(context, HomeActivity.class);
				// All JPush extras are copied so the target activity sees the same bundle the
				// receiver got.
				i.putExtras(bundle);
				i.putExtra("type", typeString);
				// NEW_TASK is required to start an activity from a receiver's Context; CLEAR_TOP
				// reuses an existing HomeActivity and finishes any activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else {
				Intent i = new Intent(context, SplashActivity.class);
				i.putExtras(bundle);
				// SplashActivity gets the JPush extras but no parsed "type".
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			LogU.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogU.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			LogU.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		LogU.i(TAG, "//////打印所有的 intent extra 数据");
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			LogU.i(TAG, "//////for循环中");
			// The notification id is stored as an int and the connection flag as a boolean, so
			// each is read with its own getter; all other keys are read as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				LogU.i(TAG, "//////if中");
				sb.append("\nkey11:" + key + ", value11:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				LogU.i(TAG, "//////else if中");
				sb.append("\nkey22:" + key + ", value22:" + bundle.getBoolean(key));
			} else {
				LogU.i(TAG, "//////else中");
				sb.append("\nkey33:" + key + ", value33:" + bundle.getString(key));
			}
		}
		// Each entry begins with a newline; an empty bundle yields an empty string.
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}

}
