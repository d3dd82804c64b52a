/*
 * Lists customer-service contacts and places a phone call to the one the user picks. setData posts
 * the session ID to the KeFu endpoint. On status "1" it builds csList from each element's name and
 * tel and binds it to the ListView through CusServiceAdapter. Tapping a row stores that contact's
 * name and number in fields and opens a centered call dialog. The activity itself is the click
 * listener for the back button and both dialog buttons. Status "99" triggers the same forced
 * re-login used by the profile screen.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.CusServiceAdapter;
import com.example.ec_service.entity.CusService;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CusServiceActivity extends Activity implements View.OnClickListener{

	private String TAG = "CusServiceActivity";
	private ListView lvCusService;
	private CusServiceAdapter adapter;
	/**
	 * Stays null until a status "1" response arrives. Row clicks index into it by position, which
	 * works because the adapter is built from this same list.
	 */
	private ArrayList<CusService> csList;
	private Context instance;
	private LinearLayout btBack;
	/**
	 * Written by the row click just before the dialog is built, then read by initDialogView for
	 * display and by the call button for dialing.
	 */
	private String csName;
	private String phoneNum;  /* 要拨打客服的电话号码 */
	/**
	 * Holds only the most recently opened dialog, which is the one the cancel and call buttons
	 * dismiss.
	 */
	private Dialog dialog;
	private Button btCall;  /* 拨打电话 */
	private Button btCancel;  /* 取消弹框 */
	private TextView tvPhoneNum;  /* 要拨打的电话号 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_service);
		initView();
	}

	private void initView() {
		instance = CusServiceActivity.this;
		lvCusService = (ListView) findViewById(R.id.lv_cusService_list);
		// A transparent selector removes the row highlight when an item is pressed.
		lvCusService.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btBack = (LinearLayout) findViewById(R.id.ll_cs_back);
		btBack.setOnClickListener(CusServiceActivity.this);
		lvCusService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				phoneNum = csList.get(position).getCsPhoneNum();
				csName = csList.get(position).getCsName();
				showMyDialog();
			}
		});
		setData();
	}

	private void showMyDialog() {
		// Each tap builds a new dialog rather than reusing the previous one.
		dialog = new Dialog(instance);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_call_phone_dialog);
		initDialogView(dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// WRAP_CONTENT on both sides sizes the window to its layout, and the gravity set above
		// centers it on screen.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void initDialogView(Dialog dialog) {
		btCall = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		tvPhoneNum = (TextView) dialog.findViewById(R.id.tv_cs_phoneNum);
		// Both buttons route to this activity's onClick, which tells them apart by view id.
		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		// Shows the chosen contact as "name : number", for example "Support : 12345".
		tvPhoneNum.setText(csName + " : " + phoneNum);
		tvPhoneNum.setVisibility(View.VISIBLE);
	}

	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.app-host.example/Home/Myinfo/KeFu", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "获取客服的结果为:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String statusRes = jsonObject.getString("status");
					LogU.i(TAG, "myResult的结果为:" + statusRes);
					if (statusRes.equals("1")) { /* status==1为获取数据成功 */
						// The data value is read as a string and re-tokenized, so it must hold a
						// JSON array for the cast below.
						String dataStr = jsonObject.getString("data");
						JSONTokener jsonTokener1 = new JSONTokener(dataStr);
						JSONArray csArr = (JSONArray) jsonTokener1.nextValue();
						csList = new ArrayList<CusService>();
						JSONObject csObj ;
						// Every element must have both name and tel. A missing key throws
						// JSONException, and the list is then left without an adapter.
						for (int i = 0; i < csArr.length(); i++) {
							csObj = csArr.getJSONObject(i);
							CusService cs = new CusService();
							cs.setCsName(csObj.getString("name"));
							cs.setCsPhoneNum(csObj.getString("tel"));
							csList.add(cs);
						}
						// 将 csList 传入客服适配器
						adapter = new CusServiceAdapter(csList, instance);
						lvCusService.setAdapter(adapter);
					} else if (!FuncUtil.isNullOrEmpty(statusRes) && statusRes.equals("99")) { /* status==99时重新登录 */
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
						CusServiceActivity.this.finish();
					} else {
						FuncUtil.showToast(instance, "信息获取失败，请稍后再试！"); /* status==其他 */
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// No loading dialog is used on this screen, so a failure only shows a toast.
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles three ids: the back layout, the dialog's cancel button and the dialog's call
		// button.
		switch (v.getId()) {
		case R.id.ll_cs_back:
			finish();
			break;
			/* 拨打电话弹框取消按钮 */
		case R.id.bt_pop_cs_dialog_cancel:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
			/* 拨打电话弹框呼叫按钮 */
		case R.id.bt_pop_cs_dialog_call:
			// ACTION_CALL dials the number immediately instead of opening the dialer, which
			// Android allows only with the CALL_PHONE permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + phoneNum));
			startActivity(phoneIntent);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
