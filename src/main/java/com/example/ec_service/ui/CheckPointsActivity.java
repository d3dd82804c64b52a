/*
 * Shows the logged-in worker's profile, with name, accepted-order count, avatar and four half-step
 * star ratings. onCreate binds the views and then posts the session ID to the Myinfo endpoint. A
 * loading dialog is shown when the request starts and dismissed on success or failure. Status "1"
 * fills the views. Status "99" shows the server message, opens the login screen, finishes
 * MineActivity and HomeActivity through their static instances, resets two ApplicationData flags
 * to "service" and closes this screen. Any other status shows a toast.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckPointsActivity extends Activity{

	private String TAG = "CheckPointsActivity";
	/**
	 * Set in initView to this activity and used as the Context for the dialog, session lookup,
	 * Picasso and toasts.
	 */
	private CheckPointsActivity instance;
	private RoundImageView ivHeader;
	private TextView tvName;
	private TextView tvFinishedOrdersNum;  /* 已接单量 */
	private RatingBar rbSatisfiedLevel;
	private RatingBar rbReachSpeed;
	private RatingBar rbServiceLevel;
	private RatingBar rbServiceAttitude;
	private LoadingDialog dialog;
	private LinearLayout btBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_points);
		initView();
	}

	private void initView() {
		instance = CheckPointsActivity.this;
		// Created before setData runs, so the request's onStart can show it.
		dialog = new LoadingDialog(instance);
		dialog.setText("正在获取信息，请稍候...");
		ivHeader = (RoundImageView) findViewById(R.id.iv_checkPoints_header);
		tvName = (TextView) findViewById(R.id.tv_checkPoints_name);
		tvFinishedOrdersNum = (TextView) findViewById(R.id.tv_checkPoints_finishedOrdersNum);
		rbSatisfiedLevel = (RatingBar) findViewById(R.id.rb_checkPoints_satisfiedLevel);
		// With a 0.5 step, setRating rounds to the nearest half star, so a server value of "4.3"
		// is drawn as 4.5 stars.
		rbSatisfiedLevel.setStepSize(0.5f);
		rbReachSpeed = (RatingBar) findViewById(R.id.rb_checkPoints_reachSpeed);
		rbReachSpeed.setStepSize(0.5f);
		rbServiceLevel = (RatingBar) findViewById(R.id.rb_checkPoints_serviceLevel);
		rbServiceLevel.setStepSize(0.5f);
		rbServiceAttitude = (RatingBar) findViewById(R.id.rb_checkPoints_serviceAttitude);
		rbServiceAttitude.setStepSize(0.5f);
		btBack = (LinearLayout) findViewById(R.id.ll_checkPoints_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs last because the request callbacks write into the views bound above.
		setData();
	}

	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.app-host.example/Home/Myinfo", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Dismisses only a dialog that exists and is still visible.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "返回成功信息t:" + t.toString());
				JSONObject jsonObject ;  
				JSONObject jsonDataObj;
				// The body is parsed from its string form. If the top-level value is not an
				// object, the cast throws, and the generic catch below handles it.
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						jsonDataObj = jsonObject.getJSONObject("data");
						tvName.setText(jsonDataObj.getString("realname"));
						tvFinishedOrdersNum.setText("已接" + jsonDataObj.getString("tradenum") + "单");
						
						// The avatar is a path relative to the API host and is joined to it below.
						// An empty or null value skips loading and leaves the layout's default
						// image.
						String headerUrl = jsonDataObj.getString("avatar");
						LogU.i(TAG, "头像地址为:" + headerUrl);
						if (FuncUtil.isNotNull(headerUrl)) {
							LogU.i(TAG, "头像if中！");
							Picasso.with(instance).load("http://api.app-host.example/" + headerUrl).into(ivHeader);
						} else {
							LogU.i(TAG, "头像无地址！");
						}
						
						// Ratings arrive as strings. A non-numeric one makes parseFloat throw,
						// which jumps to the catch and leaves any ratings not yet set unchanged.
						float satisfiedLevel = Float.parseFloat(jsonDataObj.getString("satisfaction"));
						LogU.i(TAG, "satisfiedLevel:" + satisfiedLevel);
						rbSatisfiedLevel.setRating(satisfiedLevel);
						rbReachSpeed.setRating(Float.parseFloat(jsonDataObj.getString("speed")));
						rbServiceLevel.setRating(Float.parseFloat(jsonDataObj.getString("service")));
						rbServiceAttitude.setRating(Float.parseFloat(jsonDataObj.getString("manners")));
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						// Status 99 forces a fresh login by sending the user to LoginActivity and
						// closing every known screen that depended on the old session.
						String infoStr = jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (MineActivity.instance != null) {
							MineActivity.instance.finish();
						}
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
						CheckPointsActivity.this.finish();
					} else {
						FuncUtil.showToast(instance, "信息获取失败，请稍后重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "服务器异常，信息获取失败！");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，信息获取失败！");
				LogU.i(TAG, "返回失败信息t:" + t.toString());
			}
		});
	}

}
