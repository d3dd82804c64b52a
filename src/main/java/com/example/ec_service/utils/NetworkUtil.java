/*
 * Reports whether the device has an active network that is connected, and treats a missing active
 * network as offline.
 */
package com.example.ec_service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * 判断当前网络状态
 * 
 */
public class NetworkUtil {
	public static boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which is why it is checked before isConnected.
		NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
