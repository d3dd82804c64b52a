/*
 * Helpers used around push alias setup: a check for an active network connection and a validation
 * of alias strings against a fixed pattern.
 */
package com.example.ec_service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 极光推送设置别名时用到的工具方法
 */
public class ExampleUtil {
	/** 别名只能由字母、数字、下划线、中划线和汉字组成 */
	private static final Pattern ALIAS_PATTERN = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]+$");

	/** 当前是否有可用的网络连接 */
	public static boolean isConnected(Context context) {
		// getActiveNetworkInfo returns null when no network is active, so the null check counts
		// that case as disconnected.
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 别名是否合法 */
	public static boolean isValidTagAndAlias(String s) {
		// matches() requires the whole string to fit the pattern, and the + rejects an empty
		// string; "abc_1-2" passes, while "a b" fails because of the space.
		return ALIAS_PATTERN.matcher(s).matches();
	}
}
