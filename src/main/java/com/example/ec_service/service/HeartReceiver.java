package com.example.ec_service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.ec_service.utils.LogU;

/**
 * Any broadcast it receives, whatever its action, starts MyDotService.
 */
public class HeartReceiver extends BroadcastReceiver {
	/**
	 * Logs under the same tag as DotReceiver.
	 */
	private final String TAG = "HeartReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogU.i(TAG, "心跳包接收器 action:" + action);
		Intent it = new Intent();
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置启动的服务
		it.setClass(context, MyDotService.class);
		// 启动服务
		context.startService(it);
		LogU.i(TAG, "心跳包接收器onReceive");
	}

}
