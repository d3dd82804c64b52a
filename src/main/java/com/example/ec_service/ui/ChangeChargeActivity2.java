/*
 * Shows the last confirmation step of a price change for a finished order and submits its labour
 * and material charges to the server. On creation it reads the Order passed under "finishedOrder"
 * and binds the views. It then posts the order id with the session credential to load the order
 * number and finish time for display. The submit button checks both amounts locally and refuses a
 * total of zero or less. It then posts both prices, and on status "1" it broadcasts a
 * finished-orders refresh and closes. In both requests, status "99" sends the user to the login
 * screen, closes the home and mine screens, flags both order lists for reload and finishes.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 改价页：确认提交总价页面
 * 
 */
public class ChangeChargeActivity2 extends Activity implements View.OnClickListener {

	private String TAG = "ChangeChargeActivity";
	/**
	 * Used for toasts, the dialog, the session lookup and Intents, and assigned at the start of
	 * initView, so every request callback depends on initView having run first.
	 */
	private Context instance;
	// 上一个界面传过来的订单对象
	private Order serOrder;

	// 确认提交页界面相关的控件
	private LinearLayout btBack;
	private Button btSubmit;
	private TextView tvOrderNum, tvOrderCreateTime, tvStep1, tvStep2, tvStep3;
	private EditText etManualMoney, etMateMoney;
	// 用户输入的人工费、材料费（单位：元，币种：人民币）
	private double dManM, dMaterM;

	// 加载中的"圈圈"动画图
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_charge2);
		initView();
	}

	private void initView() {
		instance = ChangeChargeActivity2.this;
		// 自动隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 创建加载对话框
		dialog = new LoadingDialog(instance);
		// 设置跟随的提示文字
		dialog.setText("拼命加载中...");

		// 获取:上一个界面携带过来的订单对象
		Intent intent = getIntent();
		// The order is dereferenced on the next line, so the launching screen must put a
		// serializable Order under this key; its id is sent by both requests below.
		serOrder = (Order) intent.getSerializableExtra("finishedOrder");
		LogU.i(TAG, "_____报价界面传过来的对象为:" + serOrder.toString());

		// 获取控件ID
		tvOrderNum = (TextView) findViewById(R.id.tv_changeCharge2_orderNum);
		tvOrderCreateTime = (TextView) findViewById(R.id.tv_changeCharge2_createTime);

		etManualMoney = (EditText) findViewById(R.id.tv_changeCharge2_manualMoney);
		etMateMoney = (EditText) findViewById(R.id.tv_changeCharge2_materialMoney);

		btBack = (LinearLayout) findViewById(R.id.ll_change_charge2_back);
		btSubmit = (Button) findViewById(R.id.bt_chargeCharge2_submitMoney);

		tvStep1 = (TextView) findViewById(R.id.tv_chargeCharge2_step1);
		tvStep2 = (TextView) findViewById(R.id.tv_chargeCharge2_step2);
		tvStep3 = (TextView) findViewById(R.id.tv_chargeCharge2_step3);

		// Selecting all three step views highlights the whole step bar on this final confirmation
		// page.
		tvStep1.setSelected(true);
		tvStep2.setSelected(true);
		tvStep3.setSelected(true);

		// 注册控件的点击监听器
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);

		// 获取数据
		setData();
	}

	// 向接口获取订单的价格详细信息
	private void setData() {
		// 请求参数
		AjaxParams params = new AjaxParams();
		params.put("id", String.valueOf(serOrder.getOrderID()));
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));// 传Session登陆凭证

		// 开始连接服务器
		FinalHttp fh = new FinalHttp();
		// The dialog is shown in onStart and dismissed in both onSuccess and onFailure, so it is
		// closed on every completion path before any toast or navigation.
		fh.post("http://service.example/Home/Orders/finishPrice", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// 显示加载中动圈动画
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// 去除加载中动圈动画
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogU.i(TAG, "***改价返回数据t:" + t.toString());

						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							// The cast requires a JSON object at the top level; an array or bare
							// value throws here, and the catch turns that into the generic failure
							// toast.
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("1")) {
								String dataStr = jsonObject.getString("data");
								// The data field is itself a JSON string turned into a map; if
								// orderid or finishTime is absent, the get below returns null and
								// toString throws, which also ends in the catch.
								Map<String, Object> resMap = JsonUtil
										.getMap(dataStr);
								LogU.i(TAG, "Map的长度为:" + resMap.size());
								// 显示订单号
								tvOrderNum.setText(resMap.get("orderid")
										.toString());
								// The finish time string goes through a helper that cuts it before
								// display, and it is shown in the create-time label.
								tvOrderCreateTime.setText(FuncUtil
										.cutFinishedOrderTimeStr(resMap.get(
												"finishTime").toString()));
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {
								// Status 99 means the session is no longer valid; the server's
								// info text is shown before switching to the login screen.
								String infoStr = jsonObject.getString("info")
										.toString();
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								// The static references are null-checked because those screens may
								// already be gone.
								if (MineActivity.instance != null) {
									MineActivity.instance.finish();
								}
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
								// 标记flag：过了Session的有效时长，需要刷新数据
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								// Finishing after starting LoginActivity keeps this screen out of
								// the back stack, so the user cannot return to it without logging
								// in again.
								finish();
							} else {
								FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the back row and submit button register this
		// listener.
		switch (v.getId()) {
		// 返回
		case R.id.ll_change_charge2_back:
			finish();
			break;
		// 提交修改订单货币详细信息至网络服务器(步骤2：确认修改的总价)，成功后退出至上一页面
		case R.id.bt_chargeCharge2_submitMoney:
			reSubmitTotalMoney();
			break;
		default:
			break;
		}
	}

	private void reSubmitTotalMoney() {
		// The text is changed before validation so the submit request's onStart shows it; the
		// change also stays for any later use of the dialog.
		dialog.setText("正在提交，请稍候...");
		// 判断人工费用是否为空或不是数字
		if (FuncUtil.isNullOrEmpty(etManualMoney) || !FuncUtil.isMoney(FuncUtil.getETContent(etManualMoney))) {
			FuncUtil.showToast(instance, "亲，请输入人工费用吧~");
		} else if (FuncUtil.isNullOrEmpty(etMateMoney) || !FuncUtil.isMoney(FuncUtil.getETContent(etMateMoney))) {
			// 判断材料费用是否为空或不是数字
			FuncUtil.showToast(instance, "亲，请输入材料费用吧~");
		} else {
			// 获取：人工费用（单位：元，币种人民币）
			String strManMoney = FuncUtil.getETContent(etManualMoney);
			// parseDouble is expected to succeed because isMoney already checked the same text;
			// for example "12.5" gives 12.5 and "0" gives 0.0.
			dManM = Double.parseDouble(strManMoney);
			// 获取：材料费用（单位：元，币种人民币）
			String strMaterMoney = FuncUtil.getETContent(etMateMoney);
			dMaterM = Double.parseDouble(strMaterMoney);
			LogU.i(TAG, "***人工费dManM:" + dManM);
			LogU.i(TAG, "***材料费dMaterM:" + dMaterM);
			LogU.i(TAG, "***和值为:" + (dManM + dMaterM));
			// 判断总的收费金额，小于等于0元，就阻止提交
			if ((dManM + dMaterM) <= 0) {
				// For example labour 0 and material 0 sum to 0.0 and are blocked here, while 0 and
				// 30 sum to 30.0 and go on to the request.
				FuncUtil.showToast(instance, "亲，您真不收手工费么？");
			} else {
				// 请求参数
				AjaxParams params = new AjaxParams();
				// The server gets the field text read again through getTextET, not the parsed
				// doubles, which serve only the positive-total check.
				params.put("workprice", FuncUtil.getTextET(etManualMoney));
				params.put("materialprice", FuncUtil.getTextET(etMateMoney));
				params.put("id", String.valueOf(serOrder.getOrderID()));
				params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance)); // 传入Session凭证

				// 开始连接服务器
				FinalHttp fh = new FinalHttp();
				fh.post("http://service.example/Home/Orders/updatePrice", params,
						new AjaxCallBack<Object>() {
							@Override
							public void onStart() {
								super.onStart();
								// 显示加载中动圈动画
								dialog.show();
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								// 去除加载中动圈动画
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								LogU.i(TAG, "修改价格提交后返回的数据:" + t.toString());

								JSONTokener jsonTokener = new JSONTokener(t
										.toString());
								try {
									JSONObject jsonObject = (JSONObject) jsonTokener
											.nextValue();
									String loginStatus = jsonObject
											.getString("status");
									if (!FuncUtil.isNullOrEmpty(loginStatus)
											&& loginStatus.equals("1")) {
										FuncUtil.showToast(instance, "提交成功！");
										// 发一个广播，通知刷新已完成订单列表
										Intent intent = new Intent(
												ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST);
										// Sent before finish so any registered receiver can reload
										// the finished-orders list this change affects.
										sendBroadcast(intent);

										finish();
									} else if (!FuncUtil.isNullOrEmpty(
											loginStatus)
											&& loginStatus.equals("99")) {
										String infoStr = jsonObject.getString(
												"info").toString();
										FuncUtil.showToast(instance, infoStr);
										startActivity(new Intent(instance,
												LoginActivity.class));
										if (MineActivity.instance != null) {
											MineActivity.instance.finish();
										}
										if (HomeActivity.instance != null) {
											HomeActivity.instance.finish();
										}
										// 标记flag：过了Session的有效时长，需要刷新数据
										ApplicationData.getDataNewOrdersFlag = "service";
										ApplicationData.getDataFinishedOrdersFlag = "service";
										finish();
									} else {
										// Any other status shows the server's info message and
										// keeps the screen open so the amounts can be edited and
										// submitted again.
										String infoStr = jsonObject.getString(
												"info").toString();
										FuncUtil.showToast(instance, infoStr);
									}
								} catch (Exception e) {
									// Unparseable responses end here with the same message as a
									// network failure.
									e.printStackTrace();
									FuncUtil.showToast(instance, "服务器异常，提交失败！");
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// 去除加载中动圈动画
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								FuncUtil.showToast(instance, "服务器异常，提交失败！");
							}
						});
			}
		}

	}

}
