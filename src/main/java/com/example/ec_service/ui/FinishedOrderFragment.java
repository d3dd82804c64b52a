/*
 * Shows the finished-order list in an XListView for users whose join status is "1", with pull-down
 * refresh and no load-more. On first view it either posts the session ID to the finished-orders
 * endpoint or reads the cached FinishedOrders table, as picked by the shared
 * ApplicationData.getDataFinishedOrdersFlag. A status "1" reply is parsed into Order objects,
 * shown through a new FinishedOrderAdapter, then written to SQLite, which sets the flag to
 * "sqlite" so later views read the cache. A receiver registered in onCreate and removed in
 * onDestroy reloads from the server on either refresh broadcast. A "99" reply sends the user to
 * login and resets both flags to "service".
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ec_service.R;
import com.example.ec_service.adapter.FinishedOrderAdapter;
import com.example.ec_service.dao.DaoMaster;
import com.example.ec_service.dao.FinishedOrders;
import com.example.ec_service.dao.FinishedOrdersDao;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.TimeUtil;
import com.example.ec_service.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 已完成订单Fragment, 显示订单列表
 */
public class FinishedOrderFragment extends Fragment implements XListView.IXListViewListener {
	
	private String TAG = "FinishedOrderFragment";
	private XListView lvFinishedOrder;
	/**
	 * The hosting Activity, captured in onCreate; used as the Context for the DAO, toasts,
	 * adapters and receiver registration.
	 */
	private Context instance;
	/**
	 * Replaced with a new adapter on each status "1" reply rather than updated in place.
	 */
	private FinishedOrderAdapter finishedOrderAdapter;
	private MyReceiver myReceiver;
	/**
	 * DAO for the cached finished-orders table; its table name and column list feed the raw query
	 * in getDataFromSqlite.
	 */
	private FinishedOrdersDao orderDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();
		LogU.i(TAG, "Fragment的onCreate: " + ApplicationData.getDataFinishedOrdersFlag);
		// Fetched before any view exists, so getDataFromSqlite and insertDataIntoSqlite can use it
		// once onCreateView runs.
		orderDao = ApplicationData.getDaoSession(instance).getFinishedOrdersDao();
		
		myReceiver = new MyReceiver();
		// Registered on the Activity context and paired with unregisterReceiver in onDestroy, so
		// the receiver lives exactly as long as this fragment.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST); // 广播过滤器, 只接收自定义的刷新广播
		filter.addAction(ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST);
		instance.registerReceiver(myReceiver, filter);// 注册广播接收器（动态注册）
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions lead to the same full reload from the server, not from the SQLite
			// cache.
			if (intent.getAction().equals(ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST) ||
					intent.getAction().equals(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST)){
				
				LogU.i(TAG, "已完成订单已接受刷新界面广播");
				getDataFromService(); // 重新从服务器获取数据
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			// Inflated with a null parent, so the container's layout params are not applied; any
			// exception leaves view null, giving a fragment with no UI.
			view = inflater.inflate(R.layout.finished_order_fragment, null);
			initView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	
	/**
	 * 初始化控件并加载数据
	 */
	private void initView(View viewPar) {
		lvFinishedOrder = (XListView) viewPar.findViewById(R.id.lv_finished_order);
		// 设置XListView的回调接口
		lvFinishedOrder.setXListViewListener(this);
		// Only pull-down refresh is used; onLoadMore does nothing.
		lvFinishedOrder.setPullLoadEnable(false);
		
		try {
			// Data loads only when the stored join status is "1"; otherwise the list stays empty.
			// A null status throws here and is caught below.
			if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
				LogU.i(TAG, "已完成订单, 已加入!");
				
				// The flag stays "service" until a server reply has been cached, then reads
				// "sqlite"; a "99" reply sets it back.
				if (ApplicationData.getDataFinishedOrdersFlag.equals("service")) {
					getDataFromService();
				}else {
					getDataFromSqlite();
				}
				
			} else {
				LogU.i(TAG, "已完成订单, 还未申请加入!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 从本地SQLite数据库获取数据
	 */
	private void getDataFromSqlite() {
		LogU.i(TAG, "从本地获取数据的方法中getDataFromSqlite");
		
		// Rebuilds the shared db, DaoMaster and DaoSession in ApplicationData before querying; the
		// query itself goes straight through ApplicationData.db.
		ApplicationData.db = ApplicationData.getSQLDatabase(instance); // 获取可写数据库
		ApplicationData.daoMaster = new DaoMaster(ApplicationData.db);
		ApplicationData.daoSession = ApplicationData.daoMaster.newSession();
		
		String id = FinishedOrdersDao.Properties.Id.columnName;
		// Rows come back ordered by the Id column, which insertDataIntoSqlite fills in list order,
		// so the cached list keeps the server's order.
		String orderBy=id+" COLLATE LOCALIZED ASC";
		Cursor cursor = ApplicationData.db.query(
				orderDao.getTablename(), orderDao.getAllColumns(), null, null, null, null, orderBy);
		LogU.i(TAG, "=========游标的尺寸大小为 :"+cursor.getCount()+"行");
		
		ArrayList<Order> orderList = parserCursor(cursor);
		LogU.i(TAG, "解析出来的集合长度为:"+orderList.size());
		
		FinishedOrderAdapter adapter = new FinishedOrderAdapter(orderList, instance);
		lvFinishedOrder.setAdapter(adapter);
	}
	
	/** 解析游标的方法
	 */
	private ArrayList<Order> parserCursor(Cursor cursorResult)  
    {  
		LogU.i(TAG, "解析游标的方法parserCursor中");
        ArrayList<Order> orderList = new ArrayList<>(); 
        // moveToNext starts before the first row, so an empty table gives an empty list.
        while (cursorResult.moveToNext()) {
        	LogU.i(TAG, "解析游标的while循环中");
        	Order myOrder = new Order();
			// ORDER_ID is stored as text by insertDataIntoSqlite and parsed back to int here; a
			// non-numeric value throws and is caught by initView's try.
			myOrder.setOrderID(Integer.parseInt(cursorResult.getString(cursorResult.getColumnIndex("ORDER_ID"))));
			myOrder.setOrderNum(cursorResult.getString(cursorResult.getColumnIndex("ORDER_NUM")));
			myOrder.setOrderRepairType(cursorResult.getString(cursorResult.getColumnIndex("REPAIR_TYPE")));
			myOrder.setOrderCustomerName(cursorResult.getString(cursorResult.getColumnIndex("CUS_NAME")));
			myOrder.setOrderCusHeaderUrl(cursorResult.getString(cursorResult.getColumnIndex("CUS_AVATAR")));
			myOrder.setOrderFinishedTime(cursorResult.getString(cursorResult.getColumnIndex("ORDER_FINISHED_TIME")));
			myOrder.setOrderStatus(cursorResult.getString(cursorResult.getColumnIndex("ORDER_STATUS")));
			myOrder.setOrderTotalMoney(cursorResult.getString(cursorResult.getColumnIndex("ORDER_TOTAL")));
			myOrder.setOrderPayment(cursorResult.getString(cursorResult.getColumnIndex("PAYMENT")));
			orderList.add(myOrder);
		}
		// The cursor is closed here, so callers must not use it afterwards.
		cursorResult.close();
        return orderList;  
    } 
	
	/**
	 * 从网络获取数据的方法
	 */
	private void getDataFromService() {
		AjaxParams params = new AjaxParams();
		// The only parameter posted is the session ID, under the key ApplicationData.sessionIDStr.
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.repairdesk.example/Home/Orders/CompleteOrder", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "已完成订单t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						ArrayList<Order> myOrderList = new ArrayList<>();
						try {
							// The reply must be a JSON object; any other top-level value fails the
							// cast and ends in the outer catch with a server-error toast.
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							String loginStatus = jsonObject.getString("status");

							if (!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("1")) { // 正常返回值 1
								// getString turns a nested array into its JSON text, and
								// re-tokenising that text yields the JSONArray, so "data" works
								// whether it arrives as an array or as a string holding one.
								String dataStr = jsonObject.getString("data").toString();
								if (FuncUtil.isNotNull(dataStr)) {
									JSONTokener jsonTokener1 = new JSONTokener(dataStr);
									JSONArray jsonArr = (JSONArray) jsonTokener1.nextValue();
									// If an item lacks a field, parsing stops there; orders parsed
									// before it are still shown and cached by the code after this
									// block.
									try {
										for (int j = 0; j < jsonArr.length(); j++) {
											Order myOrder = new Order();
											JSONObject dataObj = jsonArr.getJSONObject(j);
											myOrder.setOrderID(dataObj.getInt("id"));
											myOrder.setOrderNum(dataObj.getString("orderId"));
											myOrder.setOrderCustomerName(dataObj.getString("realName"));
											myOrder.setOrderCusHeaderUrl(dataObj.getString("avatar"));
											myOrder.setOrderRepairType(dataObj.getString("model"));
											myOrder.setOrderTotalMoney(dataObj.getString("total"));
											myOrder.setOrderFinishedTime(dataObj.getString("finishTime"));
											myOrder.setOrderStatus(dataObj.getString("status"));
											myOrder.setOrderPayment(dataObj.getString("payment"));

											myOrderList.add(myOrder);
										}
									} catch (Exception e) {
										LogU.i(TAG, "--------解析出错, catch中");
										FinishedOrderAdapter adapter = new FinishedOrderAdapter(myOrderList, instance);
										lvFinishedOrder.setAdapter(adapter);
										e.printStackTrace();
									}
									
								}
								// Example: a data array of three valid orders gives three rows
								// here, and the cached table is then replaced with those three.
								finishedOrderAdapter = new FinishedOrderAdapter(myOrderList, instance);
								lvFinishedOrder.setAdapter(finishedOrderAdapter);
								
								// Caching runs on every status "1" reply, even an empty one, which
								// clears the table and sets the flag to "sqlite".
								insertDataIntoSqlite(myOrderList);
								
							} else if (!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("99")) {
								// 需要重新登陆
								String infoStr = jsonObject.getString("info").toString();
								FuncUtil.showToast(instance, infoStr);
								// Opens login, closes HomeActivity if it is still set, and resets
								// both flags so the next load after login goes to the server.
								startActivity(new Intent(instance, LoginActivity.class));
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								
							} else { // 其他错误返回值 -1 ...
								FuncUtil.showToast(instance, "获取信息失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A network failure is only logged; the list keeps whatever it last
						// showed.
						LogU.i(TAG, "已完成订单t:" + t.toString() + ",strMsg:" + strMsg);
					}
				});
	}
	
	protected void insertDataIntoSqlite(ArrayList<Order> dataOrderList) {
		
		LogU.i(TAG, "存储数据库的方法中:" + ApplicationData.getDataFinishedOrdersFlag);
		// The flag is set before the table is cleared and refilled, so later views read the cache
		// even if some inserts fail.
		ApplicationData.getDataFinishedOrdersFlag = "sqlite";
		orderDao.deleteAll();
		// One entity is reused for every row; setting Id to null each time lets insert assign a
		// new key instead of keeping the previous row's.
		FinishedOrders orderChild = new FinishedOrders();
		
		for (int i = 0; i < dataOrderList.size(); i++) {
			// Each insert has its own try, so a failing row is skipped without stopping the rest.
			try {
				LogU.i(TAG, "插入数据for循环之中");
				orderChild.setId(null);
				orderChild.setOrderID(String.valueOf(dataOrderList.get(i).getOrderID()));
				orderChild.setRepairType(dataOrderList.get(i).getOrderRepairType());
				orderChild.setCusAvatar(dataOrderList.get(i).getOrderCusHeaderUrl());
				orderChild.setCusName(dataOrderList.get(i).getOrderCustomerName());
				orderChild.setOrderTotal(dataOrderList.get(i).getOrderTotalMoney());
				orderChild.setOrderStatus(dataOrderList.get(i).getOrderStatus());
				orderChild.setOrderFinishedTime(dataOrderList.get(i).getOrderFinishedTime());
				orderChild.setOrderNum(dataOrderList.get(i).getOrderNum());
				orderChild.setPayment(dataOrderList.get(i).getOrderPayment());
				
				orderDao.insert(orderChild);
				
			} catch (Exception e) {
				e.printStackTrace();
				LogU.i(TAG, "插入数据for循环之中, 插入出错" + e);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {// 关闭Fragment时取消注册的广播接收器
			// Unregisters on the same Activity context that registered the receiver in onCreate.
			instance.unregisterReceiver(myReceiver);
		}
	}

	@Override
	public void onRefresh() {
		try {
			// Refresh needs the same join status as the first load; when not joined, or on error,
			// onLoad only ends the refresh animation.
			if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
				LogU.i(TAG, "已接订单___刷新, 已加入!");
				refreshList();
			} else {
				LogU.i(TAG, "已接订单___刷新, 还未申请加入!");
				onLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onLoad();
		}
	}
	
	@Override
	public void onLoadMore() {
	}
	
	private void onLoad() {
		lvFinishedOrder.stopRefresh();
		// This call's result is discarded; the next call supplies the text shown as the last
		// refresh time.
		TimeUtil.getCurrentTime();
		lvFinishedOrder.setRefreshTime(TimeUtil.getCurrentTime());
	}
	
	private void refreshList() {
		// Sends the same request and does the same parsing as getDataFromService, but ends the
		// pull-to-refresh through onLoad on both success and failure and uses refresh-specific
		// toasts.
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.repairdesk.example/Home/Orders/CompleteOrder", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// onLoad runs before parsing, so the refresh indicator stops even when the
						// reply is malformed.
						onLoad();
						LogU.i(TAG, "刷新已完成订单t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						ArrayList<Order> myOrderList = new ArrayList<>();
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String loginStatus = jsonObject.getString("status");

							if (!FuncUtil.isNullOrEmpty(loginStatus)
									&& loginStatus.equals("1")) { 
								
								String dataStr = jsonObject.getString("data")
										.toString();
								
								if (FuncUtil.isNotNull(dataStr)) {
									JSONTokener jsonTokener1 = new JSONTokener(
											dataStr);
									JSONArray jsonArr = (JSONArray) jsonTokener1
											.nextValue();
									
									try {
										for (int j = 0; j < jsonArr.length(); j++) {
											Order myOrder = new Order();
											JSONObject dataObj = jsonArr
													.getJSONObject(j);

											myOrder.setOrderID(dataObj
													.getInt("id"));
											myOrder.setOrderNum(dataObj
													.getString("orderId"));
											myOrder.setOrderCustomerName(dataObj
													.getString("realName"));
											myOrder.setOrderCusHeaderUrl(dataObj
													.getString("avatar"));
											myOrder.setOrderRepairType(dataObj
													.getString("model"));
											myOrder.setOrderTotalMoney(dataObj
													.getString("total"));
											myOrder.setOrderFinishedTime(dataObj
													.getString("finishTime"));
											myOrder.setOrderStatus(dataObj
													.getString("status"));
											myOrder.setOrderPayment(dataObj
													.getString("payment"));

											myOrderList.add(myOrder);
										}
									} catch (Exception e) {
										LogU.i(TAG, "------刷新解析出错, catch中");
										FinishedOrderAdapter adapter = new FinishedOrderAdapter(myOrderList, instance);
										lvFinishedOrder.setAdapter(adapter);
										e.printStackTrace();
									}
								}

								finishedOrderAdapter = new FinishedOrderAdapter(
										myOrderList, instance);
								lvFinishedOrder
										.setAdapter(finishedOrderAdapter);
								
								insertDataIntoSqlite(myOrderList);
								
							} else if (!FuncUtil.isNullOrEmpty(loginStatus)
									&& loginStatus.equals("99")) {
								// 需要重新登陆
								String infoStr = jsonObject.getString("info")
										.toString();
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
								ApplicationData.getDataNewOrdersFlag = "service";
								ApplicationData.getDataFinishedOrdersFlag = "service";
								
							} else { // 其他错误返回值 -1 ...
								FuncUtil.showToast(instance, "刷新失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "服务器异常，刷新失败！");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onLoad();
						// Unlike getDataFromService, a failed refresh also tells the user with a
						// toast.
						FuncUtil.showToast(instance, "服务器异常，刷新失败！");
						LogU.i(TAG, "刷新已完成订单t:" + t.toString() + ",strMsg:"
								+ strMsg);
					}
				});
	}
}
