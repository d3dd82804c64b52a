/*
 * Sets up a repeating wakeup alarm that broadcasts to DotReceiver every Consts.HEARTBEAT_INTERVAL,
 * starting immediately, so MyDotService is started on each tick. Each start command then
 * configures and starts the application-wide Baidu LocationClient with a one-minute scan span if
 * the network is up. The static service field, set in onCreate, is the Context that the network
 * check, toasts, session lookup and HTTP callback use. sendDotToService sends ApplicationData.lng
 * and lat to the orderCounts endpoint and broadcasts NEW_ORDERS_COUNT when the reply holds a
 * non-zero count, then stops the service.
 */
package com.example.ec_service.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NetworkUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 每个一段时间显示当前地点，并用Service发送给服务端
 */
public class DotTimerService extends Service {

	/**
	 * Broadcast PendingIntent for DotReceiver, with request code 0 and no flags, handed to
	 * AlarmManager in onCreate.
	 */
	public PendingIntent mPendingIntent;
	private final String TAG = "DotTimerService";
	private MyBinder binder = new MyBinder();
	private LocationClient mLocationClient;
	/**
	 * Static handle to the running instance; it is null until onCreate runs, which Android always
	 * does before onStartCommand.
	 */
	public static DotTimerService service;
	/**
	 * High-accuracy mode, applied to the location options on every sendCurrentDot call.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy; // 高精度

	@Override
	public IBinder onBind(Intent intent) {
		LogU.i(TAG, "定时器服务onBind");
		// 在这里返回binder对象
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the location client is fetched and before any start command, because
		// sendCurrentDot and the callbacks read the static field rather than this.
		service = this;
		// 绑定百度地图Service
		mLocationClient = ((ApplicationData) getApplication()).mLocationClient;
		// 心跳包：每隔HEARTBEAT_INTERVAL向DotReceiver发一次广播，由它启动MyDotService查询新订单
		mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, DotReceiver.class), 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(), Consts.HEARTBEAT_INTERVAL, mPendingIntent);
		LogU.i(TAG, "定时器服务onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogU.i(TAG, "定时器服务onStartCommand");
		// Runs on every start command, so each startService call reapplies the options and calls
		// start() on the shared client again.
		sendCurrentDot();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 连续发送定位
	 */
	private void sendCurrentDot() {
		LogU.i(TAG, "发送方法中");
		// 检测网络是否正常，并在网络不通时给出提示。
		if (!NetworkUtil.checkNetState(service)) {
			// When offline the location client is neither reconfigured nor started; nothing
			// retries until the next start command.
			FuncUtil.showToast(service, "网络不佳!");
		} else {
			// 设置定位选项
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);
			option.setCoorType("bd09ll"); // 设置坐标系类型
			// 1 × 60 × 1000 = 60,000 ms between location requests, so after start() the client
			// keeps locating once a minute rather than once.
			option.setScanSpan(1 * 60 * 1000); // 设置发起定位请求的间隔时间

			option.setIsNeedAddress(true); // 定位结果包含地址新
			// The options must be set before start() so the first request already uses this mode,
			// coordinate type and interval.
			mLocationClient.setLocOption(option);
			mLocationClient.start();

		}
	}

	/**
	 * 发送定位给服务端
	 */
	private void sendDotToService() {
		LogU.i(TAG, "DotTimerService中发送信息方法中");
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(service));
		FinalHttp fh = new FinalHttp();
		LogU.i(TAG, "------------发送的数据为:" + ApplicationData.lng + "," + ApplicationData.lat);
		// The coordinates come from the static ApplicationData.lng and lat as "lng,lat"; for
		// example lng 116.4 and lat 39.9 give dot=116.4,39.9.
		fh.get(
				"http://api.orders.example/Home/Orders/orderCounts?sessionid=sessionid&dot=" + ApplicationData.lng + "," + ApplicationData.lat,
				
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "22新订单个数返回的数据t:" + t.toString());
						// If the body isn't a JSON object, the cast throws and the catch below
						// swallows it.
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							LogU.i(TAG,
									"33新订单个数解析结果为:"
											+ jsonObject.toString());
							// Only status "1" is acted on; a missing "status" or "data" key throws
							// JSONException, which is caught.
							if (jsonObject.getString("status").equals("1")) {
								String datastr = jsonObject.getString("data")
										.toString();
								LogU.i(TAG, "44新订单data解析为:" + datastr);

								// An empty count or "0" sends no broadcast and leaves the service
								// running; any other value, such as "3", is broadcast as a string.
								if (datastr != null
										&& FuncUtil.isNotNull(datastr)
										&& !datastr.equals("0")) {
									// 已拍订单数发生变化
									Intent intent = new Intent(
											ApplicationData.instance.NEW_ORDERS_COUNT);
									intent.putExtra("newOrdersCount", datastr);
									sendBroadcast(intent);
									// 发送完成定位广播后即可停止DotTimerService
									service.stopSelf();
								}
							}
						} catch (Exception e) {
							// Parse errors are only printed; the caller is never told.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Network or HTTP failures are only logged: no toast, no retry.
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
								+ ",strMsg:" + strMsg);
					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogU.i(TAG, "定时器服务onDestroy");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogU.i(TAG, "定时器服务onUnbind");
		// Returning true makes Android call onRebind instead of onBind when a client binds again
		// after all had unbound.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogU.i(TAG, "定时器服务onRebind");
	}

	/**
	 * Gives bound clients the service object itself, so they can call its public members directly.
	 */
	public final class MyBinder extends Binder {
		public DotTimerService getService() {
			return DotTimerService.this;
		}
	}
}
