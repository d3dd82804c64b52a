/*
 * Sets a new password for the phone number passed in the "phoneNum" intent extra, posting it to
 * the updatePwd endpoint after local checks. On a status of "1" it broadcasts the number and new
 * password with the same action and extra keys as registration. It then finishes ForgetPwdActivity
 * and GetPwdActivity through their static instance fields before closing itself. The phone number
 * is read once in initView, and getStringExtra gives null if the extra is absent.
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SetNewPwdActivity extends Activity implements View.OnClickListener {

	private SetNewPwdActivity instance;

	/**
	 * Set only from the launching intent and never edited on this screen.
	 */
	private String phoneNum;
	private EditText etNewPwd, etReNewPwd;
	private LinearLayout btBack;
	private Button btSure;

	private String TAG="SetNewPwdActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pwd);
		initView();
	}

	private void initView() {
		instance=this;
		//获取从上一界面传送的电话号码
		phoneNum=getIntent().getStringExtra("phoneNum");

		btBack = (LinearLayout) findViewById(R.id.ll_setPwd_back);
		btSure = (Button) findViewById(R.id.bt_setPwd_sure);

		etNewPwd = (EditText) findViewById(R.id.et_setPwd_newPwd);
		etReNewPwd = (EditText) findViewById(R.id.et_setPwd_reNewPwd);

		btBack.setOnClickListener(this);
		btSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setPwd_back:
			finish();
			break;
		case R.id.bt_setPwd_sure:
			// 判断输入栏是否为空
			if (!FuncUtil.isNullOrEmpty(etNewPwd)
					&& !FuncUtil.isNullOrEmpty(etReNewPwd)) {
				// 字符串长度是否合法
				if (FuncUtil.conStrLength(FuncUtil.getTextET(etNewPwd))
						|| FuncUtil.conStrLength(FuncUtil.getTextET(etReNewPwd))) {
					// 两次密码是否一致
					if (FuncUtil.getTextET(etNewPwd).equals(
							FuncUtil.getTextET(etReNewPwd))) {
						sendSetPwd();
					} else {
						FuncUtil.showToast(instance, "两次密码不一致！");
					}
				} else {
					FuncUtil.showToast(instance, "密码长度须在6-16位之间！");
				}
			} else {
				FuncUtil.showToast(instance, "两个密码不能为空！");
			}
			break;
		default:
			break;
		}
	}

	// 提交新密码到服务器
	private void sendSetPwd() {
		AjaxParams params = new AjaxParams();

		 // Only the number and the new password are sent; this request carries no verification
		 // code.
		 params.put("phoneNum", phoneNum);
		 params.put("password", FuncUtil.getTextET(etNewPwd));

		LogU.i(TAG,"3获取密码获取验证码发送的信息, phoneNum:"+phoneNum);
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/User/updatePwd", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "设置密码:"+t.toString());
				JSONTokener jsonTokener=new JSONTokener(t.toString());
				String status;
				JSONObject JSONObj;

				try{
					JSONObj=(JSONObject)jsonTokener.nextValue();
					status=JSONObj.getString("status");
					// A missing "status" key makes getString throw, which goes to the catch. An
					// empty value or any value other than "1" shows the failure toast.
					if (FuncUtil.isNullOrEmpty(status)||!status.equals("1")){//说明密码设置失败
						FuncUtil.showToast(instance, "密码设置失败！");
					}else{//设置成功,通过广播发送密码与电话,并关闭找回密码相关界面
						FuncUtil.showToast(instance, "密码设置成功");
						Intent intent=new Intent(ApplicationData.instance.PASS_PHONENUM_AND_PWD);
						intent.putExtra("registPhoneNum", phoneNum);
						intent.putExtra("registPwd", FuncUtil.getTextET(etNewPwd));
						intent.setPackage(getPackageName());
						sendBroadcast(intent);

						// Both static references must point at live activities. If either is null,
						// the NullPointerException is caught below and this screen's own finish()
						// is skipped.
						ForgetPwdActivity.instance.finish();
						GetPwdActivity.instance.finish();
						finish();
					}

				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network or server error the failure is only logged, and the user sees no
				// toast.
				LogU.i(TAG, "密码设置失败, 返回数据:"+t.toString()+",strMsg:"+strMsg);
			}
		});
	}
}
