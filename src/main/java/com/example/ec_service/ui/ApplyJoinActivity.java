/*
 * Screen where a worker applies to join with real-name verification. It collects a name, gender,
 * birthday, ID number, two ID-card photos, an address, skills and years of work, then posts them
 * as a multipart form to Consts.applyJoin. Photos come back through ToPng's camera dialog and
 * onActivityResult, with picNum recording which slot was tapped. Skills arrive by broadcast from
 * the skill-selection screens and are caught by MyReceiver, which initView registers and onDestroy
 * unregisters. The server's status field decides between success, a forced return to login and
 * showing the server's message.
 */
package com.example.ec_service.ui;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.ec_service.R;
import com.example.ec_service.guide.BasicActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.ToPng;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：申请加入（实名认证）
 */
public class ApplyJoinActivity extends BasicActivity implements View.OnClickListener {

	private String TAG = "ApplyJoinActivity";
	/**
	 * Points at this activity and serves as the Context inside the anonymous callbacks and the
	 * receiver, where this would refer to the inner object.
	 */
	private ApplyJoinActivity instance;
	private LoadingDialog dialog;
	private LinearLayout btBack;
	private EditText etRealName;
	private ToggleButton tbGender;
	private TextView tvBirthday;
	private EditText etIDNumber;
	private ImageView ivIdPic01;
	private ImageView ivIdPic02;
	private EditText etAddress;
	private TextView tvSkillsSelector;
	private EditText etWorkTimes;
	private Button btSubmit;
	private MyReceiver myReceiver;
	// 当前选择的是第几张身份证照片
	private int picNum;
	private File idPicFile01;
	private File idPicFile02;
	/**
	 * Stays null until a skill broadcast arrives, and the submit check treats null as no skill
	 * chosen. A broadcast that lacks the extra still sets it, to -1.
	 */
	private Integer parentSkillTypeID;
	private String selectedItemsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_join);
		setGuideResId(R.drawable.guid_apply_join03, 3);
		initView();
	}

	private void initView() {
		instance = this;
		dialog = new LoadingDialog(instance);
		dialog.setText("正在提交申请，请稍候...");
		// 注册接收所选技能的广播
		myReceiver = new MyReceiver();
		// The receiver is registered for the activity's whole life, so selections made on the
		// skill screens while this activity sits in the background still reach it. onDestroy pairs
		// this with unregisterReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.PASS_SELECTED_ITEMS);
		registerReceiver(myReceiver, filter);

		btBack = (LinearLayout) findViewById(R.id.ll_applyJoin_back);
		etRealName = (EditText) findViewById(R.id.tv_applyJoin_realName);
		tbGender = (ToggleButton) findViewById(R.id.slidebutton);
		tvBirthday = (TextView) findViewById(R.id.tv_applyJoin_birthday);
		etIDNumber = (EditText) findViewById(R.id.et_applyJoin_IDNumber);
		ivIdPic01 = (ImageView) findViewById(R.id.iv_applyJoin_idPic01);
		ivIdPic02 = (ImageView) findViewById(R.id.iv_applyJoin_idPic02);
		etAddress = (EditText) findViewById(R.id.et_applyJoin_address);
		tvSkillsSelector = (TextView) findViewById(R.id.tv_applyJoin_skills_selector);
		etWorkTimes = (EditText) findViewById(R.id.et_applyJoin_workTimes);
		btSubmit = (Button) findViewById(R.id.bt_applyJoin_submit);

		btBack.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		ivIdPic01.setOnClickListener(this);
		ivIdPic02.setOnClickListener(this);
		tvSkillsSelector.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_applyJoin_back:
			finish();
			break;
		case R.id.tv_applyJoin_birthday:
			showDatePicker();
			break;
		case R.id.iv_applyJoin_idPic01:
			// picNum must be set before the dialog opens, because onActivityResult reads it to
			// decide which slot the returned photo fills.
			picNum = 1;
			ToPng.showCameraDialog(instance);
			break;
		case R.id.iv_applyJoin_idPic02:
			picNum = 2;
			ToPng.showCameraDialog(instance);
			break;
		case R.id.tv_applyJoin_skills_selector:
			startActivity(new Intent(instance, SkillTypesActivity.class));
			break;
		case R.id.bt_applyJoin_submit:
			// The checks run in form order and stop at the first failure, so each tap shows at
			// most one toast, and applyJoin runs only when every check passes.
			if (!FuncUtil.isChineseName(FuncUtil.getTextET(etRealName))) {
				FuncUtil.showToast(instance, "请输入正确的真实姓名！");
			} else if (FuncUtil.isNullOrEmpty(FuncUtil.getTextTV(tvBirthday))) {
				FuncUtil.showToast(instance, "请选择出生日期！");
			} else if (!FuncUtil.isIDCard(FuncUtil.getTextET(etIDNumber))) {
				FuncUtil.showToast(instance, "请输入正确的身份证号码！");
			} else if (idPicFile01 == null || idPicFile02 == null) {
				FuncUtil.showToast(instance, "请上传身份证正反面照片！");
			} else if (FuncUtil.isNullOrEmpty(etAddress)) {
				FuncUtil.showToast(instance, "请输入联系地址！");
			} else if (parentSkillTypeID == null) {
				FuncUtil.showToast(instance, "请选择技能！");
			} else if (FuncUtil.isNullOrEmpty(etWorkTimes)) {
				FuncUtil.showToast(instance, "请输入工作年限！");
			} else {
				applyJoin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择出生日期
	 */
	private void showDatePicker() {
		new DatePickerDialog(instance, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so one is added. For example, the fifth of March
				// arrives as monthOfYear 2 and is shown as year-03-05, zero-padded by the format.
				tvBirthday.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, 1980, 0, 1).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves both photo slots as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = ToPng.getBitmap(instance, requestCode, data);
		if (bitmap == null) {
			FuncUtil.showToast(instance, "获取图片失败！");
			return;
		}
		// The bitmap is written to a PNG file because the upload sends a File. A null file means
		// the write failed, and the slot is left unfilled.
		File file = ToPng.toPng(bitmap);
		LogU.i(TAG, "身份证照片" + picNum + "保存为:" + file);
		if (file == null) {
			FuncUtil.showToast(instance, "图片保存失败，请检查SD卡！");
			return;
		}
		// Any picNum other than 1 fills the second slot. The file is kept for upload and the
		// bitmap is shown as a preview.
		if (picNum == 1) {
			idPicFile01 = file;
			ivIdPic01.setImageBitmap(bitmap);
		} else {
			idPicFile02 = file;
			ivIdPic02.setImageBitmap(bitmap);
		}
	}

	/**
	 * 提交申请加入
	 */
	private void applyJoin() {
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		params.put("realname", FuncUtil.getTextET(etRealName));
		params.put("sex", tbGender.isChecked() ? "1" : "0");
		params.put("birthday", FuncUtil.getTextTV(tvBirthday));
		params.put("idcard", FuncUtil.getTextET(etIDNumber));
		params.put("address", FuncUtil.getTextET(etAddress));
		params.put("skill", String.valueOf(parentSkillTypeID));
		params.put("skillitems", selectedItemsContent);
		params.put("worktime", FuncUtil.getTextET(etWorkTimes));
		// AjaxParams.put with a File can throw FileNotFoundException. Here the exception is only
		// printed and the post still goes ahead.
		try {
			params.put("pic1", idPicFile01);
			params.put("pic2", idPicFile02);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.applyJoin, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opens when the request starts, and both onSuccess and onFailure
				// dismiss it before doing anything else.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "申请加入返回的信息:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// Status 1 means accepted. The applied flag is saved as 1, other screens
					// receive the entered real name as the new nickname through CHANGE_NICK_NAME,
					// and this screen closes.
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						FuncUtil.saveIsApplyJoinInfo(instance, "1");
						FuncUtil.showToast(instance, "申请提交成功！");
						sendBroadcast(new Intent(ApplicationData.instance.CHANGE_NICK_NAME).putExtra("newNickName", FuncUtil.getTextET(etRealName)));
						finish();
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						// Status 99 is handled as an ended session. After the server's message is
						// shown, login is opened, the home and mine screens are closed if they are
						// alive, both order fetch flags are reset to service, and this screen
						// closes.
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
					} else {
						// Any other status shows the server's info text and leaves the form open
						// for correction.
						FuncUtil.showToast(instance, jsonObject.getString("info"));
					}
				} catch (Exception e) {
					// A reply that is not a JSON object, or that lacks status or info, ends up
					// here. The dialog is already closed and no toast is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "申请加入返回的失败信息:" + t + ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}

	// 接收SkillDetailItemsActivity传来的所选技能
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the selected-items action is handled, matching the single action in the filter.
			if (intent.getAction().equals(ApplicationData.instance.PASS_SELECTED_ITEMS)) {
				tvSkillsSelector.setText(intent.getStringExtra("selectedTypeAndItemsCount"));
				parentSkillTypeID = intent.getIntExtra("parentSkillTypeID", -1);
				selectedItemsContent = intent.getStringExtra("selectedItemsContent");
				LogU.i(TAG, "所选技能:" + parentSkillTypeID + ",小项:" + selectedItemsContent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onDestroy that runs before initView. Unregistering is needed
		// because Android reports a receiver still registered when the activity goes away as
		// leaked.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
}
