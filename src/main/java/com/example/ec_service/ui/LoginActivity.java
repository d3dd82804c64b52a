/*
 * Shows the sign-in screen: it fills the phone and password fields from the last saved login, and
 * also from a broadcast that carries newly registered credentials. Pressing login checks the
 * network and both fields, then posts them to the login service. On a status of "1" it saves the
 * login and the user data through FuncUtil, registers the user ID as the push alias and opens
 * HomeActivity. Any other reply shows the server's message. The alias is set through mHandler, and
 * mAliasCallback posts a delayed retry to that same handler when setting fails with code 6002.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.ExampleUtil;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NetworkUtil;

import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity implements View.OnClickListener {

	private String TAG = "LoginActivity";
	
	// 广播接收者 
	private MyReceiver myReceiver;

	// 获取登录记录信息
	private SharedPreferences mySharedPreferences;

	/**
	 * Holds this activity once initView runs. The anonymous callbacks, the handler and the
	 * receiver use it as their Context.
	 */
	private LoginActivity instance;
	// 注册
	private Button btJoin;
	// 登录
	private Button btLogin;
	// 手机号输入框
	private EditText etPhoneNumber;
	// 密码输入框
	private EditText etPwd;
	// 手机号输入框下方的下划线
	private View viewLinePhoneNum;
	// 手机号密码框下方的下划线
	private View viewLinePwd;
	// 忘记密码
	private TextView tvForgetPwd;

	/**
	 * loginName and passWord first hold the saved credentials, then whatever login() read from the
	 * fields. The success callback saves them again.
	 */
	private String loginName;
	private String passWord;

	// 加载框
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// If initView throws, the stack trace is printed and the activity stays on screen with
		// only the steps that ran before the throw.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		instance = this;
		
		// Registered here and unregistered in onDestroy. The null check there covers an initView
		// that failed before this line.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();  
        filter.addAction(ApplicationData.instance.PASS_PHONENUM_AND_PWD);  
        registerReceiver(myReceiver, filter); 

		dialog = new LoadingDialog(instance);
		dialog.setText("正在登录，请稍后...");
		btJoin = (Button) findViewById(R.id.bt_join);
		btLogin = (Button) findViewById(R.id.bt_login);
		etPhoneNumber = (EditText) findViewById(R.id.et_login_phonenumber);
		etPwd = (EditText) findViewById(R.id.et_login_password);
		viewLinePhoneNum = findViewById(R.id.view_login_underline_phoneNumber);
		viewLinePwd = findViewById(R.id.view_login_underline_pwd);
		tvForgetPwd = (TextView) findViewById(R.id.tv_login_forgetPwd);

		btJoin.setOnClickListener(this);
		btLogin.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		// 焦点变化监听
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					viewLinePhoneNum.setBackgroundColor(0xffff6666);
				} else {
					viewLinePhoneNum.setBackgroundColor(0xffd7d7d7);
				}
			}
		});
		etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					viewLinePwd.setBackgroundColor(0xffff6666);
				} else {
					viewLinePwd.setBackgroundColor(0xffd7d7d7);
				}
			}
		});
		// 获取上次登录成功的用户名密码
		mySharedPreferences = getSharedPreferences("login_info",
				Activity.MODE_PRIVATE);
		// Both values are null when nothing was saved yet. setText(null) then leaves the fields
		// empty.
		loginName = mySharedPreferences.getString("userName", null);
		passWord = mySharedPreferences.getString("passWord", null);
		// 输入上次登录成功的用户名密码
		etPhoneNumber.setText(loginName);
		etPwd.setText(passWord);
	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:// 登陆
			login();
			break;
		case R.id.bt_join:// 注册
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.tv_login_forgetPwd:// 忘记密码
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	protected void login() {
		// The checks run in a fixed order: network, then user name, then password. The first one
		// that fails shows its toast and stops, so no request is sent.
		if (!NetworkUtil.checkNetState(instance)) {
			FuncUtil.showToast(instance, "无可用网络！");
			return;
		}
		loginName = FuncUtil.getTextET(etPhoneNumber);
		passWord = FuncUtil.getTextET(etPwd);
		if (loginName == null || "".equals(loginName)) {
			FuncUtil.showToast(instance, "用户名不能为空！");
			return;
		}
		if (passWord == null || "".equals(passWord)) {
			FuncUtil.showToast(instance, "密码不能为空！");
			return;
		}
		loginFun();
	}

	/**
	 * 登录业务
	 */
	private void loginFun() {
		AjaxParams params = new AjaxParams();
		// The values are read from the fields again rather than from loginName and passWord. They
		// match, because login() read them just before calling this.
		params.put("phoneNum", FuncUtil.getTextET(etPhoneNumber));
		params.put("password", FuncUtil.getTextET(etPwd));
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.shop-app.example/Home/User/Login", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opens when the request starts. Both onSuccess and onFailure close it,
				// so every outcome hides it again.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "登录返回的结果t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					// If the reply is not a JSON object, the cast throws, and a missing "status"
					// makes getString throw. Both go to the catch below and show the server-error
					// toast.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String loginStatus = jsonObject.getString("status");
					// 用户名密码正确
					if (!FuncUtil.isNullOrEmpty(loginStatus)
							&& loginStatus.equals("1")) {
						FuncUtil.showToast(instance, "登录成功！");

						String dataStr = jsonObject.getString("data")
								.toString();
						// The "data" object becomes a map. If "id", "isapplyjoin", "sessionid" or
						// "smprice" is missing, toString on null throws, and that also lands in
						// the catch.
						Map<String, Object> resMap = JsonUtil.getMap(dataStr);
						// 保存用户登录信息（用户名，不保存密码）
						FuncUtil.saveUserLoginInfo(instance, loginName,
								passWord);

						// 保存用户信息（userID + isApplyJoin + sessionID +
						// smPrice）
						FuncUtil.saveUserInfo(instance, resMap.get("id")
								.toString(), resMap.get("isapplyjoin")
								.toString(), resMap.get("sessionid").toString(),
								resMap.get("smprice").toString());
						LogU.i(TAG, "userID为:" + FuncUtil.getUserID(instance));
						LogU.i(TAG,
								"isApplyJoin为:" + FuncUtil.getIsApplyJoin(instance));
						LogU.i(TAG,
								"sessionID为:" + FuncUtil.getSessionID(instance));

						// 设置极光推送别名
						setAlias(FuncUtil.getUserID(instance));

						// 跳转到主页面
						startActivity(new Intent(instance, HomeActivity.class));
						// Finishing here takes the login screen out of the back stack, so Back on
						// the home screen does not return to it.
						finish();
					} else {
						String errorStr = jsonObject.getString("info");
						// 登录失败
						FuncUtil.showToast(instance, "登录失败，" + errorStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "服务器异常，登录失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，登录失败！");
				LogU.i(TAG, "登录返回的结果,失败信息t:" + t.toString());
			}
		});
	}

	// -------------------JPush 相关代码 ----------------------------//
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Code 0 is logged as success. Code 6002, logged as a timeout, sends the same alias back
	 * through mHandler after a delay, but only when ExampleUtil reports a connection. Any other
	 * code is logged as a failure.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				LogU.i(TAG, logs);
				// 建议这里往 SharePreference 里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				LogU.i(TAG, logs);
				// 延迟 60 秒来调用 Handler 设置别名
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// The delay is 1000 * 60 = 60000 ms, one minute.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					LogU.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				LogU.e("", logs);
			}

			LogU.e("logs", logs);
		}

	};

	/**
	 * The no-argument Handler is tied to the looper of the thread that creates the activity, which
	 * is the main thread. Both the first alias request and the retries run there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				LogU.i(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				LogU.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * An empty alias or one that ExampleUtil rejects stops here with a toast that shows the
	 * check's own text, and no alias is set.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			FuncUtil.showToast(instance, "TextUtils.isEmpty(alias)");
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			FuncUtil.showToast(instance, "!ExampleUtil.isValidTagAndAlias(alias)");
			return;
		}
		LogU.i("alias", alias);
		// The message is queued, not run at once. JPushInterface.setAliasAndTags runs when the
		// handler takes it off the queue.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * 注册页面传递过来的数据
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only PASS_PHONENUM_AND_PWD is registered, so this check matches every delivered
			// intent. The phone number and password extras overwrite whatever is in the fields.
			String action = intent.getAction();
			if (action.equals(ApplicationData.instance.PASS_PHONENUM_AND_PWD)) {
				LogU.i(TAG, "登录页面广播中");
				String registPhoneNum = intent
						.getStringExtra("registPhoneNum");
				String registPwd = intent.getStringExtra("registPwd");
				LogU.i(TAG, "登录页面广播中获取到的电话号码:" + registPhoneNum);
				etPhoneNumber.setText(registPhoneNum);
				etPwd.setText(registPwd);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush resume and pause calls are paired with this activity's own lifecycle.
		JPushInterface.onResume(instance);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(instance);
	}

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole app process instead of just finishing this screen. For Back the
		// method returns true. Any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出应用程序
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
