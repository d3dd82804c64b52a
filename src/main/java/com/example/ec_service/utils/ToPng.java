package com.example.ec_service.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToPng {
	public static final String TAG="ToPng";
	 public static File toPng(Bitmap mhead) {// 保存图像
		 if(CommonUtil.isExitsSdcard()){
		 		File photoDir = new File(CommonUtil.getSdcardDir(), "head");
		 		if (!photoDir.exists()) {
		 			photoDir.mkdirs();// 创建文件夹
		 		}
		 
		 		File file = new File(photoDir, getPhotoFileName());	
		 
				 		
		 		LogU.i(TAG, "file");
		 		try {
		 			if(!file.exists()){
		 				file.createNewFile();
		 			}
		 			LogU.i(TAG, "photoDir");
		 			FileOutputStream fileOutputStream = new FileOutputStream(file);
		 			LogU.i(TAG, "photoDir");
		 			// 把位图输出到指定的文件中
		 			if (mhead.compress(Bitmap.CompressFormat.PNG, 100,
		 					fileOutputStream)) {
		 				fileOutputStream.flush();
		 				fileOutputStream.close();
		 				LogU.i(TAG, file.getAbsolutePath());
		 				return file;
		 			}		
		 		} catch (FileNotFoundException e) {
		 			e.printStackTrace();
		 
				} catch (IOException e) {
					e.printStackTrace();
				}
		 
		 	   
		 
		 		return null;
		}
		 return null;
	 }
	// 用当前时间给取得的图片命名
	private static String getPhotoFileName() {
		String date = System.currentTimeMillis() + "";
		return date + ".png";
	}
	
}
