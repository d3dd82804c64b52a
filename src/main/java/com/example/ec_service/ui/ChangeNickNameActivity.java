/*
 * Lets the user set a new nickname on the server and reports the result. A click on the submit
 * control checks that the field is filled, shows the loading dialog and calls changeNickName. That
 * method posts the session ID and the new name. Its callback dismisses the dialog and reads the
 * JSON "status". On 1 it broadcasts the new name under ApplicationData.instance.CHANGE_NICK_NAME
 * and closes. On 99 it opens LoginActivity, finishes the static MineActivity and HomeActivity
 * instances, sets both order-fetch flags to "service" and closes. Any other value shows a failure
 * toast.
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

public class ChangeNickNameActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds this activity so the anonymous HTTP callbacks can pass it as the Context for toasts
	 * and intents. It is set in initView, so it is only usable after onCreate has run.
	 */
	private ChangeNickNameActivity instance;
	private EditText etNickName;
	private Button btSubmit;
	private LinearLayout btBack;
	private String TAG = "ChangeNickNameActivity";
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_nick_name);
		initView();
	}

	private void initView() {
		instance = this;
		//进度条初始化
		dialog = new LoadingDialog(instance);
		dialog.setText("正在修改信息，请稍候...");
		
		etNickName = (EditText) findViewById(R.id.et_changNickName_nickName);
		btBack = (LinearLayout) findViewById(R.id.ll_change_nickName_back);
		btSubmit = (Button) findViewById(R.id.bt_changNickName_submit);

		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_nickName_back:
			finish();
			break;
		case R.id.bt_changNickName_submit:
			// An empty field only produces a toast, and no request is sent.
			if (!FuncUtil.isNullOrEmpty(etNickName)) {
				dialog.show();
				changeNickName();
			} else {
				FuncUtil.showToast(instance, "请输入要修改的昵称！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 修改昵称
	 */
	private void changeNickName() {
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		params.put("newNickName", FuncUtil.getTextET(etNickName));
		FinalHttp http = new FinalHttp();
		http.post("http://service.example/Home/Myinfo/EditName", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						
						LogU.i(TAG, "更换昵称返回的成功信息:" + t.toString());
						// The response text is parsed and nextValue is cast to JSONObject. A
						// non-object response throws, and so does a missing "status" key; the
						// catch below only prints the exception, so no toast appears in that case.
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
								// 更换成功
								FuncUtil.showToast(instance, "昵称修改成功！");
								Intent intent = new Intent(
										ApplicationData.instance.CHANGE_NICK_NAME);
								// The extra is read from the field again at response time, so it
								// carries whatever the field holds when the reply arrives.
								intent.putExtra("newNickName", FuncUtil.getTextET(etNickName));
								sendBroadcast(intent);
								finish();
							} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
								// session过期了
								String infoStr = jsonObject.getString("info")
										.toString();
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								// These static references are null when those activities are not
								// alive, so each one is checked before finish is called.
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
								// 昵称修改失败
								FuncUtil.showToast(instance, "昵称修改失败，请稍后重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The dialog is dismissed here as well, so it never stays open after a
						// network error.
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

}
