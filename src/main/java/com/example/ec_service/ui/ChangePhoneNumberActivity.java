/*
 * Changes the account's mobile number in two steps: request an SMS code, then submit the new
 * number with the password. getCode makes a six-digit random code and remembers it together with
 * the target number. It also starts the countdown on the code button and posts the number and code
 * to the verify endpoint. Submit proceeds only when every field is filled, the number passes
 * FuncUtil.isMobileNO, and the typed code and number equal the remembered pair. changePhNum then
 * posts the session, number and password. On status 1 it broadcasts the number and closes. On 0 it
 * shows the server's "info". On 99 it returns to login.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.MyTimeCount;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.security.SecureRandom;

public class ChangePhoneNumberActivity extends Activity implements
		View.OnClickListener {

	private ChangePhoneNumberActivity instance;
	private EditText etNewPhoneNum;
	private EditText etCodeNum;
	private EditText etPwd;
	private Button btSubmit;
	private Button btGetCodeNum;
	/**
	 * Holds the code from the latest getCode call; each request overwrites it, so only the newest
	 * code can match on submit. It starts as the placeholder "nothing" before any code has been
	 * requested.
	 */
	private String codeCreatedNum = "nothing";
	/**
	 * This is compared on submit, so a code sent to one number is rejected after the field is
	 * edited to another.
	 */
	private String codePhoneNum;// 验证码发往的手机号码
	private LinearLayout btBack;
	private MyTimeCount myTimeCount;
	private String TAG = "ChangePhoneNumberActivity";
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_number);
		initView();
	}

	private void initView() {
		instance = this;
		dialog = new LoadingDialog(instance);
		dialog.setText("正在连接服务器，请稍候...");
		etNewPhoneNum = (EditText) findViewById(R.id.et_changePhNum_newPhNum);
		etCodeNum = (EditText) findViewById(R.id.et_changePhNum_codeNum);
		etPwd = (EditText) findViewById(R.id.et_changePhNum_pwd);
		btBack = (LinearLayout) findViewById(R.id.bt_changePhNum_back);
		btSubmit = (Button) findViewById(R.id.bt_changePhNum_submit);
		btGetCodeNum = (Button) findViewById(R.id.bt_changePhNum_getCodeNum);

		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btGetCodeNum.setOnClickListener(this);

		// 验证码时间
		myTimeCount = new MyTimeCount(60000, 1000, btGetCodeNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_changePhNum_back:
			finish();
			break;
		case R.id.bt_changePhNum_getCodeNum:
			if (!FuncUtil.isNullOrEmpty(etNewPhoneNum)) {
				// The trimmed text must be longer than 10 characters. For example, "12345" has 5
				// characters and gets the digit-count toast.
				if (etNewPhoneNum.getText().toString().trim().length() <= 10) {
					FuncUtil.showToast(instance,
							"亲，请检查手机号码的位数是否正确！");
				} else {
					// 获取验证码
					if (!FuncUtil.isNullOrEmpty(etNewPhoneNum)) {
						if (etNewPhoneNum.getText().toString().trim().length() <= 10) {
							FuncUtil.showToast(instance,
									"亲，请检查手机号码的位数是否正确！");
						} else {
							getCode();
						}

					} else {
						FuncUtil.showToast(instance, "亲，请输入手机号码！");
					}
				}
			} else {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
			}

			break;
		case R.id.bt_changePhNum_submit:
			// 提交修改手机号码
			if (!FuncUtil.isNullOrEmpty(etNewPhoneNum)) {
				if (FuncUtil.isMobileNO(etNewPhoneNum.getText().toString())) {
					if (!FuncUtil.isNullOrEmpty(etCodeNum)) {
						if (!FuncUtil.isNullOrEmpty(etPwd)) {
							// Both parts must match. If code "042917" was sent for number A and
							// the field now holds B, codePhoneNum differs and the code-error toast
							// is shown.
							if (codeCreatedNum.equals(FuncUtil.getTextET(etCodeNum))
									&& FuncUtil.getTextET(etNewPhoneNum).equals(codePhoneNum)) {
								// 提交
								FuncUtil.showToast(instance, "提交修改手机号码");
								changePhNum();
							} else {
								FuncUtil.showToast(instance, "验证码错误！");
							}
						} else {
							FuncUtil.showToast(instance, "密码不能为空！");
						}
					} else {
						FuncUtil.showToast(instance, "验证码不能为空！");
					}
				} else {
					FuncUtil.showToast(instance, "请检查手机号码格式是否正确！");
				}
			} else {
				FuncUtil.showToast(instance, "请输入新的手机号！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改手机号码
	 */
	private void changePhNum() {
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		params.put("mobile", FuncUtil.getTextET(etNewPhoneNum));
		params.put("password", FuncUtil.getTextET(etPwd));
		
		FinalHttp http = new FinalHttp();
		http.post("http://service.example/Home/Myinfo/EditMobile", params,
				new AjaxCallBack<Object>() {
			
			// On this screen the dialog is shown when the request starts, not in onClick.
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
					@Override
					public void onSuccess(Object t) {
						
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						
						LogU.i(TAG, "更换电话返回的成功信息:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							// getString throws when "status" is missing. The outer catch only
							// prints that exception, and no toast is shown.
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
								// 更换成功
								FuncUtil.showToast(instance, "电话修改成功！");
								Intent intent = new Intent(
										ApplicationData.instance.CHANGE_PHONE_NUM);
								intent.putExtra("newPhoneNum", FuncUtil.getTextET(etNewPhoneNum));
								sendBroadcast(intent);
								finish();
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("0")) {
								FuncUtil.showToast(instance, "xxxx！");
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, "修改失败，" + infoStr);
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {
								String infoStr = jsonObject.getString("info")
										.toString();
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								if ( MineActivity.instance != null ) {
									MineActivity.instance.finish();
								}
								if ( HomeActivity.instance != null ) {
									HomeActivity.instance.finish();
								}
								// 获取未接订单未完成
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								finish();
							} else {
								// 电话修改失败
								FuncUtil.showToast(instance, "电话修改失败，请稍后重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogU.i(TAG, "更换昵称返回的失败信息:" + t.toString()
								+ ",strMsg" + strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
					}
				});
	}

	/**
	 * 获取验证码 获取验证码--》输入验证码--》输入密码--》点击提交修改手机号
	 */
	private void getCode() {
		// The toast and the countdown start before the post. onFailure does not stop the
		// countdown, so it keeps running after a failed request.
		FuncUtil.showToast(instance, "亲，请求已发送，注意查收短信！");
		myTimeCount.start();
		AjaxParams params = new AjaxParams();
		// The code is stored before the post, so submit can compare against it even while the
		// request is still in flight.
		codeCreatedNum = getCodeNum();
		codePhoneNum = FuncUtil.getTextET(etNewPhoneNum);
		params.put("phoneNum", FuncUtil.getTextET(etNewPhoneNum));
		params.put("codeNum", codeCreatedNum);// 程序自己生成的6位数字随机数

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/User/Verify", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// The response is only logged; no field of it is checked.
						super.onSuccess(t);
						LogU.i(TAG, "验证码返回的数据t:" + t.toString());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
								+ ",strMsg:" + strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the countdown from updating the button once the activity is gone.
		// initView always sets myTimeCount, so it is non-null here.
		myTimeCount.cancel();
	}

	/**
	 * 获取6位随机数验证码
	 * 
	 * @return 6位数字String
	 */
	private String getCodeNum() {
		// Appends six digits, each in the range 0 to 9, taken from SecureRandom. Because the
		// result is built as a string, leading zeros are kept. For example, the draws 0,4,2,9,1,7
		// give "042917", and every result lies between "000000" and "999999".
		StringBuilder numStr = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			numStr.append(random.nextInt(10));
		}
		return numStr.toString();
	}

}
