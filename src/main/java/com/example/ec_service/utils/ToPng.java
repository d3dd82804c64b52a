/*
 * Lets an activity get a picture from the camera or the gallery, and stores a bitmap as a PNG
 * file. showCameraDialog starts the chosen activity with request code TAKE_PIC or FROM_PICS. The
 * activity's onActivityResult then passes that code and the returned intent to getBitmap, and
 * toPng writes a bitmap into a head folder on external storage.
 */
package com.example.ec_service.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.ec_service.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToPng {
	public static final String TAG="ToPng";
	/**
	 * Request codes shared by showCameraDialog and getBitmap; they must stay distinct and
	 * identical in both places.
	 */
	public static final int TAKE_PIC = 1;
	public static final int FROM_PICS = 2;

	/** 拍照或从相册选择的对话框，所得图片交给activity的onActivityResult */
	public static void showCameraDialog(final Activity activity) {
		final Dialog cameraDialog = new Dialog(activity);
		cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cameraDialog.setContentView(R.layout.pop_camera_dialog);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the cancel button, which matches neither branch, only
				// closes the dialog.
				cameraDialog.dismiss();
				if (v.getId() == R.id.bt_pop_camera_dialog_takePic) {
					activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PIC);
				} else if (v.getId() == R.id.bt_pop_camera_dialog_fromPics) {
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), FROM_PICS);
				}
			}
		};
		cameraDialog.findViewById(R.id.bt_pop_camera_dialog_takePic).setOnClickListener(listener);
		cameraDialog.findViewById(R.id.bt_pop_camera_dialog_fromPics).setOnClickListener(listener);
		cameraDialog.findViewById(R.id.bt_pop_camera_dialog_cancel).setOnClickListener(listener);
		Window dialogWindow = cameraDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// WRAP_CONTENT sizes the centred dialog to its layout.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		cameraDialog.show();
	}

	/** onActivityResult中拍到或选中的图片，没有则为null */
	public static Bitmap getBitmap(Activity activity, int requestCode, Intent data) {
		try {
			if (requestCode == TAKE_PIC) {
				// With no output URI, the camera intent returns a small bitmap in the "data"
				// extra. A null intent or null extras throws, and the catch turns that into null.
				return (Bitmap) data.getExtras().get("data");
			} else if (requestCode == FROM_PICS) {
				// Loads the full image behind the content URI picked from the gallery.
				return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	 public static File toPng(Bitmap mhead) {// 保存图像
		 // Returns null without writing anything when external storage is absent.
		 if(CommonUtil.isExistSdcard()){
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
		 			// When compress fails, the stream is closed and the method falls through to
		 			// return null.
		 			fileOutputStream.close();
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
		// Names the file by the millisecond clock, so a clock of 1234567 gives 1234567.png; two
		// saves in the same millisecond get the same name.
		return System.currentTimeMillis() + ".png";
	}
	
}
