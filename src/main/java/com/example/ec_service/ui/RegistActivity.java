/*
 * Registers a phone-number account in two server calls. Tapping the code button checks the
 * number's length, generates a six-digit code locally, starts the button countdown and posts the
 * number and code to the Verify endpoint. Tapping submit checks the number format, the passwords
 * and the typed code against that stored code, then posts to Insert. On a status of "1" it
 * broadcasts the phone number and password within its own package and closes. codeCreatedNum is
 * the state linking the two taps, so submit can only match a real code after getRegistCode has
 * run.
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
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.MyTimeCount;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.security.SecureRandom;

public class RegistActivity extends Activity implements View.OnClickListener {

	private RegistActivity instance;
	private MyTimeCount myTimeCount;

	/**
	 * codeCreatedNum keeps its initial placeholder until getRegistCode replaces it. codeGetMsgNum
	 * is captured on submit and is the value regist sends to the server.
	 */
	private String codeCreatedNum="nothing",codeGetMsgNum;//本地生成并通过短信发送的验证码,用户从短信里获取的验证码
	private String TAG="RegistActivity";

	/**
	 * Reads the top-level "data" string. On malformed JSON or a missing key, the JSONException is
	 * printed and null is returned.
	 */
	public String parseRegistResult(String registResult) {
		LogU.i(TAG, "解析方法中");
		JSONTokener jsonTokener =new JSONTokener(registResult);
		JSONObject JSONObj;
		String myResult = null;
		try {
			JSONObj=(JSONObject)jsonTokener.nextValue();
			myResult=JSONObj.getString("data");
			LogU.i(TAG, "myResult的结果为:"+myResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myResult;

	}

	// 获取控件对象
	private EditText etPhoneNum, etCodeNum, etPwd, etRePwd;
	private Button btRegistSubmit;// 注册提交
	private Button btGetCodeNum;// 获取验证码
	private LinearLayout btBack;// 返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
	}

	private void initView() {
		instance = this;
		btBack = (LinearLayout) findViewById(R.id.ll_regist_back);
		btRegistSubmit = (Button) findViewById(R.id.bt_regist_submit);
		btGetCodeNum = (Button) findViewById(R.id.bt_regist_getCodeNumber);

		etPhoneNum = (EditText) findViewById(R.id.et_regist_phonenumber);
		etCodeNum = (EditText) findViewById(R.id.et_regist_codeNumber);
		etPwd = (EditText) findViewById(R.id.et_regist_pwd);
		etRePwd = (EditText) findViewById(R.id.et_regist_rePwd);

		btRegistSubmit.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btGetCodeNum.setOnClickListener(this);
		// 获取验证码的计时倒计时器
		myTimeCount = new MyTimeCount(60000, 1000, btGetCodeNum);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_regist_back:
			finish();
			break;
		case R.id.bt_regist_getCodeNumber:
			// 如果不为空==对,解析手机号码是否合法,长度不对则提示,否则请求手机验证码
			if (!FuncUtil.isNullOrEmpty(etPhoneNum)) {
				// A trimmed length of 10 or less is rejected, so an 11-character entry goes on to
				// getRegistCode. The stricter isMobileNO format check only happens on submit.
				if (etPhoneNum.getText().toString().trim().length() <= 10) {
					FuncUtil.showToast(instance, "亲，请检查手机号码的位数是否正确！");
					break;
				} else {
					getRegistCode();
				}
			} else {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
				break;
			}
			break;
		case R.id.bt_regist_submit:
			if (!FuncUtil.isNullOrEmpty(etPhoneNum)) {
				boolean flag = FuncUtil.isMobileNO(etPhoneNum.getText()
						.toString());
				if (flag) {
					// Because of the ||, this passes when at least one of the two password fields
					// is non-empty. The trimmed-equality check below decides whether the pair
					// matches.
					if (!(FuncUtil.isNullOrEmpty(etPwd))
							|| !(FuncUtil.isNullOrEmpty(etRePwd))) {
						// 密码与重复密码不能都为空
						if (FuncUtil.conStrLength(FuncUtil.getTextET(etPwd))) {
							// 如果密码长度6~16,满足
							if (etPwd.getText().toString().trim()
									.equals(etRePwd.getText().toString().trim())) {
								// 如果两次输入密码一致,满足
								if (!FuncUtil.isNullOrEmpty(etCodeNum)) {
									// 验证码不能为空
									codeGetMsgNum=FuncUtil.getTextET(etCodeNum);
									// Compares against the code made in getRegistCode. Submitting
									// before any code request compares against the initial
									// placeholder instead.
									if (codeCreatedNum.equals(codeGetMsgNum)) //验证码相等
										regist();
									else {
										FuncUtil.showToast(instance, "验证码错误！");
									}
								} else {
									FuncUtil.showToast(instance, "验证码不能为空！");
								}
							} else {
								FuncUtil.showToast(instance, "两次密码不一致！");
							}
						} else {
							FuncUtil.showToast(instance, "密码长度须在6-16位之间！");
						}
					} else {
						FuncUtil.showToast(instance, "密码或者重复密码不能为空！");
					}
				} else {
					FuncUtil.showToast(instance, "手机号码格式不正确！");
				}
			} else {
				FuncUtil.showToast(instance, "注册手机号码不能为空！");
			}
			break;
		}
	}

	// 获取注册验证码,请求服务器发送验证码
	private void getRegistCode() {

		// The toast and countdown start before the request is sent, so the button is already
		// counting down even if onFailure later reports a server error.
		FuncUtil.showToast(instance, "亲，请求已发送，注意查收短信！");
		myTimeCount.start();// 开启计时器
		AjaxParams params = new AjaxParams();
		// Each request replaces the previous code, so only the most recently sent code matches on
		// submit.
		codeCreatedNum = getCodeNum();//生成随机的验证码号码
		params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));// 手机号码
		params.put("codeNum", codeCreatedNum); //验证码
		FinalHttp fh = new FinalHttp();
		// The success body is only logged. Nothing in the Verify response changes codeCreatedNum
		// or the flow.
		fh.post("http://service.example/Home/User/Verify", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "验证码返回的数据t:" + t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
						+ ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}

	// 注册业务, 向服务器发送注册信息
	private void regist() {
		AjaxParams params = new AjaxParams();

		params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
		// Sends the code the user typed, which equals codeCreatedNum at this point because onClick
		// compared them before calling regist.
		params.put("codeNum", codeGetMsgNum);
		params.put("password", FuncUtil.getTextET(etPwd));
		
		LogU.i(TAG, "用户名:" + FuncUtil.getTextET(etPhoneNum));

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/User/Insert", params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "提交注册的结果为:" + t.toString());

				JSONTokener jsonTokener =new JSONTokener(t.toString());
				String statusRes,infoRes;
				JSONObject JSONObj;
				// A parse failure, a non-object body or a missing "status" or "info" key all land
				// in the catch below. That catch only prints the stack trace and shows no toast.
				try {
					JSONObj=(JSONObject)jsonTokener.nextValue();
					LogU.i(TAG, "JSONObj结果为:" + JSONObj.toString());

					 statusRes=JSONObj.getString("status");
						LogU.i(TAG, "myResult的结果为:"+statusRes);

					//1:注册成功,其他代码返回注册失败原因
					if (statusRes.equals("1")) {
						FuncUtil.showToast(instance, "注册成功！");
						//注册成功后,通过广播发送该账号密码,以便快速登录
						Intent intent=new Intent(ApplicationData.instance.PASS_PHONENUM_AND_PWD);
						intent.putExtra("registPhoneNum",FuncUtil.getTextET(etPhoneNum));
						intent.putExtra("registPwd",FuncUtil.getTextET(etPwd));
						LogU.i(TAG, "发送广播前电话:"+FuncUtil.getTextET(etPhoneNum));
						// setPackage limits delivery to receivers in this app's own package.
						intent.setPackage(getPackageName());
						RegistActivity.this.sendBroadcast(intent);
						finish();
					} else {
						 infoRes=JSONObj.getString("info");
						 FuncUtil.showToast(instance, "注册失败，"+infoRes);
					}


				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown that getRegistCode may have started, so it ends with the activity.
		myTimeCount.cancel();
	}

	/**
	 * Appends six independent digits from 0 to 9 and keeps leading zeros, so results range over
	 * 000000 to 999999. For example, draws of 0, 4, 2, 9, 1, 7 give "042917".
	 */
	private String getCodeNum() {
		SecureRandom random = new SecureRandom();
		StringBuilder nrs = new StringBuilder();
		for(int i=0;i<6;i++){
			nrs.append(random.nextInt(10));
		}
		return nrs.toString();
	}
}
