/*
 * Application subclass that, when the process starts, sets up push messaging, a location client
 * and a shared image loader, and lazily opens one shared order database. Each GPS or network fix
 * that reaches MyLocationListener overwrites the static lat and lng, is shown through logMsg, and
 * then triggers sendDotToService, which reports that pair with the session id over HTTP. The
 * static instance set in onCreate lets static code reach the application context. getDaoMaster,
 * getDaoSession and getSQLDatabase share the static daoMaster, so all callers use one database
 * handle.
 */
package com.example.ec_service.utils;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.ec_service.R;
import com.example.ec_service.dao.DaoMaster;
import com.example.ec_service.dao.DaoSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ApplicationData extends Application {
	/**
	 * Last known longitude and latitude. Both stay 0.0 until the first GPS or network fix, and
	 * they keep their old values when a later fix is of another type.
	 */
	public static double lng;
	public static double lat;
	/**
	 * Set in onCreate, so it is null until the application object has been created.
	 */
	public static ApplicationData instance;
	private String TAG = "ApplicationData";
	public final String PASS_SELECTED_ITEMS = "PASS_SELECTED_ITEMS";
	public final String PASS_PHONENUM_AND_PWD = "PASS_PHONENUM_AND_PWD";
	public final String REFRESH_GOT_ORDERS_LIST = "REFRESH_GOT_ORDERS_LIST";
	public static String getDataNewOrdersFlag = "service";// 获取新订单的标记
	public static String getDataFinishedOrdersFlag = "service";// 获取完成订单的标记
	public final String REFRESH_FINISHED_ORDERS_LIST = "REFRESH_FINISHED_ORDERS_LIST";
	public final String CHANGE_PHONE_NUM = "CHANGE_PHONE_NUM";
	public final String CHANGE_NICK_NAME = "CHANGE_NICK_NAME";
	public final String CHANGE_HEADER = "CHANGE_HEADER";
	public final String CHANGE_CITY = "CHANGE_CITY";
	public final String NEW_ORDERS_COUNT = "NEW_ORDERS_COUNT";
	public final String UNREAD_NEWS_COUNT = "UNREAD_NEWS_COUNT";

	public final String REFRESH_NEWS_LIST = "REFRESH_NEWS_LIST";
	public static final boolean isDebug = false;
	public static final String sessionIDStr = "sessionid";
	public static final String DB_NAME = "myOrders.db";
	/**
	 * Caches for the order database, filled lazily by the static getters below and shared across
	 * the process.
	 */
	public static DaoMaster daoMaster;
	public static DaoSession daoSession;
	public static SQLiteDatabase db;

	// 获取当前城市位置
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;// 地理位置
	public TextView mLocationResult, logMsg;
	public Vibrator mVibrator;// 震动
	public MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that the location callback and other static code can reach this object
		// through instance.
		instance = this;

		JPushInterface.setDebugMode(true); // 设置开启日志
		JPushInterface.init(this); // 初始化 JPush

		// 启动百度定位服务
		mLocationClient = new LocationClient(this.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// Registering the listener does not request fixes by itself; the client must still be
		// started before onReceiveLocation runs.
		mLocationClient.registerLocationListener(mMyLocationListener);

		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Images with no URI, or that fail to load, show the same empty_photo drawable, and loaded
		// images are cached both in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				// 缓存一百张图片
				.writeDebugLogs().build();
		// ImageLoader is a process-wide singleton, so it has to be initialised here before any
		// screen displays an image.
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * 发送当前位置信息到服务器
	 */
	private void sendDotToService() {

		LogU.i(TAG, "DotTimerService中发送信息方法中");
		AjaxParams params = new AjaxParams();

		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		LogU.i(TAG, "------------发送的数据为:" + ApplicationData.lng + ","
				+ ApplicationData.lat);
		// The GET query is built by hand as sessionid=<id>&dot=<lng>,<lat>, with longitude first.
		// For example, lng 116.4 and lat 39.9 give dot=116.4,39.9.
		fh.get(Consts.sendCurrentDot + "?" + ApplicationData.sessionIDStr
				+ "=" + FuncUtil.getSessionID(instance) + "&dot="
				+ ApplicationData.lng + "," + ApplicationData.lat,
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "------------数返回的数据t:" + t.toString());
					};

					// A failure is only logged and is not retried, so a lost report is replaced
					// only by the next fix.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
								+ ",strMsg:" + strMsg);
					};

				});
	}

	// 百度定位回调函数，得到经纬度即坐标
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stays empty for fix types other than GPS and network, so logMsg then sets empty
			// text.
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				// GPS定位成功
				lat = location.getLatitude();
				LogU.i(TAG, "--11--定位出来的纬度为:" + lat);
				lng = location.getLongitude();
				LogU.i(TAG, "--11--定位出来的经度为:" + lng);
				sb.append(location.getAddrStr());

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 网络定位成功
				lat = location.getLatitude();
				LogU.i(TAG, "--22--定位出来的纬度为:" + lat);
				lng = location.getLongitude();
				LogU.i(TAG, "--22--定位出来的经度为:" + lng);
				sb.append(location.getAddrStr());

			}
			logMsg(sb.toString());
			LogU.i(TAG, "application中位置信息为:" + sb.toString());
			// Only these two types are reported, so each report carries the coordinates written
			// just above.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sendDotToService();
			}

		}
	}

	/*
	 * 显示
	 */
	public void logMsg(String str) {
		// mLocationResult is a public view that other code may attach. While it is null the
		// address is dropped, and any exception from setText is caught and printed.
		try {
			if (mLocationResult != null)
				mLocationResult.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化数据库
	public static DaoMaster getDaoMaster(Context context) {
		// Built only once; later calls ignore their context and return the cached master.
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME,
					null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			// One session is shared by all callers, and it is opened on the single cached master.
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public static SQLiteDatabase getSQLDatabase(Context context) {
		if (daoMaster == null) {
			daoMaster = getDaoMaster(context);
		}
		// db is reassigned from the master on every call, so the field matches the most recent
		// result.
		db = daoMaster.getDatabase();
		return db;
	}

}
