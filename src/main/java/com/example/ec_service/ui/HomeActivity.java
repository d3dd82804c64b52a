/*
 * Hosts the home screen: a three-page pager of new, accepted and finished orders, a tab row that
 * recolours the selected label, and an underline bar that follows the swipe, plus buttons to the
 * profile and news screens. onCreate builds the tab labels, pager, bar width and data hookup in
 * that order. setData registers a receiver whose count broadcasts put numbers on badges over the
 * news button and new-order tab. Notification taps arrive through onNewIntent, which asks for a
 * list refresh and jumps to the page named by the intent's type.
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.R;
import com.example.ec_service.adapter.MyFragmentPagerAdapter;
import com.example.ec_service.guide.BasicActivity;
import com.example.ec_service.service.DotTimerService;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 */
public class HomeActivity extends BasicActivity {
	private String TAG = "HomeActivity";
	private Button btNews;
	private Button btMine;
	private TextView newOrderView, gotOrderView, finishedOrderView;
	/**
	 * Set in InitTextView; setData, the click handlers and the resume and pause callbacks all use
	 * it as the Context, so it must be assigned before any of them run.
	 */
	public static HomeActivity instance;
	
	private Button btSure;
	private Button btCancel;
	private Button btBackRun;
	
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Tab页面列表
	
	private TextView barText;//动画图片
	/**
	 * Index of the selected page, updated in onPageSelected; it starts at 0, matching the first
	 * page shown, and onPageScrolled compares it with the scroll position to place the bar.
	 */
	private int currIndex ;//当前页卡编号
	
	private MyReceiver myReceiver;
	/**
	 * Static, so they refer to the badges built by the latest InitTextView; MyReceiver shows them
	 * and hideBadgeView hides the new-order one.
	 */
	private static BadgeView bvNews;
	private static BadgeView bvNewOrder;
	
	private HashMap<String, Integer> numMap = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// Order matters: InitTextView sets instance, which setData needs, and InitViewPager must
		// create mPager before onNewIntent can use it. Any exception skips the remaining steps and
		// is only printed, e.g. a failure in InitViewPager leaves the receiver unregistered.
		try {
			
		InitTextView();
		InitViewPager();
		InitTextBar();
		setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 接收通知，并且是点击了通知栏时调用的方法
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		
		LogU.i(TAG, "HomeActivity的onNewIntent方法中");
		LogU.i("MyReceiver", "HomeActivity的onNewIntent方法中");
		// Sent before the type check, so every notification tap requests the got-orders refresh
		// whichever page is then chosen.
		sendBroadcast(new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST));
		String typeStr = intent.getStringExtra("type");
		LogU.i("MyReceiver", "___77__HomeActivity的onNewIntent方法中" + typeStr);
		// Type "newOrder" opens page 0, "receivedOrder" page 1 and "completeOrder" page 2; a
		// missing or unmatched type falls to page 0.
		if (FuncUtil.isNotNullNoTrim(typeStr) && typeStr.equals("newOrder")) {
			LogU.i("MyReceiver", "___77__0");
			mPager.setCurrentItem(0);
			
		} else if(FuncUtil.isNotNullNoTrim(typeStr) && typeStr.equals("receivedOrder")) {
			LogU.i("MyReceiver", "___77__1");
			mPager.setCurrentItem(1);
			
		}else if(FuncUtil.isNotNullNoTrim(typeStr) && typeStr.equals("completeOrder")) {
			LogU.i("MyReceiver", "___77__2");
			mPager.setCurrentItem(2);
			
		}else {
			LogU.i("MyReceiver", "___77__3");
			mPager.setCurrentItem(0);
			
		}
	}
	
	private void setData() {
		LogU.i(TAG, "___加入状态:__"+FuncUtil.getIsApplyJoin(instance));
		LogU.i(TAG, "___用户id__"+FuncUtil.getUserID(instance));
		//注册广播接收器
		myReceiver = new MyReceiver();
		// The receiver is registered whether or not the apply-join check passes, so badges can
		// still update; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.NEW_ORDERS_COUNT);// 定义接收的广播类型
		filter.addAction(ApplicationData.instance.UNREAD_NEWS_COUNT);
		registerReceiver(myReceiver, filter);
		
		//获取申请加入状态,检查是否可以进入
		if (!FuncUtil.getIsApplyJoin(instance).equals("1")) {
			FuncUtil.showToast(instance, "还未完成申请加入");
			setGuideResId(R.drawable.guid_apply_join01, 1);
		}else {
			
			/////////////////////加入定时查询顶部的消息栏////////////////////
			 startService(new Intent(instance,DotTimerService.class));//开启顶部消息栏定时服务
			
		}
		
		
	}
	
	/**
	 * 初始化头标
	 */
	public void InitTextView() {
		
		instance = this;
		
		btMine = (Button) findViewById(R.id.bt_home_mine);
		btNews = (Button) findViewById(R.id.bt_home_news);
		newOrderView = (TextView) findViewById(R.id.tv_home_new_order);
		gotOrderView = (TextView) findViewById(R.id.tv_home_got_order);
		finishedOrderView = (TextView) findViewById(R.id.tv_home_finished_order);
		
		// Badges are anchored to the news button and the new-order tab; MyReceiver sets their
		// numbers.
		bvNews = new BadgeView(instance, btNews);
		bvNewOrder = new BadgeView(instance, newOrderView);
		
		newOrderView.setOnClickListener(new txListener(0));
		gotOrderView.setOnClickListener(new txListener(1));
		finishedOrderView.setOnClickListener(new txListener(2));
		// These starting colours mark page 0 as selected; onPageSelected applies the same
		// highlight and dim values for the other pages.
		newOrderView.setTextColor(0xff330066);
		gotOrderView.setTextColor(0xffbcbcbc);
		finishedOrderView.setTextColor(0xffbcbcbc);
		
		addListeners();
	}
	
	private void addListeners() {
		
		btMine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 个人信息界面
				startActivity(new Intent(instance, MineActivity.class));
			}
		});
		
		//行情新闻
		btNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//设置未读消息读取完之后隐藏红点
				if (bvNews != null && bvNews.isShown()) {
					bvNews.hide();
				}
				
				startActivity(new Intent(instance, NewsActivity.class));
			}
		});
		
		
	}
	
	/**
	 * 初始化动画
	 */
	public void InitTextBar() {
			barText = (TextView) super.findViewById(R.id.tv_home_cursor);
			Display currDisplay = getWindow().getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			currDisplay.getMetrics(dm);
			int displayWidth = dm.widthPixels;
			// Each of the three tabs gets a third of the screen width, e.g. 1080 px gives a 360 px
			// bar; onPageScrolled moves it in multiples of its own width.
			int tabLineLength = displayWidth / 3;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			lp.width = tabLineLength;

			barText.setLayoutParams(lp);
		}
	
	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_home_activity);
		fragmentList = new ArrayList<Fragment>();

		Fragment newOrderFragment = new NewOrderFragment();
		Fragment gotOrderFragment = new GotOrderFragment();
		Fragment finishedOrderFragment = new FinishedOrderFragment();
		
		fragmentList.add(newOrderFragment);
		fragmentList.add(gotOrderFragment);
		fragmentList.add(finishedOrderFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// The order of fragmentList fixes the indices used by txListener, onNewIntent and
		// onPageSelected: 0 new, 1 accepted, 2 finished.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	/**
	 * 头标点击监听
	 */
	public class txListener implements View.OnClickListener {
		/**
		 * Tab index 0 to 2, given by InitTextView.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Only changes the page; the colour change and bar movement come from the page change
			// listener.
			mPager.setCurrentItem(index);
		}
	};
	
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// Swiping from the current page toward the next: with currIndex 0, width 360 and
			// offset 0.5 the bar's left margin becomes 0 + 180 = 180.
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * positionOffset);
			} else {
				// Dragging toward a lower page, or a tap that skips a page: ViewPager reports the
				// left-hand page position with offset positionOffset toward the next. From tab 2 to
				// tab 1 at offset 0.25 with width 360, the margin is 360 + 0.25 × 360 = 450.
				ll.leftMargin = (int) (position * barText.getWidth() + positionOffset
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		public void onPageSelected(int position) {
			currIndex = position;
			// The switch runs on position plus one, so cases 1 to 3 stand for pages 0 to 2; the
			// chosen tab gets the highlight colour and the others the dim one.
			switch (currIndex + 1) {
			case 1:
				
				newOrderView.setTextColor(0xff330066);
				gotOrderView.setTextColor(0xffbcbcbc);
				finishedOrderView.setTextColor(0xffbcbcbc);
				break;
			case 2:
				newOrderView.setTextColor(0xffbcbcbc);
				gotOrderView.setTextColor(0xff330066);
				finishedOrderView.setTextColor(0xffbcbcbc);
				break;
			case 3:
				newOrderView.setTextColor(0xffbcbcbc);
				gotOrderView.setTextColor(0xffbcbcbc);
				finishedOrderView.setTextColor(0xff330066);
				break;
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
	    // The default home-screen activity is resolved before the switch, for every key.
	    Intent selector = new Intent(Intent.ACTION_MAIN);
	    selector.addCategory(Intent.CATEGORY_HOME);

	    PackageManager pm = getPackageManager();
	    ResolveInfo home = pm.resolveActivity(selector, 0);
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_HOME: //按键为HOME键时
	            // moveTaskToBack(true) sends the whole task to the background without destroying
	            // it.
	            moveTaskToBack(true);
	            result = true;
	            break;
	        case KeyEvent.KEYCODE_BACK: //按键为返回键时
	        	// Back does not finish this activity: it launches the resolved home activity, so
	        	// the app goes to the background while this screen stays in place.
	        	ActivityInfo ai = home.activityInfo;
	            Intent startIntent = new Intent(Intent.ACTION_MAIN);
	            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
	            startActivitySafely(startIntent);
	            result = true;
	            break;
	        default:
	            result = super.onKeyDown(keyCode, event) ;
	    }
	    return result;
	}
	
	
	private void startActivitySafely(Intent startIntent) {
		// The flag is added before launching; any launch failure is swallowed, so onKeyDown still
		// reports the key as handled.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
            startActivity(startIntent);
        } catch (Exception e) {
        }
	}
	
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions are handled the same way, since either broadcast may carry either
			// count.
			if (intent.getAction().equals(ApplicationData.instance.NEW_ORDERS_COUNT) || intent.getAction().equals(ApplicationData.instance.UNREAD_NEWS_COUNT)) {

				String unreadNewsCount = intent.getStringExtra("unreadNewsCount");
				String newOrdersCount = intent.getStringExtra("newOrdersCount");
				
				LogU.i(TAG, "广播中收到的未读消息个数为:"+unreadNewsCount+",新订单为:"+newOrdersCount);
				
				// Each count is handled on its own, so a broadcast with only one extra updates
				// only that badge, and a "0" count leaves the badge as it was instead of hiding
				// it. Parsing and reformatting normalise the text, e.g. "05" shows as 5.
				if(newOrdersCount != null && FuncUtil.isNotNull(newOrdersCount) && !newOrdersCount.equals("0")) {
					int newOrdersNum = Integer.parseInt(newOrdersCount);
					bvNewOrder.setText(String.valueOf(newOrdersNum));
					bvNewOrder.show();
				}
				
				//当未读消息不为空且不等于0时
				if(unreadNewsCount != null && FuncUtil.isNotNull(unreadNewsCount) && !unreadNewsCount.equals("0")) {
					int newNum = Integer.parseInt(unreadNewsCount);
					bvNews.setText(String.valueOf(newNum));
					bvNews.show();
				}
				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myReceiver stays null if onCreate failed before setData, and then there is nothing to
		// unregister.
		if(myReceiver!= null) {
			unregisterReceiver(myReceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The push library is told of each resume and pause, using the static instance as its
		// Context.
		JPushInterface.onResume(instance);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(instance);
	}
	
	/**
	 * 隐藏红点
	 */
	void hideBadgeView (){
		// Only the new-order badge is hidden here, and only if it is currently shown; the news
		// badge is hidden by its button's click handler.
		LogU.i(TAG, "隐藏红点");
		if (bvNewOrder != null && bvNewOrder.isShown()) {
			bvNewOrder.hide();
		}
	}
	
}
