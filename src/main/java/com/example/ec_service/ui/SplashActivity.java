/*
 * Shows the splash layout for SPLASH_DELAY milliseconds, then opens HomeActivity if a session id
 * is stored or LoginActivity otherwise. Any extras the splash was launched with are forwarded, and
 * the splash finishes itself so Back does not return to it.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

/**
 * 描述：启动页，停留片刻后已登录进入首页，未登录进入登录页
 */
public class SplashActivity extends Activity {

	private String TAG = "SplashActivity";
	private SplashActivity instance;
	/**
	 * Wait in milliseconds before routing: 2000 ms is two seconds.
	 */
	private static final long SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
	}

	private void initView() {
		instance = this;
		// Posting to the main looper runs the routing on the UI thread once the delay has passed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// 与MyJPushReceiver相同：存有sessionid即为登录状态
				if (FuncUtil.getSessionID(instance) != null) {
					LogU.i(TAG, "已登录，进入HomeActivity");
					intent = new Intent(instance, HomeActivity.class);
				} else {
					LogU.i(TAG, "未登录，进入LoginActivity");
					intent = new Intent(instance, LoginActivity.class);
				}
				// 推送打开时带来的信息继续传下去
				Bundle extras = getIntent().getExtras();
				// getExtras returns null for a plain launch, hence the guard before copying.
				if (extras != null) {
					intent.putExtras(extras);
				}
				startActivity(intent);
				finish();
			}
		}, SPLASH_DELAY);
	}
}
