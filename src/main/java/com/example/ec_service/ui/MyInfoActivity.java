/*
 * Shows the signed-in user's profile (avatar, nickname, phone number) and opens the screens that
 * change them or the password. initView registers a receiver for nickname and phone broadcasts,
 * wires the rows as click targets, then posts the session id to fetch current values, which fill
 * the views when the response status is "1". The avatar row goes through ToPng, and the picked
 * image returns via onActivityResult, is saved as a PNG and uploaded by changeHeader. A status of
 * "99" from either request leads to gotoLogin. The receiver registered at start is released in
 * onDestroy.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.ToPng;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：个人资料（头像、昵称、手机号码、密码）
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {

	private String TAG = "MyInfoActivity";
	/**
	 * This activity, used as the Context inside the anonymous HTTP and click callbacks.
	 */
	private MyInfoActivity instance;
	/**
	 * Created once and reused only by changeHeader: shown in onStart, dismissed in both onSuccess
	 * and onFailure.
	 */
	private LoadingDialog dialog;
	private LinearLayout btBack;
	private RelativeLayout rlChangeHeader;
	private RoundImageView ivHeader;
	private RelativeLayout rlChangeNickName;
	private TextView tvNickName;
	private RelativeLayout rlChangePhoneNum;
	private TextView tvPhoneNum;
	private RelativeLayout rlChangePwd;
	private MyReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initView();
	}

	private void initView() {
		instance = this;
		dialog = new LoadingDialog(instance);
		dialog.setText("正在上传头像，请稍候...");
		// 注册接收昵称、手机号码更改的广播
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.CHANGE_NICK_NAME);
		filter.addAction(ApplicationData.instance.CHANGE_PHONE_NUM);
		// Registered before the views are bound; the receiver writes straight into tvNickName and
		// tvPhoneNum, so the edit screens' broadcasts update this page without a refetch.
		registerReceiver(myReceiver, filter);

		btBack = (LinearLayout) findViewById(R.id.ll_myInfo_back);
		rlChangeHeader = (RelativeLayout) findViewById(R.id.rl_my_info_changeHeader);
		ivHeader = (RoundImageView) findViewById(R.id.iv_my_info_header);
		rlChangeNickName = (RelativeLayout) findViewById(R.id.rl_my_info_changeNickName);
		tvNickName = (TextView) findViewById(R.id.tv_myInfo_nickName);
		rlChangePhoneNum = (RelativeLayout) findViewById(R.id.rl_my_info_changePhoneNumber);
		tvPhoneNum = (TextView) findViewById(R.id.tv_myInfo_phoneNum);
		rlChangePwd = (RelativeLayout) findViewById(R.id.rl_my_info_changePwd);

		btBack.setOnClickListener(this);
		rlChangeHeader.setOnClickListener(this);
		rlChangeNickName.setOnClickListener(this);
		rlChangePhoneNum.setOnClickListener(this);
		rlChangePwd.setOnClickListener(this);
		setData();
	}

	/**
	 * 获取当前的头像、昵称、手机号码
	 */
	private void setData() {
		AjaxParams params = new AjaxParams();
		// The session id is the only parameter posted for the profile lookup.
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getMyInfo, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "获取个人信息返回的信息:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					// The cast assumes a JSON object at the top level; any other shape, or a
					// missing "status" or "data" key, throws and is only printed below, leaving
					// the views unchanged.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// "1" fills the views, "99" hands the server's "info" text to gotoLogin, and
					// any other value, including an empty status, shows a generic error toast.
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						JSONObject jsonDataObj = jsonObject.getJSONObject("data");
						tvNickName.setText(jsonDataObj.getString("realname"));
						tvPhoneNum.setText(jsonDataObj.getString("username"));
						// The "avatar" value is appended to Consts.baseUrl and Picasso loads the
						// result into the round header view.
						Picasso.with(instance).load(Consts.baseUrl + jsonDataObj.getString("avatar")).into(ivHeader);
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						gotoLogin(jsonObject.getString("info"));
					} else {
						FuncUtil.showToast(instance, "获取信息异常！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogU.i(TAG, "获取个人信息返回的失败信息:" + t + ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myInfo_back:
			finish();
			break;
		case R.id.rl_my_info_changeHeader:
			// The picked image is processed in onActivityResult, which passes the requestCode back
			// to ToPng.getBitmap.
			ToPng.showCameraDialog(instance);
			break;
		case R.id.rl_my_info_changeNickName:
			startActivity(new Intent(instance, ChangeNickNameActivity.class));
			break;
		case R.id.rl_my_info_changePhoneNumber:
			startActivity(new Intent(instance, ChangePhoneNumberActivity.class));
			break;
		case R.id.rl_my_info_changePwd:
			startActivity(new Intent(instance, ChangePwdActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data are ignored silently.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// ToPng.getBitmap reads the image according to requestCode; a null result is reported as a
		// failed pick.
		Bitmap bitmap = ToPng.getBitmap(instance, requestCode, data);
		if (bitmap == null) {
			FuncUtil.showToast(instance, "获取图片失败！");
			return;
		}
		// The log on the next line runs before the null check, so a failed save logs "null" and
		// then shows the storage toast.
		File file = ToPng.toPng(bitmap);
		LogU.i(TAG, "头像保存为:" + file);
		if (file == null) {
			FuncUtil.showToast(instance, "图片保存失败，请检查SD卡！");
			return;
		}
		// The in-memory bitmap is passed along so the header can show it after a successful upload
		// without reloading from the server.
		changeHeader(file, bitmap);
	}

	/**
	 * 上传新头像
	 */
	private void changeHeader(File file, final Bitmap bitmap) {
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		// If the file cannot be opened the exception is only printed and the request is still
		// sent, without an "avatar" part.
		try {
			params.put("avatar", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.changeHeader, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Dismissed before parsing so the dialog closes even when the JSON handling below
				// throws.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "更换头像返回的信息:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						// The new avatar is shown locally only after the server answers "1".
						ivHeader.setImageBitmap(bitmap);
						FuncUtil.showToast(instance, "头像修改成功！");
						// Announces the change with the CHANGE_HEADER action for any receiver
						// registered for it.
						sendBroadcast(new Intent(ApplicationData.instance.CHANGE_HEADER));
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						gotoLogin(jsonObject.getString("info"));
					} else {
						FuncUtil.showToast(instance, "头像修改失败，请稍后重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "更换头像返回的失败信息:" + t + ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}

	/**
	 * session过期，重新登录
	 */
	private void gotoLogin(String infoStr) {
		// Shows the server's message, opens LoginActivity, finishes MineActivity and HomeActivity
		// when their static instances are set, resets both order-fetch flags to "service", and
		// finally finishes this activity.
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
		finish();
	}

	// 接收昵称、手机号码更改广播
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are told apart by string equality, and the new values come from the
			// "newNickName" and "newPhoneNum" extras.
			if (intent.getAction().equals(ApplicationData.instance.CHANGE_NICK_NAME)) {
				tvNickName.setText(intent.getStringExtra("newNickName"));
			} else if (intent.getAction().equals(ApplicationData.instance.CHANGE_PHONE_NUM)) {
				tvPhoneNum.setText(intent.getStringExtra("newPhoneNum"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initView; a receiver still registered when the activity is
		// destroyed is reported by Android as leaked.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
}
