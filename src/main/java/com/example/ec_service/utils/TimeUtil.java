/*
 * Formats the current device time with the pattern yyyy-MM-dd HH:mm, to the minute, for use as a
 * refresh label.
 */
package com.example.ec_service.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {

	/** 当前时间, 用作列表的刷新时间 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
