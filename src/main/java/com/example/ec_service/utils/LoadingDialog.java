/*
 * A dialog in loadingDialogStyle showing the dialog_loading layout's progress bar and one line of
 * text. tvText is looked up once in the constructor, so setText works at any time after
 * construction, before or after show.
 */
package com.example.ec_service.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 加载中的对话框: 一个进度条和一行提示文字
 */
public class LoadingDialog extends Dialog {
	private TextView tvText;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		setContentView(R.layout.dialog_loading);
		tvText = (TextView) findViewById(R.id.tv_dialog);
	}

	public LoadingDialog(Context context, String text) {
		this(context);
		setText(text);
	}

	public void setText(String text) {
		tvText.setText(text);
	}
}
