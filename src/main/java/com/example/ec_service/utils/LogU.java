/*
 * Thin wrappers over android.util.Log at info, warn and error levels; the one-argument i logs
 * under the fixed tag "LogU".
 */
package com.example.ec_service.utils;

import android.util.Log;

/**
 * 日志工具类, 输出到 android.util.Log
 */
public class LogU {
	private static final String TAG = "LogU";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
