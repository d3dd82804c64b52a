/*
 * Shows the profile page for a user who is not logged in. The back row closes the page. The login
 * row, the login-or-register text and the account, city, skill and contact rows all open
 * LoginActivity, so none of these sections can be reached without signing in.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 未登录状态下的个人页面
 */
public class LogoutActivity extends Activity implements View.OnClickListener {
	private LinearLayout btLogin;
	private LinearLayout btBack;
	private TextView  tvLogin;	
	private RelativeLayout btAccount;
	private RelativeLayout btChangeCity;
	private RelativeLayout btMySkill;
	private RelativeLayout btConnect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		initView();
	}
	
	private void initView() {
		btLogin = (LinearLayout) findViewById(R.id.ll_logout_pop_logout);
		btBack = (LinearLayout) findViewById(R.id.ll_logout_back);
		tvLogin = (TextView) findViewById(R.id.tv_logout_loginOrRegist);
		btAccount = (RelativeLayout) findViewById(R.id.rl_logout_account);
		btChangeCity = (RelativeLayout) findViewById(R.id.rl_logout_changeCity);
		btMySkill = (RelativeLayout) findViewById(R.id.rl_logout_mySkill);
		btConnect = (RelativeLayout) findViewById(R.id.rl_logout_connect);
		
		// Every view found above shares this activity as its click listener. onClick tells them
		// apart by view ID.
		btLogin.setOnClickListener(this);
		btBack.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		btAccount.setOnClickListener(this);
		btChangeCity.setOnClickListener(this);
		btMySkill.setOnClickListener(this);
		btConnect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// IDs with no case here do nothing. All six login-related IDs fall through to the same
		// startActivity call.
		switch (v.getId()) {
		case R.id.ll_logout_back:// 返回
			finish();
			break;
		case R.id.ll_logout_pop_logout:// 登录
		case R.id.tv_logout_loginOrRegist:
		case R.id.rl_logout_account:
		case R.id.rl_logout_changeCity:
		case R.id.rl_logout_mySkill:
		case R.id.rl_logout_connect:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}
	}
}
