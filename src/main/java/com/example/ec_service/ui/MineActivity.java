/*
 * Shows the signed-in service worker's profile screen: name, avatar, totals, door-to-door fee,
 * masked payout account, average rating and first skill. initView binds views, builds the logout
 * popup, registers a receiver and calls setData, which posts the session ID and fills the views
 * from the JSON reply. A change broadcast, handled by MyReceiver, calls setData again. The stored
 * isapplyjoin flag, refreshed from each reply, decides whether the apply-to-join link is shown.
 * The logout popup opens a confirm dialog, and the contact row opens a call dialog whose buttons
 * route back into onClick.
 */
package com.example.ec_service.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.guide.BasicActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineActivity extends BasicActivity implements View.OnClickListener {
	private String TAG = "MineActivity";
	private TextView tvName;
	private TextView tvReachMoney;
	private TextView tvSkillType;
	private TextView tvAccountNum;
	private TextView tvTotalMoney;
	private TextView tvMonthOrderNum;
	private TextView tvCompleteInfo;
	private TextView tvApplyJoin;
	private TextView tvReadMore;
	
	private RelativeLayout rlAccount;
	private RelativeLayout rlReachMoney;
	private RelativeLayout rlMySkill;
	private RelativeLayout rlConnect;
	private LinearLayout btBack;
	private LinearLayout btLogout;
	private RoundImageView ivHeader;
	private RatingBar rbSerNum;
	/**
	 * Last parsed rating, kept only so the value from the reply can be pushed into rbSerNum.
	 */
	private float serAverage = 0;
	private int screenWidth;
	private LayoutInflater inflater;
	private View layout;
	private MyReceiver myReceiver;
	private PopupWindow pop;
	private TextView tvLogout;
	private Dialog dialog;
	private Button btSureLogout;
	private Button btCancelLogout;
	private Button btCall;
	private Button btCancel;
	private Dialog callPhoneDialog;
	/**
	 * Filled from the reply's username field and passed to AccountActivity; it stays null until a
	 * successful fetch has run.
	 */
	private String userAccountName;
	private String skillStr;
	/**
	 * Number of skills after the first one; see the worked example in setData.
	 */
	private int itemsNum;
	/**
	 * Set in initView and used as the Context for toasts, intents, dialogs and Picasso.
	 */
	public static MineActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initView();
	}
	
	private void initView() {
		instance = this;
		initPop();
		//注册接收信息更改广播
		myReceiver =new MyReceiver();
		// The filter only lists the four change actions, so the receiver never sees any other
		// broadcast; onDestroy unregisters it.
		IntentFilter filter =new IntentFilter();
		filter.addAction(ApplicationData.instance.CHANGE_NICK_NAME);
		filter.addAction(ApplicationData.instance.CHANGE_PHONE_NUM);
		filter.addAction(ApplicationData.instance.CHANGE_HEADER);
		filter.addAction(ApplicationData.instance.CHANGE_CITY);
		registerReceiver(myReceiver, filter);
		
		tvName = (TextView) findViewById(R.id.tv_mine_name);
		tvReachMoney = (TextView) findViewById(R.id.tv_mine_city);
		tvSkillType = (TextView) findViewById(R.id.tv_mine_skillType);
		tvAccountNum = (TextView) findViewById(R.id.tv_mine_accountNum);
		tvTotalMoney = (TextView) findViewById(R.id.tv_mine_totalMoney);
		tvMonthOrderNum = (TextView) findViewById(R.id.tv_mine_monthOrderNum);
		
		tvCompleteInfo = (TextView) findViewById(R.id.tv_mine_complete_info); 
		tvApplyJoin = (TextView) findViewById(R.id.tv_mine_apply_join); 
		tvReadMore = (TextView) findViewById(R.id.tv_mine_readMore); 
		
		rlAccount = (RelativeLayout) findViewById(R.id.rl_mine_account);
		rlReachMoney = (RelativeLayout) findViewById(R.id.rl_mine_city);
		rlMySkill = (RelativeLayout) findViewById(R.id.rl_mine_myskill);
		rlConnect = (RelativeLayout) findViewById(R.id.rl_mine_connect);
		btBack = (LinearLayout) findViewById(R.id.ll_mine_back);
		btLogout = (LinearLayout) findViewById(R.id.ll_mine_pop_logout);
		ivHeader = (RoundImageView) findViewById(R.id.iv_mine_header);
		
		rbSerNum = (RatingBar) findViewById(R.id.rb_mine_ratebar);
		// With this step the bar snaps a value such as 4.3 to the nearest half star, 4.5.
		rbSerNum.setStepSize((float) 0.5);		//设置最小滑动值为0.5
		
		tvCompleteInfo.setOnClickListener(this);
		tvApplyJoin.setOnClickListener(this);
		rlAccount.setOnClickListener(this);
		rlReachMoney.setOnClickListener(this);
		rlMySkill.setOnClickListener(this);
		rlConnect.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btLogout.setOnClickListener(this);
		tvReadMore.setOnClickListener(this);
		// If reading the stored flag throws, the catch also skips setData, so the screen keeps its
		// layout defaults and no request is made.
		try {
			if(FuncUtil.getIsApplyJoin(instance).equals("1")){
				LogU.i(TAG, "字段隐藏");
				tvApplyJoin.setVisibility(View.GONE);
			}else{
				LogU.i(TAG, "字段显示");
				tvApplyJoin.setVisibility(View.VISIBLE);
				setGuideResId(R.drawable.guid_apply_join02, 2);
			}
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs at start-up and after each change broadcast, so the views always show the latest server
	 * values; the request is async and every view update happens in onSuccess.
	 */
	private void setData() {
		LogU.i(TAG, "setData()方法中");
		if(FuncUtil.getIsApplyJoin(instance).equals("1")){
			LogU.i(TAG, "字段隐藏");
			tvApplyJoin.setVisibility(View.GONE);
		}else{
			LogU.i(TAG, "字段显示");
			tvApplyJoin.setVisibility(View.VISIBLE);
			setGuideResId(R.drawable.guid_apply_join02, 2);
		}
		AjaxParams params = new AjaxParams();
	    params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
	    LogU.i(TAG,"获取个人信息的方法中sessionid");
	    FinalHttp fh = new FinalHttp();
	    fh.post("http://service.example/Home/Myinfo/MemberInfo", params, new AjaxCallBack<Object>() {
	    	//直接在onSuccess方法中更新UI数据
	    	@Override
    		public void onSuccess(Object t) {
	    		super.onSuccess(t);
	    		LogU.i(TAG, "返回成功信息t:" + t.toString());
	    		JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					// A reply that is not a JSON object, or lacks status, throws here and ends in
					// the error toast below.
					JSONObject  jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// Status "1" carries data; "99" sends the user back to login; any other value
					// only shows a toast.
					if(!FuncUtil.isNullOrEmpty(res) && res.equals("1")){
						JSONObject  jsonDataObj = jsonObject.getJSONObject("data");
						tvName.setText(jsonDataObj.getString("realname"));
						// Saved before reInitViewContent runs, so the apply link's visibility
						// follows this reply rather than the older stored value.
						FuncUtil.saveIsApplyJoinInfo(instance, jsonDataObj.getString("isapplyjoin"));
						LogU.i(TAG, "信息界面是否已加入1:" + FuncUtil.getIsApplyJoin(instance));
						LogU.i(TAG, "信息界面是否已加入2:" + jsonDataObj.getString("isapplyjoin"));
						Picasso.with(instance).load("http://service.example/" + jsonDataObj.getString("avatar")).into(ivHeader);
						// Both an empty total and "0" show as "0"; any other string is shown as
						// sent.
						if(!FuncUtil.isNullOrEmpty(jsonDataObj.getString("total")) && !jsonDataObj.getString("total").equals("0")){
							tvTotalMoney.setText(jsonDataObj.getString("total"));	
						}else {
							tvTotalMoney.setText("0");
						}
						
						LogU.i(TAG, "xxxxxxxxx 上门费为>>:" + jsonDataObj.getString("smprice"));
						// If the fee is empty or "0" the view keeps its previous text rather than
						// being cleared.
						if(FuncUtil.isNotNullNoTrim(jsonDataObj.getString("smprice")) && !jsonDataObj.getString("smprice").equals("0")){
							tvReachMoney.setText(jsonDataObj.getString("smprice") + "元");	
						}
						tvMonthOrderNum.setText(jsonDataObj.getString("tradeNum"));
						
						String aliAccountStr = jsonDataObj.getString("alipayacount");
						// Accounts longer than six characters and those of six or fewer go through
						// two different FuncUtil maskers; an empty account leaves the view
						// unchanged.
						if(FuncUtil.isNotNullNoTrim(aliAccountStr) && (aliAccountStr.length() > 6)){
							LogU.i(TAG, "xxxxxxxxx 阿里帐号>6:" + aliAccountStr);
							String encryptedAccountStr = FuncUtil.encryptAliNum(aliAccountStr);
							LogU.i(TAG, "xxxxxxxxx 阿里帐号加密显示后:" + encryptedAccountStr);
							tvAccountNum.setText(encryptedAccountStr);		
						}else if(FuncUtil.isNotNullNoTrim(aliAccountStr) && (aliAccountStr.length() <= 6)){
							LogU.i(TAG, "xxxxxxxxx 阿里帐号<=6:" + aliAccountStr);
							tvAccountNum.setText(FuncUtil.encryptAliNumLessThan6(aliAccountStr));															
						}else{
							LogU.i(TAG, "xxxxxxxxx 阿里帐号为null");
						}
						
						
						LogU.i(TAG, "星星数为:" + jsonDataObj.getString("avaerage"));
						// An empty average resets the bar to zero; a non-numeric one makes
						// parseFloat throw, which lands in the catch and shows the error toast.
						if(FuncUtil.isNotNullNoTrim(jsonDataObj.getString("avaerage"))){
							serAverage = Float.parseFloat(jsonDataObj.getString("avaerage"));
							rbSerNum.setRating(serAverage);					
						}else{
							rbSerNum.setRating(0);	
						}
						userAccountName =  jsonDataObj.getString("username");
						
						// The skill field is itself a JSON array in string form. With three
						// entries, the first one's name is shown and itemsNum becomes 2; an empty
						// array makes getJSONObject(0) throw and falls into the catch.
						String skillType = jsonDataObj.getString("skill");
						if(FuncUtil.isNotNullNoTrim(skillType)){
							JSONTokener jsonTokener1 = new JSONTokener(skillType);
							JSONArray skillArr = (JSONArray) jsonTokener1.nextValue();
							itemsNum = skillArr.length() - 1;
							JSONObject skillObj = skillArr.getJSONObject(0);
							skillStr = skillObj.getString("name");
							tvSkillType.setText(skillStr);
						}
						// Runs last, after the flag has been saved above.
						reInitViewContent();
					}else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){

						// Shows the server's info text, opens LoginActivity, closes HomeActivity
						// and this screen, and resets both order-fetch flags to "service", as the
						// logout button does.
						String infoStr = jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						HomeActivity.instance.finish();
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
						finish();
					}else{
						FuncUtil.showToast(instance, "获取信息异常！");						
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "获取信息异常！");
				}
    		}
	    	
	    	@Override
	    	public void onFailure(Throwable t, int errorNo, String strMsg) {
	    		super.onFailure(t, errorNo, strMsg);
	    		LogU.i(TAG, "返回失败信息t:" + t.toString());
	    	}
		});
	}
	
	//信息异步加载完成后适当重新初始化组件
	protected void reInitViewContent() {
		// Same check as in initView and setData, run again now that the flag may have changed.
		if(FuncUtil.getIsApplyJoin(instance).equals("1")){
			LogU.i(TAG, "字段隐藏");
			tvApplyJoin.setVisibility(View.GONE);
		}else{
			LogU.i(TAG, "字段显示");
			tvApplyJoin.setVisibility(View.VISIBLE);
			setGuideResId(R.drawable.guid_apply_join02, 2);
		}
		
	}

	/**
	 * Must run before the logout row is clicked, since onClick only shows pop when it is non-null.
	 */
	private void initPop() {
		//获取屏幕宽度
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_logout_layout, null);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// One quarter of the screen width, so on a 1080-pixel-wide screen the popup is 270 pixels
		// wide.
		pop = new PopupWindow(layout, screenWidth * 1 / 4,
		WindowManager.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background for outside touches to dismiss it, so an empty
		// BitmapDrawable is set.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		tvLogout = (TextView) layout.findViewById(R.id.tv_pop_logout);
		tvLogout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			pop.dismiss();
			showMyDialog();
			}
		});
	}
	
	/**
	 * A new dialog is built on every call and stored in the dialog field, which
	 * dismissLogoutDialog then clears.
	 */
	private void showMyDialog() {
	dialog = new Dialog(instance);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.pop_logout_dialog);
	initLogoutDialogView(dialog);
	Window dialogWindow = dialog.getWindow();
	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	dialogWindow.setGravity(Gravity.CENTER);
	lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	dialogWindow.setAttributes(lp);
	dialog.show();
	}
	
	/**
	 * Dismissing here keeps the logout dialog from outliving the visible activity.
	 */
	@Override
    protected void onPause() {
        super.onPause();		
        dismissLogoutDialog();
    }
	
	private void dismissLogoutDialog() {
        if(dialog != null){
        dialog.dismiss();
        dialog = null;
        }
    }
	
	/**
	 * The listeners are anonymous rather than this, so these buttons never reach the switch in
	 * onClick.
	 */
	private void initLogoutDialogView(Dialog dialog) {
	btSureLogout = (Button) dialog.findViewById(R.id.bt_pop_logout_dialog_sureLogout);
	btCancelLogout = (Button) dialog.findViewById(R.id.bt_pop_logout_dialog_cancelLogout);
	btSureLogout.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the saved user info with nulls, closes HomeActivity only when it is still
			// alive, resets the order-fetch flags and finishes this screen.
			startActivity(new Intent(instance,LoginActivity.class));
			FuncUtil.saveUserInfo(instance, null, null, null, null);
			if(HomeActivity.instance != null){
				LogU.i(TAG, "HomeActivity界面结束");
				HomeActivity.instance.finish();
			}
			ApplicationData.getDataNewOrdersFlag = "service";
			ApplicationData.getDataFinishedOrdersFlag = "service";
			finish();
			}
		});
	btCancelLogout.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The guard makes a second tap harmless once the dialog is already gone.
			if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			}
			}
		});
	}
	
	/**
	 * Handles both the screen's own views and the two call-dialog buttons, which initDialogView
	 * wires to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_mine_back:
			finish();
			break;
		case R.id.ll_mine_pop_logout:
			LogU.i(TAG, "注销按钮");
			// A tap while the popup is already open does nothing beyond the log line.
			if(pop != null && !pop.isShowing()){
				pop.showAsDropDown(btLogout);
				pop.setFocusable(true);
			}else{
				LogU.i(TAG, "pop为空");
			}
			break;
		case R.id.tv_mine_readMore:
			startActivity(new Intent(instance, CheckPointsActivity.class));
			break;
		case R.id.tv_mine_apply_join:
			startActivity(new Intent(instance, ApplyJoinActivity.class));
			break;
		case R.id.tv_mine_complete_info:
			startActivity(new Intent(instance, MyInfoActivity.class));
			break;
		case R.id.rl_mine_account:
			Intent iAccount = new Intent(instance, AccountActivity.class);
			iAccount.putExtra("userName", userAccountName);
			startActivity(iAccount);
			break;
		case R.id.rl_mine_city:
			startActivity(new Intent(instance, SetReachMoneyActivity.class));
			break;
		case R.id.rl_mine_myskill:
			LogU.i(TAG, "-----请求到的技能字符串为:" + skillStr + "   " + itemsNum + "个小项");
			Intent iMySkill = new Intent(instance, MySkillActivity.class);
			// Sends the first skill's name and the remaining count, for example "name   2个小项";
			// before a successful fetch this reads "null   0个小项".
			iMySkill.putExtra("skilslName", skillStr + "   " + itemsNum + "个小项");
			startActivity(iMySkill);
			break;
		case R.id.rl_mine_connect:
			showCallPhoneDialog();
			break;
		// These two cases can only fire after showCallPhoneDialog has wired the buttons.
		case R.id.bt_pop_cs_dialog_cancel:
			if(callPhoneDialog != null && callPhoneDialog.isShowing()){
				callPhoneDialog.dismiss();
			}
			break;
		case R.id.bt_pop_cs_dialog_call:
			 //拨打客服电话
	         Intent phoneIntent = new Intent(Intent.ACTION_CALL,
	         Uri.parse("tel:4000000000"));
	         // ACTION_CALL places the call at once instead of opening the dialer, which needs the
	         // call-phone permission.
	         startActivity(phoneIntent);
	         //销毁Dialog
	     	if(callPhoneDialog != null && callPhoneDialog.isShowing()){
				callPhoneDialog.dismiss();
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * A fresh dialog is created on each tap, replacing the previous reference; onDestroy dismisses
	 * whichever one is still showing.
	 */
	private void showCallPhoneDialog() {
		callPhoneDialog = new Dialog(instance);
		callPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callPhoneDialog.setContentView(R.layout.pop_call_phone_dialog);
		initDialogView(callPhoneDialog);
		Window dialogWindow = callPhoneDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		callPhoneDialog.show();
	}	
	
	private void initDialogView(Dialog dialog) {
		btCall = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		
		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}

	//接收基本信息更改广播
	private class MyReceiver extends BroadcastReceiver{
		/**
		 * Any of the four actions triggers a full refetch; none of the intent's extras are read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ApplicationData.instance.CHANGE_PHONE_NUM) || intent.getAction().equals(ApplicationData.instance.CHANGE_NICK_NAME)
					|| intent.getAction().equals(ApplicationData.instance.CHANGE_CITY) || intent.getAction().equals(ApplicationData.instance.CHANGE_HEADER)){
				setData();
			}
		}
	}
	
	/**
	 * Releases the receiver registered in initView and closes an open call dialog so no window
	 * outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myReceiver !=null){
			unregisterReceiver(myReceiver);
		}
		if(callPhoneDialog != null && callPhoneDialog.isShowing()){
			callPhoneDialog.dismiss();
		}
	}
}
