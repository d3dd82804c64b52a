/*
 * Asks for a phone number and requests a password-reset SMS code. Tapping send checks that the
 * field is not empty and longer than 10 characters, makes a 6-digit code with SecureRandom, and
 * posts the phone number and code to the forgetPwd endpoint. On a status "1" reply it opens
 * GetPwdActivity with both values as extras. Any other status shows the server's info text, and
 * parse or network errors show a generic server-error toast.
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
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

import java.security.SecureRandom;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private String TAG = "ForgetPwdActivity";
	private LinearLayout btBack;
	private Button btSendCodeNum;
	private EditText etPhoneNum;
	/**
	 * Static reference set in initView and used as the Context for toasts and for the next
	 * screen's Intent.
	 */
	static ForgetPwdActivity instance;
	/**
	 * Code from the latest send, kept so the success callback passes on the same value that was
	 * posted.
	 */
	private String codeCreatedNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
	}

	private void initView() {
		instance = ForgetPwdActivity.this;
		btBack = (LinearLayout) findViewById(R.id.ll_forgetPwd_back);
		btSendCodeNum = (Button) findViewById(R.id.bt_forgetPwd_sendCodeNum);
		etPhoneNum = (EditText) findViewById(R.id.et_forgetPwd_phoneNum);

		btBack.setOnClickListener(this);
		btSendCodeNum.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_forgetPwd_back:
			finish();

			break;
		case R.id.bt_forgetPwd_sendCodeNum:
			if (!FuncUtil.isNullOrEmpty(etPhoneNum)) {
				// A trimmed length of 10 or less is rejected; for example, an 11-digit number
				// passes.
				if (etPhoneNum.getText().toString().trim().length() <= 10) {
					FuncUtil.showToast(instance, "亲，请检查手机号码的位数是否正确！");
					break;
				}
				getForgetPwdCode();
			} else {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 得到验证码的方法
	 */
	private void getForgetPwdCode() {
		// The toast appears as soon as the request is sent, before the server answers.
		FuncUtil.showToast(instance, "亲，请求已发送，注意查收短信！");

		AjaxParams params = new AjaxParams();
		// A new code is made on each tap, so a second tap replaces the code the next screen will
		// receive.
		codeCreatedNum = getCodeNum();
		params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
		params.put("codeNum", codeCreatedNum);
		LogU.i(TAG, "1忘记密码获取验证码发送的信息, phoneNum:"
				+ FuncUtil.getTextET(etPhoneNum));

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.repairdesk.example/Home/User/forgetPwd", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "验证码返回的数据t:" + t.toString());
						try {
							JSONObject jsonObject = (JSONObject) new JSONTokener(t.toString()).nextValue();
							// Any status other than "1" stops here, so the code below runs only
							// when the status is "1".
							if (!jsonObject.getString("status").equals("1")) {
								FuncUtil.showToast(instance, jsonObject.getString("info"));
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
							return;
						}

						Intent intent = new Intent(ForgetPwdActivity.instance,
								GetPwdActivity.class);
						// The phone number is read from the field again in the callback, so edits
						// made while waiting change what is passed on.
						intent.putExtra("phoneNum", FuncUtil.getTextET(etPhoneNum));
						intent.putExtra("codeNum", codeCreatedNum);

						LogU.i(TAG, "传递前电话为:" + FuncUtil.getTextET(etPhoneNum));
						startActivity(intent);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:"
								+ errorNo + ",strMsg:" + strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}
				});
	}

	/**
	 * 生成6位数字验证码的方法
	 * 
	 * @return 字符串形式的验证码
	 */
	private String getCodeNum() {
		StringBuilder codeNum = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			// nextInt(10) yields 0 to 9, so the code has six digits and may start with 0, as in
			// "042917"; it stays a string to keep leading zeros.
			codeNum.append(random.nextInt(10));
		}
		return codeNum.toString();
	}
}
