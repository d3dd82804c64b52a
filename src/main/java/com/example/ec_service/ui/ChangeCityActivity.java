/*
 * Lets the user pick the city they serve in and shows their current location. On creation it takes
 * the shared LocationClient from the Application object and hands its own location TextView to the
 * Application through mLocationResult. When the network is available, it starts periodic location
 * requests. It then posts the session credential to load the service cities into a grid. Tapping a
 * city posts that city's id, and on status "1" broadcasts the city-changed action and closes.
 * Status "99" on either request goes to login as on other screens. Location requests stop in
 * onStop, and the TextView reference is released in onDestroy.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.ec_service.R;
import com.example.ec_service.adapter.ChangeCityAdapter;
import com.example.ec_service.entity.City;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NetworkUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeCityActivity extends Activity {

	private String TAG = ChangeCityActivity.class.getSimpleName();
	private ChangeCityActivity instance;

	private LinearLayout btBack;
	private TextView tvLocation;
	private GridView gvCitys;
	private ChangeCityAdapter adapter;
	/**
	 * Built by setData in the order the server returns; grid positions index straight into it, and
	 * it stays null until the city request succeeds.
	 */
	private ArrayList<City> myCityList;

	// 百度地图相关，定位并获取地理位置
	private LocationClient mLocationClient;
	/**
	 * The same mode is applied both in initView and in refreshLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		// Any exception from reading the client or from initView is only printed, so the screen
		// stays open with whatever was set up before the failure.
		try {
			// The client belongs to the Application and is shared; this screen configures, starts
			// and stops it but never creates it.
			mLocationClient = ((ApplicationData) getApplication()).mLocationClient;
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		instance = ChangeCityActivity.this;
		// 返回
		btBack = (LinearLayout) findViewById(R.id.ll_change_city_back);

		// 地理位置
		tvLocation = (TextView) findViewById(R.id.tv_city_location);
		((ApplicationData) getApplication()).mLocationResult = tvLocation;
		// 城市列表
		gvCitys = (GridView) findViewById(R.id.gv_city_citys);
		gvCitys.setSelector(new ColorDrawable(Color.TRANSPARENT));// GridView设置选择器透明

		// The position indexes myCityList, which has items only after setData has built the list
		// and the adapter that fills the grid.
		gvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/**
				 * 所在城市：勾选后切换成功：实时退出至上一界面
				 */
				changeCity(myCityList.get(position).getCityID());
			}
		});
		
		
		// Without a network the location client is not started at all, and the label shows a fixed
		// notice instead of a location.
		if (!NetworkUtil.checkNetState(instance)) {
			FuncUtil.showToast(instance, "无网络可用");
			tvLocation.setText("（无网络可用）");
		} else {
			// 百度地图SDK定位服务
			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
			int span = 5000;
			option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			// 设置定位参数
			mLocationClient.setLocOption(option);
			// 启动百度地图SDK定位
			mLocationClient.start();

		}

		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 从网络获取服务城市数据
		setData();
	}
	
	// 主动刷新地理位置的方法
	protected void refreshLocation() {
		if (!NetworkUtil.checkNetState(instance)) {
			FuncUtil.showToast(instance, "无网络可用！");
		} else {
			tvLocation.setText("正在刷新地理位置...");
			// 百度地图SDK定位服务
			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
			int span = 5000;
			option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);// 设置定位参数
			// A running client is stopped first so that start begins a new run with the options
			// just set; a stopped client is simply started.
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			mLocationClient.start();// 启动百度地图SDK定位
		}
	}

	/**
	 * Unlike the price screen, no loading dialog is shown while the city list is requested.
	 */
	private void setData() {
		// 请求参数
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));// 传Session登陆凭证

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/Myinfo/Area", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "城市返回数据:" + t.toString());

						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String loginStatus = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(loginStatus)
									&& loginStatus.equals("1")) {

								// Each successful response replaces the previous list rather than
								// appending to it.
								myCityList = new ArrayList<City>();

								String dataStr = jsonObject.getString("data")
										.toString();
								JSONTokener jsonTokener1 = new JSONTokener(
										dataStr);
								JSONArray jsonArr = (JSONArray) jsonTokener1
										.nextValue();
								// Every element needs integer id and parentid and a string name; a
								// missing or mistyped field throws, the catch only prints, and no
								// adapter is set, so the grid stays empty.
								for (int j = 0; j < jsonArr.length(); j++) {
									City myCity = new City();

									JSONObject dataObj = jsonArr
											.getJSONObject(j);
									// 设置城市ID
									myCity.setCityID(dataObj.getInt("id"));
									// 设置城市的父ID
									myCity.setCityPID(dataObj
											.getInt("parentid"));
									// 设置城市名
									myCity.setCityName(dataObj
											.getString("name"));

									myCityList.add(myCity);
								}
								// The adapter is created once per successful response, after the
								// whole list is built.
								adapter = new ChangeCityAdapter(
										myCityList,
										ChangeCityActivity.this);
								gvCitys.setAdapter(adapter);
							} else if (!FuncUtil.isNullOrEmpty(loginStatus)
									&& loginStatus.equals("99")) {
								String infoStr = jsonObject.getString("info")
										.toString();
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
								FuncUtil.showToast(instance, "获取信息失败！");
							}
						} catch (Exception e) {
							// Parse errors are only printed, so the user sees no message and the
							// grid keeps its previous contents.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "获取开通服务的城市:" + t.toString());
						// The failure toast includes the throwable's text and the library's
						// message string.
						FuncUtil.showToast(
								instance,
								"获取开通服务的城市出错:" + t.toString() + ",strMsg:"
										+ strMsg);
					}

				});
	}
	
	// 切换所在城市的接口
	protected void changeCity(Integer cityID) {
		// 请求参数
		AjaxParams params = new AjaxParams();
		// The id is sent as a decimal string, for example 12 becomes "12".
		params.put("areaid", String.valueOf(cityID));
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));// 传入Session凭证
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/Myinfo/SelCity", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "切换城市返回数据:" + t.toString());

						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String loginStatus = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(loginStatus)
									&& loginStatus.equals("1")) {
								FuncUtil.showToast(instance, "切换城市成功！");
								// 发一个广播，通知所在城市已切换
								Intent intent = new Intent(ApplicationData.instance.CHANGE_CITY);
								sendBroadcast(intent);
								finish();
							} else if (!FuncUtil.isNullOrEmpty(loginStatus)
									&& loginStatus.equals("99")) {
								String infoStr = jsonObject.getString("info")
										.toString();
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
								FuncUtil.showToast(instance, "切换城市失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "获取开通服务的城市:" + t.toString());
						// Same message as for the city list request, although this request changes
						// the city.
						FuncUtil.showToast(
								instance,
								"获取开通服务的城市出错:" + t.toString() + ",strMsg:"
										+ strMsg);
					}

				});
	}

	/**
	 * Stopping here pauses location requests whenever this screen leaves view; in this class, only
	 * initView and refreshLocation start them again.
	 */
	@Override
	protected void onStop() {
		// 退出时停止定位服务
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points to this screen's TextView, so a view
		// registered later by another instance stays in place.
		super.onDestroy();
		// 不再让Application持有本界面的地理位置控件
		if (((ApplicationData) getApplication()).mLocationResult == tvLocation) {
			((ApplicationData) getApplication()).mLocationResult = null;
		}
	}

	
}
