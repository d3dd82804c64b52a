/*
 * Lets a user register a payout account, either by the first payment option or by bank card. On
 * creation it fetches a bank list for one dropdown popup and builds a second popup with the two
 * payment types. It also sets up an SMS code request for the phone number passed in the intent.
 * getCodeNum makes a six-digit code, which is stored in codeCreatedNum and posted with that
 * number. onClick checks the typed code against it before submitAliAccount posts the account. All
 * three requests treat status "99" the same way: show the server message, open LoginActivity,
 * finish MineActivity and HomeActivity if present, reset two ApplicationData flags and finish.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Bank;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.AbstractSpinerAdapter;
import com.example.ec_service.view.MyTimeCount;
import com.example.ec_service.view.SpinerPopWindow;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountActivity extends Activity implements View.OnClickListener {
	private String TAG = "AccountActivity";

	/**
	 * Holds this activity so the anonymous HTTP and popup callbacks can pass it as the Context for
	 * toasts, intents and popups.
	 */
	private AccountActivity instance;
	private LinearLayout btBack;
	private Button btGetCodeNum, btSubmit;
	private EditText etPhoneNumber, etCodeNumber, etAliAccount, etAliName;
	/**
	 * Countdown tied to the code button; getAccountCodeNum starts it and onDestroy cancels it.
	 */
	private MyTimeCount myTimeCount;
	private TextView tvSelectorPayMethod, tvSelectorBank;
	private SpinerPopWindow spPayTypePop, spBankPop;
	/**
	 * The last generated code; getAccountCodeNum replaces it on each request, and the submit
	 * branch of onClick compares the typed code with it by exact string equality.
	 */
	private String codeCreatedNum = "nothing";
	private String userName;
	/**
	 * typeNameList is filled by initPops; bankNameList is filled from bankList in the same order,
	 * so one index selects the same bank in both.
	 */
	private List<String> typeNameList = new ArrayList<String>();
	private List<String> bankNameList = new ArrayList<String>();
	private ArrayList<Bank> bankList;
	/**
	 * Stays -1 until a bank is picked in spBankPop; submitAliAccount uses it to index bankList.
	 */
	private int selBankIndex = -1;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
	}

	private void initView() {
		instance = this;
		// getBankList's onStart shows this dialog, and its onSuccess and onFailure dismiss it.
		dialog = new LoadingDialog(instance);
		dialog.setText("正在获取信息，请稍候...");
		userName = getIntent().getStringExtra("userName");
		etPhoneNumber = (EditText) findViewById(R.id.et_account_phoneNumber);
		etPhoneNumber.setText(userName);
		etCodeNumber = (EditText) findViewById(R.id.et_account_codeNumber);
		etAliAccount = (EditText) findViewById(R.id.et_account_accountNumber);
		etAliName = (EditText) findViewById(R.id.et_account_phoneName);
		btBack = (LinearLayout) findViewById(R.id.ll_account_back);
		btGetCodeNum = (Button) findViewById(R.id.bt_account_getCodeNumber);
		btSubmit = (Button) findViewById(R.id.bt_account_submit);
		tvSelectorPayMethod = (TextView) findViewById(R.id.tv_account_selectorPayMethod);
		tvSelectorBank = (TextView) findViewById(R.id.tv_account_selectorBank);
		// Hidden until the payment type text becomes the bank card label; the TextWatcher added in
		// initPops toggles it.
		tvSelectorBank.setVisibility(View.INVISIBLE);
		tvSelectorPayMethod.setOnClickListener(this);
		tvSelectorBank.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btGetCodeNum.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		// 60 * 1000 = 60000 ms total with a tick every 1000 ms, which gives a 60-step countdown on
		// btGetCodeNum.
		myTimeCount = new MyTimeCount(60 * 1000, 1000, btGetCodeNum);

		// getBankList returns before the response arrives, so initPops runs while bankNameList is
		// still empty; onSuccess fills it later.
		getBankList();
		initPops();
	}

	
	//////////////////////////////////////// 获取银行列表 /////////////////////////////
	private void getBankList() {
		LogU.i(TAG, "____银行列表的全路径为:" + "http://service.example/Home/UserApply/BankList");
		FinalHttp fh = new FinalHttp();
		// The session id travels as a query parameter here, while the two POST requests send it as
		// a form field.
		fh.get("http://service.example/Home/UserApply/BankList?sessionid=" + FuncUtil.getSessionID(instance),
				new AjaxCallBack<Object>() {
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

						LogU.i(TAG, "获取银行列表返回成功信息t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						JSONObject jsonObject;
						try {
							// The body must be a JSON object; any parse or cast failure ends in
							// the generic catch below, and only a stack trace is printed.
							jsonObject = (JSONObject) jsonTokener.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
								// "data" is read as text and tokenized a second time into a
								// JSONArray of objects, each with "id" and "name".
								String dataStr = jsonObject.getString("data");
								JSONTokener jsonTokener1 = new JSONTokener(dataStr);
								JSONArray jsonDataArr = (JSONArray) jsonTokener1.nextValue();
								Bank mBank;
								// bankList is rebuilt on each successful response, but
								// bankNameList is appended to; getBankList is only called once,
								// from initView.
								bankList = new ArrayList<Bank>();
								for (int i = 0; i < jsonDataArr.length(); i++) {
									mBank = new Bank();
									JSONObject dataObj = jsonDataArr.getJSONObject(i);
									mBank.setBankID(dataObj.getString("id"));
									mBank.setBankName(dataObj.getString("name"));
									bankList.add(mBank);
								}
								for (int i = 0; i < bankList.size(); i++) {
									bankNameList.add(bankList.get(i).getBankName());
								}
							}
							else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
								String infoStr = jsonObject.getString("info").toString();
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance, LoginActivity.class));
								if (MineActivity.instance != null) {
									MineActivity.instance.finish();
								}
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
								// Both order flags are set to "service" before this screen closes
								// after a status "99" reply.
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								finish();
							}
							else {
								FuncUtil.showToast(instance, "信息获取失败，请稍后重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						FuncUtil.showToast(instance, "服务器异常，信息获取失败！");
						LogU.i(TAG, "返回失败信息t:" + t.toString());
					}

				});	//////////////////////////////////////// 获取银行列表 /////////////////////////////
	}

	private void initPops() {
		String[] names = { "支付宝收款", "银行卡账户" };
		
		for (int i = 0; i < names.length; i++) {
			typeNameList.add(names[i]);
		}
		spPayTypePop = new SpinerPopWindow(instance);
		// Both popups start with index 0 passed to refreshData; spBankPop gets bankNameList before
		// the bank response fills it.
		spPayTypePop.refreshData(typeNameList, 0);
		
		spBankPop = new SpinerPopWindow(instance);
		spBankPop.refreshData(bankNameList, 0);
		
		tvSelectorPayMethod.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This fires when a payment type popup item sets the selector text; only the bank
				// card label shows the bank selector.
				if (FuncUtil.getTextTV(tvSelectorPayMethod).equals("银行卡账户")) {
					tvSelectorBank.setVisibility(View.VISIBLE);
				}
				else {
					tvSelectorBank.setVisibility(View.INVISIBLE);
				}
      		}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account_back:
			finish();
			break;
		case R.id.bt_account_getCodeNumber:
			// The number must be non-empty and longer than 10 characters, so an 11-digit number
			// requests a code and a 10-digit one shows the length toast.
			if (FuncUtil.isNotNull(FuncUtil.getTextET(etPhoneNumber))) {
				if (FuncUtil.getTextET(etPhoneNumber).length() <= 10) {
					FuncUtil.showToast(instance, "亲，请检查手机号码的位数是否正确！");
				}
				else {
					getAccountCodeNum();  ////////////get codeNum
				}
			}
			else {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
			}
			break;
		case R.id.tv_account_selectorPayMethod:
			// The listener is set again on every click and writes the chosen label into the
			// clicked TextView, which triggers the TextWatcher from initPops.
			spPayTypePop.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
				@Override
				public void onItemClick(int pos) {
					if (pos >= 0 && pos <= typeNameList.size()) {
						String value = typeNameList.get(pos);
						((TextView) v).setText(value);
					}
				}
			});
			spPayTypePop.setWidth(v.getWidth());
			spPayTypePop.showAsDropDown(v);
			break;
		case R.id.tv_account_selectorBank:
			spBankPop.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
				@Override
				public void onItemClick(int pos) {
					if (pos >= 0 && pos <= bankNameList.size()) {
						String value = bankNameList.get(pos);
						((TextView) v).setText(value);
						// The chosen position is kept so submitAliAccount can read the matching
						// bank id from bankList.
						selBankIndex = pos;
					}
				}
			});
			spBankPop.setWidth(v.getWidth());
			spBankPop.showAsDropDown(v);
			break;
		case R.id.bt_account_submit:
			// Checks run in order: code present, code equal to codeCreatedNum, account non-empty,
			// payee name non-empty. The first check that fails shows its toast and stops.
			if (FuncUtil.isNullOrEmpty(etCodeNumber)) {
				FuncUtil.showToast(instance, "请输入验证码！");
			}
			else {
				if (codeCreatedNum.equals(FuncUtil.getTextET(etCodeNumber))) {
					if (FuncUtil.isNotNull(FuncUtil.getTextET(etAliAccount))) {
						if (FuncUtil.isNotNull(FuncUtil.getTextET(etAliName))) {
							// 全部验证成功，提交收款账户信息
							submitAliAccount();  ///////////////////////submit ali account
						}
						else {
							FuncUtil.showToast(instance, "请输入收款人姓名！");
						}
					}
					else {
						FuncUtil.showToast(instance, "请输入收款账户！");
					}
				}
				else {
					FuncUtil.showToast(instance, "验证码不正确！");
				}
			}
			break;
		default:
			break;
		}
	}

	
	
	
	//////////////////////////////////////// 提交账户信息 /////////////////////////////
	private void submitAliAccount() {
		AjaxParams params = new AjaxParams();
		// The payment type is read from the selector's text: "1" is sent with the account field
		// for the first option and "2" with the bank id and card number for the second. If the
		// text matches neither label, only the code and session id are added.
		if (FuncUtil.getTextTV(tvSelectorPayMethod).equals("支付宝收款")) {
			params.put("shoukuan", "1");  // 1支付宝2银行卡
			params.put("alipayacount", FuncUtil.getTextET(etAliAccount));
			params.put("consignee", FuncUtil.getTextET(etAliName));
			LogU.i(TAG, "shoukuan:" + "1");
			LogU.i(TAG, "alipayacount:" + FuncUtil.getTextET(etAliAccount));
			LogU.i(TAG, "consignee:" + FuncUtil.getTextET(etAliName));
		}
		else if (FuncUtil.getTextTV(tvSelectorPayMethod).equals("银行卡账户")) {
			// While the bank selector still shows its placeholder text, no bank was chosen, so the
			// method returns before any request.
			if (FuncUtil.getTextTV(tvSelectorBank).equals("选择银行")) {
				FuncUtil.showToast(instance, "亲，请选择一个银行再提交吧~");
				return;
			}
			else {
				params.put("shoukuan", "2");  // 1支付宝2银行卡
				params.put("bank", bankList.get(selBankIndex).getBankID());
				params.put("cardnum", FuncUtil.getTextET(etAliAccount));
				params.put("consignee", FuncUtil.getTextET(etAliName));
				LogU.i(TAG, "shoukuan:" + "2");
				LogU.i(TAG, "bank:" + bankList.get(selBankIndex).getBankID());
				LogU.i(TAG, "cardnum:" + FuncUtil.getTextET(etAliAccount));
				LogU.i(TAG, "consignee:" + FuncUtil.getTextET(etAliName));
			}
		}
		params.put("checkCode", FuncUtil.getTextET(etCodeNumber));  // 验证码
		// The key name comes from ApplicationData.sessionIDStr; the value comes from
		// FuncUtil.getSessionID.
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));  // sessionID

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/UserApply/Acount", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "~~~~提交账户的结果为:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String statusRes = jsonObject.getString("status");
					LogU.i(TAG, "myResult的结果为:" + statusRes);
					// On success, a broadcast with ApplicationData's CHANGE_PHONE_NUM action is
					// sent before finishing, so registered receivers can refresh.
					if (statusRes.equals("1")) {
						FuncUtil.showToast(instance, "修改成功！");
						Intent intent = new Intent(ApplicationData.instance.CHANGE_PHONE_NUM);
						sendBroadcast(intent);
						finish();
					}
					else if (!FuncUtil.isNullOrEmpty(statusRes) && statusRes.equals("99")) {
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
						finish();
					}
					else {
						FuncUtil.showToast(instance, "修改失败，请稍后再试！");
					}
				} catch (JSONException e) {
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

	//////////////////////////////////////// 获取账户验证码 /////////////////////////////
	private void getAccountCodeNum() {
		// The toast and the 60-second countdown start before the request is sent, whatever the
		// server later answers.
		FuncUtil.showToast(instance, "亲，请求已发送，注意查收短信！");
		myTimeCount.start();
		AjaxParams params = new AjaxParams();
		// Each request overwrites codeCreatedNum, so only the newest code passes the submit check.
		// The same code is also posted as codeNum with the phone number as regNum.
		codeCreatedNum = getCodeNum();
		params.put("regNum", FuncUtil.getTextET(etPhoneNumber));
		params.put("codeNum", codeCreatedNum);
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/UserApply/sendCode", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "验证码返回的数据t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						JSONObject jsonObject;
						try {
							jsonObject = (JSONObject) jsonTokener.nextValue();
							String res = jsonObject.getString("status");
							// Status "0" shows the server's "info" text; status "1" and any other
							// value are only logged.
							if (!FuncUtil.isNullOrEmpty(res) && res.equals("0")) {
								String infoStr = jsonObject.getString("info").toString();
								FuncUtil.showToast(instance, infoStr);
							}
							else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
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
								finish();
							}
							else if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
								LogU.i(TAG, "短信发送成功");
							}
							else {
								LogU.i(TAG, "其他原因");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep updating btGetCodeNum after the activity is
		// destroyed.
		myTimeCount.cancel();
	}

	// 生成6位数字验证码
	private String getCodeNum() {
		// Appends six SecureRandom digits from 0 to 9 into a string, so leading zeros survive, for
		// example 0, 4, 7, 1, 9, 3 gives "047193".
		StringBuilder numStr = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			numStr.append(random.nextInt(10));
		}
		return numStr.toString();
	}

}
