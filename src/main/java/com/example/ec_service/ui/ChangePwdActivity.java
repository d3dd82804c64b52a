/*
 * Lets the user change the account password after local validation. Submit checks the fields in a
 * fixed order and shows a toast at the first failure. The order is: old password filled, both new
 * fields filled, length accepted by FuncUtil.conStrLength, the two new entries equal, and the new
 * password different from the old. changePwd then posts both passwords with the session ID. On
 * status 1 it closes. On 99 it goes back to login, finishes the static MineActivity and
 * HomeActivity instances and resets the order flags. Any other status shows the server's "info"
 * text.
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePwdActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds this activity for use as the Context inside the anonymous callbacks. It is set in
	 * initView.
	 */
	private ChangePwdActivity instance;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etRePwd;
	private Button btSubmit;
	private LinearLayout btBack;
	private String TAG = "ChangePwdActivity";
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}
	
	private void initView() {
		instance = this;
		//进度条初始化
		dialog = new LoadingDialog(instance);
		dialog.setText("正在修改密码，请稍后...");
		
		etOldPwd = (EditText) findViewById(R.id.et_changePwd_oldPwd);
		etNewPwd = (EditText) findViewById(R.id.et_changePwd_newPwd);
		etRePwd = (EditText) findViewById(R.id.et_changePwd_rePwd);
		btBack = (LinearLayout) findViewById(R.id.ll_changePwd_back);
		btSubmit = (Button) findViewById(R.id.bt_changePwd_submit);
		
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_changePwd_back:
			finish();
			break;
		case R.id.bt_changePwd_submit:
			// 提交修改密码
			if ( !FuncUtil.isNullOrEmpty(etOldPwd) ) {
				if ( !FuncUtil.isNullOrEmpty(etNewPwd) && !FuncUtil.isNullOrEmpty(etRePwd) ) {
					// The length rule itself is in FuncUtil.conStrLength. The toast shown when it
					// fails names a range of 6 to 16 characters.
					if ( FuncUtil.conStrLength(FuncUtil.getTextET(etNewPwd)) ) {
						if ( FuncUtil.getTextET(etNewPwd).equals(FuncUtil.getTextET(etRePwd)) ) {
							// This check runs only after the two new entries match. An unchanged
							// password is therefore refused without sending a request.
							if ( FuncUtil.getTextET(etOldPwd).equals(FuncUtil.getTextET(etNewPwd)) ) {
								FuncUtil.showToast(instance, "新密码和旧密码一样，无需修改！");
							} else {
								// 提交修改密码
								changePwd();
							}
						} else {
							FuncUtil.showToast(instance, "两次新密码不一致！");
						}
					} else {
						FuncUtil.showToast(instance, "密码长度须在6-16位之间！");
					}
				} else {
					FuncUtil.showToast(instance, "请输入两次新密码！");
				}
			} else {
				FuncUtil.showToast(instance, "请输入原始密码！");
			}
			break;

		default:
			break;
		}
	}
	
	private void changePwd() {
		AjaxParams params = new AjaxParams();
		// The server receives the new password as "newPassword" and the old one as "password".
		params.put("newPassword", FuncUtil.getTextET(etNewPwd));
		params.put("password", FuncUtil.getTextET(etOldPwd));
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp http = new FinalHttp();
		http.post("http://service.example/Home/Myinfo/EditPassword", params, new AjaxCallBack<Object>() {
			
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opens when the request starts, and each callback below closes it.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				LogU.i(TAG, "更改密码返回的成功信息:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// A missing "status" throws. The catch below only prints the exception, and
					// the user sees no toast.
					String res = jsonObject.getString("status");
					if ( !FuncUtil.isNullOrEmpty(res) && res.equals("1") ) {
						//更改成功
						FuncUtil.showToast(instance, "更改密码成功！");
						finish();
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						//session过期了
						String infoStr = jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if ( MineActivity.instance != null ) {
							MineActivity.instance.finish();
						}
						if ( HomeActivity.instance != null ) {
							HomeActivity.instance.finish();
						}
						//获取未接订单未完成
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
						finish();
					} else {
						// This branch covers every status other than 1 and 99. If "info" is also
						// missing, getString throws, the exception is caught and printed, and no
						// toast appears.
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr + "，更改密码失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network or HTTP failures dismiss the dialog and show a generic server-error
				// toast. The activity stays open so the user can retry.
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "更改密码返回的失败信息:" + t.toString() + ",strMsg" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}
}
