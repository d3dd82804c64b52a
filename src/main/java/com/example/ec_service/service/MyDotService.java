/*
 * Runs one polling round each time it is started, as DotReceiver and HeartReceiver do. If the
 * network is available it starts the application-wide Baidu LocationClient with a 5-second scan
 * span. Either way it then posts the session id to the orderCounts and msgCount endpoints. A
 * non-zero count from either reply is broadcast as NEW_ORDERS_COUNT or UNREAD_NEWS_COUNT, and the
 * service then stops itself; onDestroy stops the location client. The static instance field, set
 * in onCreate, is the Context used by every helper and callback.
 */
package com.example.ec_service.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.ec_service.utils.ApplicationData;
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
public class MyDotService extends Service {

	private final String TAG = "MyDotService";
	private MyBinder binder = new MyBinder();
	private LocationClient mLocationClient;
	/**
	 * Set in onCreate and read by the network check, toasts, session lookup and stopSelf calls in
	 * the callbacks.
	 */
	public static MyDotService instance;
	/**
	 * High-accuracy mode, reapplied on every sendCurrentDot call.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy; // 高精度

	@Override
	public IBinder onBind(Intent intent) {
		LogU.i(TAG, "MyDotService中onBind");
		// 在这里返回binder对象
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Has to be assigned before onStartCommand, because sendCurrentDot passes instance, not
		// this, to NetworkUtil and FuncUtil.
		instance = this;
		// 绑定百度地图Service
		mLocationClient = ((ApplicationData) getApplication()).mLocationClient;
		LogU.i(TAG, "MyDotService中onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogU.i(TAG, "MyDotService中onStartCommand启动方法中");
		// Every start, including repeated startService calls on a running service, reconfigures
		// location and sends both queries again.
		sendCurrentDot();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 启动定位，并向服务端查询新订单个数
	 */
	private void sendCurrentDot() {
		// 检测网络是否正常，并在网络不通时给出提示。
		if (!NetworkUtil.checkNetState(instance)) {
			// Being offline only skips the location setup; the two HTTP queries below are still
			// sent.
			FuncUtil.showToast(instance, "网络不佳!");
		} else {
			// 设置定位选项
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);
			option.setCoorType("bd09ll"); // 设置坐标系类型
			// 5 × 1000 = 5,000 ms between location requests while the client runs.
			option.setScanSpan(5 * 1000); // 设置发起定位请求的间隔时间

			option.setIsNeedAddress(true); // 定位结果包含地址新
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
		// Both requests are asynchronous and independent; whichever first reports a non-zero count
		// stops the service, and the other callback can still arrive afterwards.
		queryNewOrdersCount();
		getUnreadNewsCount();
	}

	/**
	 * 向服务端查询新订单个数
	 */
	private void queryNewOrdersCount() {
		LogU.i(TAG, "MyDotService中onStartCommand启动方法中");
		AjaxParams ajaxParams = new AjaxParams();
		// The session id is posted under the key ApplicationData.sessionIDStr.
		ajaxParams.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.orders.example/Home/Orders/orderCounts",
				ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "22新订单个数返回的数据t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							LogU.i(TAG,
									"33新订单个数解析结果为:"
											+ jsonObject.toString());
							// Only status "1" is handled; a missing "status" or "data" key throws
							// JSONException, which is caught.
							if (jsonObject.getString("status").equals("1")) {
								String datastr = jsonObject.getString("data")
										.toString();
								LogU.i(TAG, "44新订单data解析为:" + datastr);

								// An empty count or "0" sends no broadcast and leaves the service,
								// and its 5 s location scan, running; for example "2" is broadcast
								// and stops the service.
								if (datastr != null
										&& FuncUtil.isNotNull(datastr)
										&& !datastr.equals("0")) {
									// 已拍订单数发生变化
									Intent intent = new Intent(
											ApplicationData.instance.NEW_ORDERS_COUNT);
									// Receivers get the count as a String extra, not an int.
									intent.putExtra("newOrdersCount", datastr);
									sendBroadcast(intent);
									// 发送广播后即可停止MyDotService
									instance.stopSelf();
								}
							}
						} catch (Exception e) {
							// Malformed replies, including a body that isn't a JSON object, are
							// only printed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// This query's failures are only logged, with no toast.
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
								+ ",strMsg:" + strMsg);
					}
				});
	}

	/**
	 * 获取新订单个数
	 */
	private void getNewOrdersCount() {
		// Sends the same POST as queryNewOrdersCount and handles the reply the same way; only
		// onFailure differs, showing a server-error toast.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.orders.example/Home/Orders/orderCounts",
				ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "22新订单个数返回的数据t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							LogU.i(TAG,
									"33新订单个数解析结果为:"
											+ jsonObject.toString());
							if (jsonObject.getString("status").equals("1")) {
								String datastr = jsonObject.getString("data")
										.toString();
								LogU.i(TAG, "44新订单data解析为:" + datastr);

								if (datastr != null
										&& FuncUtil.isNotNull(datastr)
										&& !datastr.equals("0")) {
									// 已拍订单数发生变化
									Intent intent = new Intent(
											ApplicationData.instance.NEW_ORDERS_COUNT);
									intent.putExtra("newOrdersCount", datastr);
									sendBroadcast(intent);
									// 发送广播后即可停止MyDotService
									instance.stopSelf();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
								+ ",strMsg:" + strMsg);
						// The toast uses the static instance as its Context.
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}

				});
	}

	/**
	 * 获取未读消息个数
	 */
	private void getUnreadNewsCount() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		// Same request pattern as the order query, aimed at the msgCount endpoint.
		fh.post("http://api.orders.example/Home/Orders/msgCount", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "2未读消息返回的数据t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							LogU.i(TAG,
									"3未读消息解析结果为:" + jsonObject.toString());
							if (jsonObject.getString("status").equals("1")) {
								String datastr = jsonObject.getString("data")
										.toString();
								LogU.i(TAG, "4未读消息data解析为:" + datastr);

								// As with orders, "0" or an empty count neither broadcasts nor
								// stops the service.
								if (datastr != null
										&& FuncUtil.isNotNull(datastr)
										&& !datastr.equals("0")) {
									// 未读消息数发生变化
									Intent intent = new Intent(
											ApplicationData.instance.UNREAD_NEWS_COUNT);
									// The unread count travels as a String extra under
									// "unreadNewsCount".
									intent.putExtra("unreadNewsCount", datastr);
									sendBroadcast(intent);
									// 发生未读消息后即可停止MyDotService
									instance.stopSelf();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
								+ ",strMsg:" + strMsg);
						// Unlike queryNewOrdersCount, a failed message query also shows a toast.
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}

				});
	}

	@Override
	public void onDestroy() {
		// The location client stopped here is the same application-wide client that
		// DotTimerService fetches, so its location updates stop too.
		super.onDestroy();
		// 回收LocationClient
		mLocationClient.stop();
		LogU.i(TAG, "MyDotService中onDestroy");
	}

	/**
	 * Lets bound clients reach the service instance directly.
	 */
	public final class MyBinder extends Binder {
		public MyDotService getService() {
			return MyDotService.this;
		}
	}

}
