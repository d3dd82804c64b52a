/*
 * Shows one accepted order handed over by the previous screen and moves it through three server
 * steps: start service, finish service and submit the repair fees. The order's status string is
 * the shared state. setSelectorType reads it once at startup to set the step markers, the button
 * label and which panel is visible. Each tap on the main button uses the same status to pick which
 * endpoint to post to. A success reply moves the status on locally (2 to 3 to 4 to 5), updates the
 * views the way setSelectorType would for the new status, and broadcasts a list refresh. A reply
 * of 99 sends the user to the login screen, and a separate dialog offers to call the customer.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.imageUtil.MyGridAdapter;
import com.example.ec_service.imageUtil.NoScrollGridView;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One listener serves both the activity's own buttons and the call dialog's buttons, because
 * initDialogView also registers this instance.
 */
public class StartSerActivity extends Activity implements View.OnClickListener {

	private String TAG = "StartSerActivity";

	//---顶部状态步骤
	private TextView tvStep1, tvStep2, tvStep3;
	private LinearLayout llSteps;
	//---背景布局
	private LinearLayout btBack, llFixMoney;
	private Button btStartService, btConnect;
	//---用户基本信息
	private RoundImageView ivHeader;
	private TextView tvOrderTime, tvOrderNum, tvCusName, tvRepairType, tvAddress, tvReachTime, tvRemark, tvDistrictName;
	//---客户描述图片gridview
	private NoScrollGridView picsGridView;
	//---订单对象
	private Order serOrder = null;
	//---当前Activity的实例
	private StartSerActivity instance;
	//---填写维修价格的编辑框
	private EditText etManualMoney, etMaterialMoney;
	/**
	 * A single loading dialog is shared by all three requests; each callback shows it on start and
	 * dismisses it on success or failure.
	 */
	private LoadingDialog dialog;
	//---拨打电话dialog相关控件
	private Dialog phDialog;
	private Button btCall, btCancel;
	private TextView tvPhoneNum;
	/**
	 * Filled in setData before the connect button can be tapped, then used both for the dialog
	 * text and for the tel: URI.
	 */
	private String cusPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_01);

		initView();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		// Must be set first, since the LoadingDialog below and Picasso in setData both take it as
		// their Context.
		instance = StartSerActivity.this;
		//---从之前页面获取订单对象
		serOrder = (Order) getIntent().getSerializableExtra("gotOrderInfo");
		LogU.i(TAG, "传过来的order遍历:" + serOrder.toString());

		dialog = new LoadingDialog(instance);
		dialog.setText("正在提交，请稍后...");

		llSteps = (LinearLayout) findViewById(R.id.ll_orderDetail_serverSteps);
		llFixMoney = (LinearLayout) findViewById(R.id.ll_orderDetail_writeFixMoney);
		btBack = (LinearLayout) findViewById(R.id.ll_orderDetail_01_back);
		btConnect = (Button) findViewById(R.id.bt_startSer_connect);
		btStartService = (Button) findViewById(R.id.bt_startSer_startService);

		tvStep1 = (TextView) findViewById(R.id.tv_orderDetail_01_step1);
		tvStep2 = (TextView) findViewById(R.id.tv_orderDetail_01_step2);
		tvStep3 = (TextView) findViewById(R.id.tv_orderDetail_01_step3);

		// Must run after btStartService, llSteps, llFixMoney and the step views are looked up,
		// because it changes their state straight away.
		setSelectorType();

		picsGridView = (NoScrollGridView) findViewById(R.id.gv_startSer_images);
		picsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉选中时的背景

		etManualMoney = (EditText) findViewById(R.id.et_startSer_manualMoney);
		etMaterialMoney = (EditText) findViewById(R.id.et_startSer_materialMoney);

		ivHeader = (RoundImageView) findViewById(R.id.iv_startSer_header);
		tvOrderTime = (TextView) findViewById(R.id.tv_startSer_date);
		tvOrderNum = (TextView) findViewById(R.id.tv_startSer_orderNum);
		tvCusName = (TextView) findViewById(R.id.tv_startSer_cusName);
		tvRepairType = (TextView) findViewById(R.id.tv_startSer_repairType);
		tvAddress = (TextView) findViewById(R.id.tv_startSer_address);
		tvDistrictName = (TextView) findViewById(R.id.tv_startSer_districtName);
		tvReachTime = (TextView) findViewById(R.id.tv_startSer_reachtime);
		tvRemark = (TextView) findViewById(R.id.tv_startSer_remark);

		btBack.setOnClickListener(this);
		btConnect.setOnClickListener(this);
		btStartService.setOnClickListener(this);

		setData();
	}

	/**
	 * 根据订单状态设置不同的selector
	 */
	private void setSelectorType() {
		// The status arrives as a string; a value that is not a whole number makes parseInt throw
		// during onCreate.
		int statusFlag = Integer.parseInt(serOrder.getOrderStatus());
		LogU.i(TAG, "订单状态值为:" + statusFlag);
		switch (statusFlag) {
		// Status 2 means no step is done yet, so nothing is ticked and the button offers to start.
		case 2:
			tvStep1.setSelected(false);
			tvStep2.setSelected(false);
			tvStep3.setSelected(false);
			btStartService.setText("开始服务");
			break;

		// Status 3: step 1 is done. Its text is cleared so the selected state's look is all that
		// shows, and the button now finishes the service.
		case 3:
			tvStep1.setSelected(true);
			tvStep2.setSelected(false);
			tvStep3.setSelected(false);
			tvStep1.setText("");
			btStartService.setText("服务完成");
			break;

		// Status 4: both service steps are done, so the step row is replaced by the fee-entry
		// panel.
		case 4:
			tvStep1.setSelected(true);
			tvStep2.setSelected(true);
			tvStep3.setSelected(false);
			tvStep1.setText("");
			tvStep2.setText("");
			btStartService.setText("提交维修金额");
			llSteps.setVisibility(View.GONE);
			llFixMoney.setVisibility(View.VISIBLE);
			break;
		// Any other status keeps the layout's default markers and button text.
		default:
			break;
		}
	}

	/**
	 * 填充数据
	 */
	private void setData() {
		tvCusName.setText(serOrder.getOrderCustomerName());
		tvOrderNum.setText(serOrder.getOrderNum());
		tvOrderTime.setText(FuncUtil.cutFinishedOrderTimeStr(serOrder.getOrderDate()));
		tvAddress.setText(serOrder.getOrderAddress());
		tvDistrictName.setText(serOrder.getOrderDistrictName());
		tvReachTime.setText(serOrder.getOrderReachTime());
		tvRemark.setText(serOrder.getOrderRemark());
		tvRepairType.setText(serOrder.getOrderRepairType());

		cusPhoneNum = serOrder.getOrderCusPhoneNum();

		// The customer's header image path is relative, so the service host is prefixed before
		// Picasso loads it.
		Picasso.with(instance).load("http://service.ordersapp.example/" + serOrder.getOrderCusHeaderUrl()).into(ivHeader);

		//---获取客户描述图片字符串
		String picArrStr1 = serOrder.getOrderDesPics();
		LogU.i(TAG, "-----取出来的图片字符串为:" + picArrStr1);
		// When this first check fails, the grid's visibility is left as the layout sets it; the
		// else branch below runs only when this check passes and the second does not.
		if (FuncUtil.isNotNullNoTrim(picArrStr1)) {
			LogU.i(TAG, "-----图片数组地址为:" + picArrStr1);
			// Picture paths may be separated by | or by commas; both become commas so one split
			// works. For example, "a.jpg|b.jpg" becomes "a.jpg,b.jpg" and then ["a.jpg", "b.jpg"].
			String picArrStr = picArrStr1.replace("|", ",");
			if (FuncUtil.isNotNull(picArrStr)) {
				picsGridView.setVisibility(View.VISIBLE);
				//---将返回的url字段使用","分割为数组
				final String[] picArr = picArrStr.split(",");
				picsGridView.setAdapter(new MyGridAdapter(picArr, instance));
				picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						imageBrowser(position, picArr);
					}
				});
			} else {
				picsGridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 打开图片查看器
	 * @param position - gridview上的点击位置
	 * @param urls     - 图片url数组
	 */
	private void imageBrowser(int position, String[] urls) {
		// Passes the whole URL array plus the tapped index, so the pager opens on the picture the
		// user touched.
		Intent intent = new Intent(instance, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The back, connect and start-service ids come from the activity layout; the two pop_cs
		// ids come from the call dialog wired in initDialogView.
		switch (v.getId()) {
		case R.id.ll_orderDetail_01_back:
			finish();
			break;

		case R.id.bt_startSer_connect:
			//---弹出拨打客户电话的对话框
			showMyDialog();
			break;

		case R.id.bt_startSer_startService:
			//---开始服务点击事件，根据订单状态2、3、4分别处理
			//---2点击触发开始服务
			if (!tvStep1.isSelected() && serOrder.getOrderStatus().equals("2")) {
				//---点击时给该textview上添加勾勾图标
				AjaxParams params = new AjaxParams();
				// Every request sends the order id plus the session id, stored under the key held
				// in ApplicationData.sessionIDStr.
				params.put("id", String.valueOf(serOrder.getOrderID()));
				//---sessionId
				params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
				FinalHttp fh = new FinalHttp();
				fh.post("http://service.ordersapp.example/Home/Orders/startService", params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Shows the loading dialog only if it is not already visible, so an
						// overlapping call does not show it twice.
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogU.i(TAG, "开始服务返回的数据t:" + t.toString());
						// The body must be a JSON object with a status field. Any other shape, or
						// a missing status, throws inside the try and ends in the server-error
						// toast.
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							String startSerResult = jsonObject.getString("status");
							// Status 1 means success, 99 means the session is no longer valid, and
							// anything else is reported as a failed submit.
							if (!FuncUtil.isNullOrEmpty(startSerResult) && startSerResult.equals("1")) {
								tvStep1.setText("");
								tvStep1.setSelected(true);
								btStartService.setText("服务完成");
								//---修改订单状态
								serOrder.setOrderStatus("3");
								//---发送广播，用于刷新已接订单列表
								Intent intent = new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
								sendBroadcast(intent);
							} else if (!FuncUtil.isNullOrEmpty(startSerResult) && startSerResult.equals("99")) {
								//---跳转登录页
								String infoStr = jsonObject.getString("info").toString();//---获取后台传过来的提示信息
								FuncUtil.showToast(instance, infoStr);
								// Opens login, then finishes the Home and Mine screens if they
								// exist so they are removed from the back stack. It resets both
								// order-fetch flags and closes this screen too.
								startActivity(new Intent(instance, LoginActivity.class));
								//---HomeActivity和MineActivity不为空时销毁
								if (MineActivity.instance != null)
									MineActivity.instance.finish();
								if (HomeActivity.instance != null)
									HomeActivity.instance.finish();
								//---重置订单数据获取标识
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								finish();
							} else {
								FuncUtil.showToast(instance, "提交失败，请稍后重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}
				});
				//---3点击触发完成事件
			} else if (!tvStep2.isSelected() && serOrder.getOrderStatus().equals("3")) {
				//---点击时给该textview上添加勾勾图标
				AjaxParams params = new AjaxParams();
				params.put("id", String.valueOf(serOrder.getOrderID()));
				//---sessionid
				params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
				FinalHttp fh = new FinalHttp();
				fh.post("http://service.ordersapp.example/Home/Orders/finishService", params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogU.i(TAG, "结束服务返回的数据t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							String startSerResult = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(startSerResult) && startSerResult.equals("1")) {
								tvStep2.setText("");
								tvStep2.setSelected(true);
								//---切换订单状态的两个布局
								btStartService.setText("提交维修金额");
								// Switches to the fee panel exactly as setSelectorType does for
								// status 4, so a reopened order at status 4 looks the same.
								llSteps.setVisibility(View.GONE);
								llFixMoney.setVisibility(View.VISIBLE);
								//---修改订单状态
								serOrder.setOrderStatus("4");
								//---发送广播，用于刷新已接订单列表
								Intent intent = new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
								sendBroadcast(intent);
							} else if (!FuncUtil.isNullOrEmpty(startSerResult) && startSerResult.equals("99")) {
								//---跳转登录页
								String infoStr = jsonObject.getString("info").toString();//---获取后台传过来的提示信息
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance, LoginActivity.class));
								//---HomeActivity和MineActivity不为空时销毁
								if (MineActivity.instance != null)
									MineActivity.instance.finish();
								if (HomeActivity.instance != null)
									HomeActivity.instance.finish();
								//---重置订单数据获取标识
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								finish();
							} else {
								FuncUtil.showToast(instance, "提交失败，请稍后重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}
				});
				//---4状态，触发提交维修金额事件
			} else if (serOrder.getOrderStatus().equals("4")) {
				//---判断编辑框是否为空，为空不能提交，提示用户输入
				//---判断EditText中输入的金额合法性。
				// 加强限制 如果两个都为0提示
				if (FuncUtil.isNullOrEmpty(etManualMoney) || !FuncUtil.isMoney(FuncUtil.getETContent(etManualMoney))) {
					FuncUtil.showToast(instance, "亲，请输入人工费用吧~");
					break;
				} else if (FuncUtil.isNullOrEmpty(etMaterialMoney) || !FuncUtil.isMoney(FuncUtil.getETContent(etMaterialMoney))) {
					FuncUtil.showToast(instance, "亲，请输入材料费用吧~");
					break;
				} else {
					String strManMoney = FuncUtil.getETContent(etManualMoney);
					double dManM = Double.parseDouble(strManMoney);
					String strMaterMoney = FuncUtil.getETContent(etMaterialMoney);
					double dMaterM = Double.parseDouble(strMaterMoney);
					LogU.i(TAG, "***11人工费dManM:" + dManM);
					LogU.i(TAG, "***11材料费dMaterM:" + dMaterM);
					LogU.i(TAG, "***11和值为:" + (dManM + dMaterM));
					// Both fields may be 0 on their own, but not together. For example, "0" and
					// "0" sum to 0 and are rejected, while "0" and "12.5" sum to 12.5 and go
					// through.
					if (dManM + dMaterM <= 0) {
						FuncUtil.showToast(instance, "亲，您真不收手工费么？");
						break;
					}
				}
				AjaxParams params = new AjaxParams();
				// The server reads the two fees under workprice and materialprice, next to the
				// same id and session parameters the other steps send.
				params.put("workprice", FuncUtil.getTextET(etManualMoney));
				params.put("materialprice", FuncUtil.getTextET(etMaterialMoney));
				LogU.i(TAG, "***22人工费:" + FuncUtil.getTextET(etManualMoney));
				LogU.i(TAG, "***22材料费:" + FuncUtil.getTextET(etMaterialMoney));
				//---订单id
				params.put("id", String.valueOf(serOrder.getOrderID()));
				//---sessionId
				params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
				FinalHttp fh = new FinalHttp();
				fh.post("http://service.ordersapp.example/Home/Orders/submitExpense", params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Unlike the other two requests, this one calls show without first
						// checking whether the dialog is already visible.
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
								tvStep3.setText("");
								tvStep3.setSelected(true);
								FuncUtil.showToast(instance, "提交完成！");
								//---订单状态修改为5
								serOrder.setOrderStatus("5");
								Intent intent = new Intent();
								intent.setAction(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
								sendBroadcast(intent);
								//---提交完成提示后，结束了。
								finish();
							} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
								//---跳转登录页
								String infoStr = jsonObject.getString("info").toString();//---获取后台传过来的提示信息
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance, LoginActivity.class));
								//---HomeActivity和MineActivity不为空时销毁
								if (MineActivity.instance != null)
									MineActivity.instance.finish();
								if (HomeActivity.instance != null)
									HomeActivity.instance.finish();
								//---重置订单数据获取标识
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
			} else {
				// Reached for any other status, such as 5, or 2 while step 1 is already ticked; it
				// only logs the status and shows it in a toast.
				LogU.i(TAG, "订单状态为:" + serOrder.getOrderStatus());
				FuncUtil.showToast(instance, "else订单状态为:" + serOrder.getOrderStatus());
			}
			break;

		case R.id.bt_pop_cs_dialog_cancel:
			// The dialog's cancel button is routed here through the listener set in
			// initDialogView.
			if (phDialog != null && phDialog.isShowing()) {
				phDialog.dismiss();
			}
			break;

		case R.id.bt_pop_cs_dialog_call:
			// ACTION_CALL dials at once instead of opening the dialer, which on Android requires
			// the CALL_PHONE permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cusPhoneNum));
			startActivity(phoneIntent);
			if (phDialog != null && phDialog.isShowing()) {
				phDialog.dismiss();
			}
			break;
		}
	}

	private void showMyDialog() {
		// Creates a fresh dialog on every tap rather than reusing the previous one.
		phDialog = new Dialog(instance);
		//--通过requestWindowFeature对Dialog的标题进行处理
		phDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置显示的View
		phDialog.setContentView(R.layout.pop_call_phone_dialog);
		//---dialog初始化
		initDialogView(phDialog);
		//---居中显示，宽高自适应
		Window dialogWindow = phDialog.getWindow();
		// The window attributes are edited on a copy and only take effect once they are written
		// back with setAttributes.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		phDialog.show();
	}

	/**
	 * The parameter named dialog hides the LoadingDialog field, so inside this method it refers to
	 * the call dialog.
	 */
	private void initDialogView(Dialog dialog) {
		btCall = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		tvPhoneNum = (TextView) dialog.findViewById(R.id.tv_cs_phoneNum);
		// Registering this activity sends both dialog buttons to onClick, where their ids pick the
		// call or cancel case.
		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		tvPhoneNum.setText("是否拨打电话  : " + cusPhoneNum);
		tvPhoneNum.setVisibility(View.VISIBLE);
	}
}
