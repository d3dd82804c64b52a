/*
 * Shows the list of new-order text notices fetched from the server. initView creates the loading
 * dialog, registers a receiver for the refresh-news action, wires the back button and then calls
 * setData. setData posts the session id; on status "1" it turns the returned data array into News
 * items and puts them in a fresh NewsAdapter. The same fetch runs again when a new intent reaches
 * the activity or the refresh broadcast arrives. The receiver is unregistered in onDestroy.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.NewsAdapter;
import com.example.ec_service.entity.News;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** 
 * 新订单文字通知界面
 */
public class NewsActivity extends Activity {

	private String TAG="NewsActivity";
	private LinearLayout btBack;
	private ListView lvNews;
	/**
	 * Holds this activity so the anonymous callbacks can pass it as the Context, since inside them
	 * "this" is the callback object.
	 */
	private NewsActivity instance;
	private NewsAdapter adapter;//普通适配器
	private MyReceiver myReceiver;//自定义的广播接收器的引用
	/**
	 * Shared by every fetch; the isShowing checks stop a repeated fetch from showing it twice or
	 * dismissing it when it is hidden.
	 */
	private LoadingDialog dialog;//加载条   拼命加载中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initView();
	}
	
	private void initView() {
		// Must be set first, because LoadingDialog and setData both use it.
		instance = this;
		
		dialog = new LoadingDialog(instance);
		dialog.setText("拼命加载中...");
		
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.REFRESH_NEWS_LIST);
		// Paired with unregisterReceiver in onDestroy; the receiver stays registered for the whole
		// life of the activity.
		registerReceiver(myReceiver, filter);
		
		btBack = (LinearLayout) findViewById(R.id.ll_news_back);
		lvNews = (ListView) findViewById(R.id.lv_news);
		// A transparent selector hides the press highlight on list rows.
		lvNews.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs last, because the success callback sets the adapter on lvNews, which must already
		// be bound.
		setData();
	}
	
	/**
	 * Each call builds a new list and a new adapter, so a refresh replaces the rows shown and does
	 * not append to them.
	 */
	private void setData() {
		LogU.i(TAG, "消息列表获取数据");
		AjaxParams params=new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh=new FinalHttp();
		fh.post("http://service.example/Home/Orders/orderNotice", params, new AjaxCallBack<Object>() {
			public void onStart() {
				super.onStart();
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			};
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "消息:" + t.toString());
				JSONTokener jsonTokener=new JSONTokener(t.toString());
				try {
					// If the response is not a JSON object, the cast throws, and the catch below
					// shows the failure toast.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String loginStatus = jsonObject.getString("status");
					if(!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("1")){
						//返回的json对象是对的
						ArrayList<News> myNewsList=new ArrayList<News>();
						String dataStr=jsonObject.getString("data").toString();
						JSONTokener jsonTokener1=new JSONTokener(dataStr);
						// "data" is read as a string and parsed again as an array; an empty array
						// gives an empty list.
						JSONArray jsonArr=(JSONArray) jsonTokener1.nextValue();
						//转json对象为News对象，放到集合中
						for (int j = 0; j < jsonArr.length(); j++) {
							News myNews=new News();
							JSONObject dataObj=jsonArr.getJSONObject(j);
							// If any of these keys is missing, a JSONException ends the loop, so
							// the old adapter stays and no partial list is shown. Note that
							// "fromid" is stored as the news type.
							myNews.setNewsID(dataObj.getInt("id"));
							myNews.setNewsTitle(dataObj.getString("title"));
							myNews.setNewsType(dataObj.getString("fromid"));
							myNews.setNewsContent(dataObj.getString("content"));
							myNews.setNewsDate(dataObj.getString("noticetime"));
							myNewsList.add(myNews);
						}
						adapter = new NewsAdapter(myNewsList,instance);
						lvNews.setAdapter(adapter);
					}else if (!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("99")) {
						// Status "99" sends the user to LoginActivity and closes the Mine and Home
						// screens if they are open. Missing "info" falls into the catch.
						String infoStr=jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (MineActivity.instance != null) {
							MineActivity.instance.finish();
						}
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag="service";
						ApplicationData.getDataFinishedOrdersFlag="service";
						finish();
					} else {
						FuncUtil.showToast(instance, "获取信息失败！");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "获取信息失败！");
				}
			};
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Logs and shows the exception text together with the library's message.
				LogU.i(TAG, "已接订单:" + t.toString());
				FuncUtil.showToast(instance, "拿到的已接订单数据为:" + t.toString()+",strMsg:" + strMsg);
			};
		});
		
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only called when this activity is reused for a new intent; it refetches so the list is
		// current.
		LogU.i(TAG, "onNewIntent方法中");
		try {
			//重新获取数据
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁广播接收器对象
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
	
	/**
	 * 自定义广播接收器的内部类
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only this action, so every delivered broadcast normally passes
			// this check and starts a refetch.
			if(action.equals(ApplicationData.instance.REFRESH_NEWS_LIST)){
				//重新获取消息列表
				setData();
			}
		}
	}
}
