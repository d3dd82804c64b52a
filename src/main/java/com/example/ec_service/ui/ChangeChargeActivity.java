/*
 * Shows a finished order's details, lets the worker edit its total charge and resubmit it, and
 * offers to call the customer. onCreate runs initView, which reads the Order passed in the
 * "finishedOrder" extra, binds the views, prefills the amount and then calls setData. setData
 * posts the order id and session id, fills the text views and the avatar from the reply, and
 * stores the reply's phone number on serOrder. That number is what the call dialog shows and
 * dials. Both requests share one loading dialog, and both treat status "99" as an expired session
 * that sends the user to LoginActivity.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 维修过的订单从报价进入的修改费用界面
 *
 */
public class ChangeChargeActivity extends Activity implements View.OnClickListener {
	private String TAG = "ChangeChargeActivity";
	private Context instance;

	/**
	 * One loading dialog serves both requests; reSubmitMoney changes its text before showing it.
	 */
	private LoadingDialog dialog;
	/**
	 * A new dialog is built on each tap of the connect button, and the dialog's buttons report
	 * back to onClick.
	 */
	private Dialog phDialog;
	private TextView tvPhoneNum;
	private Button btCall,btCancel;

	private LinearLayout btBack;

	private TextView tvRepairType, tvCusName, tvOrderNum, tvAddress, tvReachTime, tvRemark, tvOrderTime;
	private TextView tvStep1, tvStep2, tvStep3;
	private EditText etReMoney;
	private RoundImageView ivHeader;
	private Button btSubmit, btConnect;

	/**
	 * The order passed in by the previous screen; setData later overwrites its customer phone
	 * number with the server's value.
	 */
	private Order serOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_charge);
		
		initView();
	}

	private void initView() {
		instance = this;
		// Keeps the keyboard hidden on entry, even though the amount field could take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		dialog = new LoadingDialog(instance);
		dialog.setText("拼命加载中...");

		// initView reads this order's total, id and phone number, so the extra must be present.
		serOrder = (Order) getIntent().getSerializableExtra("finishedOrder");
		LogU.i(TAG, "_____报价界面传过来的对象为:"+serOrder.toString());
		
		tvRepairType = (TextView) findViewById(R.id.tv_changeCharge_type);
		tvCusName = (TextView) findViewById(R.id.tv_changeCharge_cusName);
		tvOrderNum = (TextView) findViewById(R.id.tv_changeCharge_orderNum);
		tvAddress = (TextView) findViewById(R.id.tv_changeCharge_address);
		tvReachTime = (TextView) findViewById(R.id.tv_changeCharge_reachTime);
		tvRemark = (TextView) findViewById(R.id.tv_changeCharge_remark);
		tvOrderTime = (TextView) findViewById(R.id.tv_changeCharge_date);

		btBack = (LinearLayout) findViewById(R.id.ll_change_charge_back);

		btSubmit = (Button) findViewById(R.id.bt_chargeCharge_submitMoney);
		btConnect = (Button) findViewById(R.id.bt_changeCharge_connect);

		tvStep1 = (TextView) findViewById(R.id.tv_chargeCharge_step1);
		tvStep2 = (TextView) findViewById(R.id.tv_chargeCharge_step2);
		tvStep3 = (TextView) findViewById(R.id.tv_chargeCharge_step3);

		ivHeader = (RoundImageView) findViewById(R.id.iv_changeCharge_header);

		etReMoney = (EditText) findViewById(R.id.et_changeCharge_repairMoney);
		// The field starts with the order's current total, so submitting without editing resends
		// the same amount.
		etReMoney.setText(serOrder.getOrderTotalMoney());

		// All three step labels are selected, which marks every step of the order as reached.
		tvStep1.setSelected(true);
		tvStep2.setSelected(true);
		tvStep3.setSelected(true);

		//////点击监听
		btBack.setOnClickListener(this);
		btConnect.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		
		////获取界面数据
		setData();
	}

	/**
	 * 获取初始化界面的数据
	 */
	private void setData() {
		//获取开始信息
		AjaxParams params = new AjaxParams();
		// The server finds the order by id and checks the session; with no valid session it
		// answers status "99".
		params.put("id", String.valueOf(serOrder.getOrderID()));
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post("http://orders.example/Home/Orders/finishPrice", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is shown from onStart, so it is up before the request goes
				// out and is dismissed by onSuccess or onFailure.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The dialog is dismissed first, so it closes whichever branch below runs, even
				// when parsing throws.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "***改价返回数据t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// Status "1" fills the screen, "99" forces a re-login, and any other status
					// only shows a toast.
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						String dataStr = jsonObject.getString("data");
						// The data field is turned into a map, and each view takes one key from
						// it; a key missing from the map throws into the catch below.
						Map<String, Object> resMap = JsonUtil.getMap(dataStr);
						LogU.i(TAG,"Map的长度为:"+resMap.size());
						tvCusName.setText(resMap.get("realName").toString());
						tvOrderNum.setText(resMap.get("orderid").toString());
						// The finish time is cut to a shorter form by a helper before it is
						// displayed.
						tvOrderTime.setText(FuncUtil.cutFinishedOrderTimeStr(resMap.get("finishTime").toString()));
						//----已约时间
						tvReachTime.setText(resMap.get("bookTime").toString());
						//---地址
						tvAddress.setText(resMap.get("address").toString());
						//-----备注
						tvRemark.setText(resMap.get("content").toString());
						//----维修类型
						tvRepairType.setText(resMap.get("title").toString());
						//电话
						serOrder.setOrderCusPhoneNum(resMap.get("tel").toString());

						//头像
						Picasso.with(instance).load("http://orders.example/" +resMap.get("avatar").toString()).into(ivHeader);
					} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
						// Shows the server's message, opens the login screen and finishes
						// HomeActivity and MineActivity if they still hold static instances, so
						// the user cannot go back into an expired session.
						String infoStr = jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance,LoginActivity.class));
						if(MineActivity.instance != null){
							MineActivity.instance.finish();
						}
						if(HomeActivity.instance != null){
							HomeActivity.instance.finish();
						}
						// Both order-list flags are reset to "service", for whatever reads them
						// after the new login.
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
						finish();

					} else {
						// For example, status "0" arrives here: no views change and only the toast
						// shows.
						FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Covers a reply that is not a JSON object, or that lacks "status" or one of
					// the keys read above.
					FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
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
		// This activity listens for its own buttons and for the call dialog's buttons, so one
		// switch handles both sets of ids.
		switch (v.getId()) {
		case R.id.ll_change_charge_back:
			finish();
			break;
		case R.id.bt_changeCharge_connect:
			showMyDialog();
			break;
		case R.id.bt_chargeCharge_submitMoney:
			reSubmitMoney(); //////////SUBMIT MONEY
			break;
		// The dialog buttons exist only after showMyDialog has run, so phDialog is normally set
		// when these cases run.
		case R.id.bt_pop_cs_dialog_cancel:
			if (phDialog != null && phDialog.isShowing()) {
				phDialog.dismiss();
			}
			break;
		case R.id.bt_pop_cs_dialog_call:
			/*
			 * 确认拨打电话号码
			 */
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serOrder.getOrderCusPhoneNum()));
			// ACTION_CALL dials at once with no further prompt; the dialog above is the only step
			// asking the user to confirm.
			startActivity(phoneIntent);
			if (phDialog != null && phDialog.isShowing()) {
				phDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * 点击提交修改金额
	 */
	private void reSubmitMoney() {
		// The loading text is changed before the request starts, so the dialog shown in onStart
		// reads as a submit, not a load.
		dialog.setText("正在提交，请稍候...");
		AjaxParams params = new AjaxParams();
		// The amount is sent as the text typed into the field, with no check here that it is a
		// number.
		params.put("total", FuncUtil.getTextET(etReMoney)); ///total
		params.put("id", String.valueOf(serOrder.getOrderID())); ////order id
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance)); //// sessionid
		FinalHttp fh = new FinalHttp();
		fh.post("http://orders.example/Home/Orders/updatePrice", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "修改价格提交后返回的数据:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						FuncUtil.showToast(instance, "提交成功！");

						// On success a broadcast asks the finished-orders list to refresh, and
						// then this screen closes.
						Intent intent = new Intent(ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST);
						sendBroadcast(intent);

						finish();
					} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
						// Handles an expired session the same way setData does.
						String infoStr = jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance,LoginActivity.class));
						if(MineActivity.instance != null){
							MineActivity.instance.finish();
						}
						if(HomeActivity.instance != null){
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
						finish();
					} else {
						FuncUtil.showToast(instance, "提交失败，请稍后重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "服务器异常，提交失败！");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，提交失败！");
			}
		});

	}

	/*
	 * 弹出打电话对话框，提醒确认是否拨打
	 */
	private void showMyDialog() {
		// Each tap builds a new Dialog and replaces the field's reference to the previous one.
		phDialog = new Dialog(instance);
		phDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		phDialog.setContentView(R.layout.pop_call_phone_dialog);
		// initDialogView runs after setContentView, because the buttons are looked up in the
		// dialog's inflated layout.
		initDialogView(phDialog);

		Window dialogWindow = phDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Wrap-content sizing with centre gravity shows a small prompt in the middle of the
		// screen.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		phDialog.show();

	}

	/**
     * 初始化对话框的布局 
     */
	private void initDialogView(Dialog dialog) {
		// The call and cancel buttons are routed to this activity's onClick, which dismisses the
		// dialog after either action.
		btCall = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		tvPhoneNum = (TextView) dialog.findViewById(R.id.tv_cs_phoneNum);

		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);

		// The shown number is the one from serOrder at the moment the dialog opens, which after a
		// successful setData is the server's "tel".
		tvPhoneNum.setText("是否拨打电话  : " + serOrder.getOrderCusPhoneNum());
		tvPhoneNum.setVisibility(View.VISIBLE);

	}
}
