/*
 * Wraps Environment calls for external storage: whether it is mounted with read/write access, and
 * where its root directory is.
 */
package com.example.ec_service.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡相关工具类
 */
public class CommonUtil {

	/** SD卡是否已挂载 */
	public static boolean isExistSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡根目录 */
	public static File getSdcardDir() {
		return Environment.getExternalStorageDirectory();
	}
}
