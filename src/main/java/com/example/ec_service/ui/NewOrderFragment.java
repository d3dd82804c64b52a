/*
 * Shows the list of new orders for a service worker, but only when the saved join flag equals "1".
 * Data comes from the server on the first load and is then cached in a local table. Later loads
 * read that table instead. A static flag in ApplicationData chooses the source: "service" makes
 * initView fetch over the network, and a successful save sets it to "sqlite". Pull-to-refresh and
 * a REFRESH_GOT_ORDERS_LIST broadcast both refetch from the server, redraw the list and overwrite
 * the cache. The receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.NewOrderAdapter;
import com.example.ec_service.dao.DaoMaster;
import com.example.ec_service.dao.NewOrders;
import com.example.ec_service.dao.NewOrdersDao;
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

public class NewOrderFragment extends Fragment implements XListView.IXListViewListener {
	private String TAG = "NewOrderFragment";
	/**
	 * The host activity, captured in onCreate and used as the Context for the DAO session, the
	 * receiver, toasts and adapters.
	 */
	private Context instance;
	/**
	 * Holds the adapter last built from a server response; the cache path builds its own local
	 * adapter instead.
	 */
	private NewOrderAdapter newOrderAdapter;
	private XListView lvNewOrder;
	private TextView tvShowInfo;
	private MyReceiver myReceiver;
	private NewOrdersDao orderDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();
		LogU.i(TAG, "Fragment的onCreate:" + ApplicationData.getDataNewOrdersFlag);
		
		// The DAO is fetched before any view exists, because getDataFromSqlite uses it for the
		// table name and columns and insertDataIntoSqlite uses it for writes.
		orderDao = ApplicationData.getDaoSession(instance).getNewOrdersDao();
		
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
		// Registered on the activity Context, so onDestroy must unregister from that same Context.
		instance.registerReceiver(myReceiver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation throws, the catch only prints the trace and null is returned; if initView
		// throws, the inflated view is still returned.
		View rootView = null;
		try {
			LogU.i(TAG, "Fragment的onCreateView22" + ApplicationData.getDataNewOrdersFlag);
			rootView = inflater.inflate(R.layout.new_order_fragment, null);

			initView(rootView);// 初始化控件

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initView(View viewPar) {
		tvShowInfo = (TextView) viewPar.findViewById(R.id.tv_newOrder_showInfo);
		lvNewOrder = (XListView) viewPar.findViewById(R.id.lv_new_order);
		/* 这个XListView 一开始就禁用上拉加载 */
		lvNewOrder.setXListViewListener(this);
		// Pull-up loading stays off because onLoadMore does nothing.
		lvNewOrder.setPullLoadEnable(false);

		LogU.i(TAG, "新订单加入状态:" + FuncUtil.getIsApplyJoin(instance));
		// Only a stored value of exactly "1" loads data; for any other value the list is left with
		// no adapter and the tip text keeps its layout state.
		if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
			LogU.i(TAG, "新订单, 已加入!");
			
			// Any flag value other than "service", such as the "sqlite" set after a save, reads
			// the cached table instead of calling the server.
			if (ApplicationData.getDataNewOrdersFlag.equals("service")) {// 从服务器获取数据
				getDataFromService();// 调用接口获取数据方法
			} else { // 其他状态,直接从sqlite读取数据
				getDataFromSqlite();
			}
						
		} else {
			LogU.i(TAG, "新订单, 还未申请加入!");
		}
	}

	/**
	 * 从本地数据库读取订单数据并显示
	 */
	private void getDataFromSqlite() {
		LogU.i(TAG, "getDataFromSqlite从本地获取数据的方法中");
		/* 创建数据库 */
		ApplicationData.db = ApplicationData.getSQLDatabase(instance);
        ApplicationData.daoMaster = new DaoMaster(ApplicationData.db);
        ApplicationData.daoSession = ApplicationData.daoMaster.newSession();
		
		// Sorting by the local auto-assigned Id returns rows in the order insertDataIntoSqlite
		// wrote them, which is the server's array order.
		String orderBy = NewOrdersDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = ApplicationData.db.query(orderDao.getTablename(), orderDao.getAllColumns(), null, null, null, null, orderBy);
        
        LogU.i(TAG, "=========游标的尺寸大小为 :" + cursor.getCount() + "行");
		ArrayList<Order> orderList = parserCursor(cursor);
		LogU.i(TAG, "解析出来的集合长度为:" + orderList.size());

		/* orderList集合数据大于等于2,则隐藏显示提示信息Textview */
		if (orderList.size() >= 2) {
			tvShowInfo.setVisibility(View.INVISIBLE);
		} else {
			tvShowInfo.setVisibility(View.VISIBLE);
		}

		NewOrderAdapter orderAdapter = new NewOrderAdapter(orderList, instance);
		lvNewOrder.setAdapter(orderAdapter);
	}
	    	
	/**
	 * 解析游标的方法
	 * @param cursorResult 查询得到的游标
	 * @return 返回的解析好的数据以arraylist返回
	 */
	private ArrayList<Order> parserCursor(Cursor cursorResult) {
    	LogU.i(TAG, "解析游标的方法parserCursor中");
    	// 声明一个订单的集合
		ArrayList<Order> orderList = new ArrayList<Order>();
    	// Walks every row from the cursor's start and closes the cursor when the loop ends, so the
    	// caller must not reuse it.
    	while (cursorResult.moveToNext()) {
    		
    		LogU.i(TAG, "解析游标的while循环中");
    		// 声明一个订单的对象,解析完了之后将对象放到集合中
			Order myOrder = new Order();

			// ORDER_ID is stored as text, because insertDataIntoSqlite writes String.valueOf of
			// the int id. It is parsed back here, and a non-numeric value throws
			// NumberFormatException out of this method.
			myOrder.setOrderID(Integer.parseInt(cursorResult.getString(cursorResult.getColumnIndex("ORDER_ID"))));
			myOrder.setOrderAddress(cursorResult.getString(cursorResult.getColumnIndex("CUS_ADDRESS")));
			myOrder.setOrderRepairType(cursorResult.getString(cursorResult.getColumnIndex("REPAIR_TYPE")));
			myOrder.setOrderReachTime(cursorResult.getString(cursorResult.getColumnIndex("BOOK_TIME")));
			myOrder.setOrderCreateTime(cursorResult.getString(cursorResult.getColumnIndex("ORDER_CREATE_TIME")));
			myOrder.setOrderRemark(cursorResult.getString(cursorResult.getColumnIndex("CONTENT")));
			
			// 将解析好的订单对象一个个的放到订单集合里面
			orderList.add(myOrder);
		}
		cursorResult.close();
		
		LogU.i(TAG, "while循环之后集合的大小为:" + orderList.size());
		return orderList;
    }

	/**
	 * 首次获取新订单数据
	 */
	private void getDataFromService() {
		LogU.i(TAG, "联网获取数据getDataFromService方法flag:" + ApplicationData.getDataNewOrdersFlag);

		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		// The session id is the only parameter; its key name comes from ApplicationData.
		fh.post("http://service.example/Home/Orders/NewOrder", params, // 提交url地址
																									// 携带参数
		new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "新订单:" + t.toString());

				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					// If the response is not a JSON object, the cast throws, and the outer catch
					// shows the server-error toast.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String loginStatus = jsonObject.getString("status");
					/* 防止出现空指针异常,先判断String是否为空! */
					if (FuncUtil.isNullOrEmpty(loginStatus) == false && loginStatus.equals("1")) {// status value 为1,正常获取服务器数据
						ArrayList<Order> myOrderList = new ArrayList<Order>();
						String dataStr = jsonObject.getString("data")
								.toString();
						LogU.i(TAG, "data的____数据为dataStr:" + dataStr);

						if (FuncUtil.isNotNull(dataStr)) {
							JSONTokener jsonTokener2 = new JSONTokener(dataStr);
							// This cast sits outside the inner try, so a data value that is not an
							// array falls to the outer catch instead of the empty-list branch.
							JSONArray jsonArr = (JSONArray) jsonTokener2.nextValue();

							// A missing key or wrong type in any element aborts the whole loop. An
							// empty list is then shown and nothing is written to the cache.
							try {
								for (int i = 0; i < jsonArr.length(); i++) {
									// 声明一个订单的对象,解析完了之后将对象放到集合中
									Order myOrder = new Order();

									JSONObject jsonObj = jsonArr.getJSONObject(i);

									myOrder.setOrderID(jsonObj.getInt("id"));
									myOrder.setOrderRepairType(jsonObj.getString("title"));
									myOrder.setOrderAddress(jsonObj.getString("address"));
									myOrder.setOrderReachTime(jsonObj.getString("booktime"));
									myOrder.setOrderCreateTime(jsonObj.getString("createtime"));
									myOrder.setOrderRemark(jsonObj.getString("content"));

									// 将解析好的订单对象一个个的放到订单集合里面
									myOrderList.add(myOrder);
								}

								/* myOrderList集合数据大于等于2,则隐藏显示提示信息Textview */
								if (myOrderList.size() >= 2) {
									tvShowInfo.setVisibility(View.INVISIBLE);
								} else {
									tvShowInfo.setVisibility(View.VISIBLE);
								}

								LogU.i(TAG, "首次获取数据的大小为:" + myOrderList.size());
								// 最后要解析数据,新建一个自定义订单适配器,将解析的数据集合传递给适配器
								newOrderAdapter = new NewOrderAdapter(
										myOrderList, instance);
								lvNewOrder.setAdapter(newOrderAdapter);

								// The cache is written only after the list is displayed; this call
								// also switches the flag to "sqlite" for later loads.
								insertDataIntoSqlite(myOrderList);

							} catch (Exception e) {
								e.printStackTrace();
								LogU.i(TAG, "--------解析出错, catch中");
								lvNewOrder.setAdapter(new NewOrderAdapter(
										new ArrayList<Order>(), instance));
							}
						} else {
							lvNewOrder.setAdapter(new NewOrderAdapter(
									new ArrayList<Order>(), instance));
							// An empty data field still clears the cached table and sets the flag
							// to "sqlite", so later loads show an empty list without asking the
							// server.
							insertDataIntoSqlite(new ArrayList<Order>());
							FuncUtil.showToast(instance, "暂无数据！");
						}
					} else if (FuncUtil.isNullOrEmpty(loginStatus) == false && loginStatus.equals("99")) {// status value 为99,提示信息并返回登录界面
						String infoStr = jsonObject.getString("info")
								.toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
					} else {
						FuncUtil.showToast(instance, "获取信息失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
				LogU.i(TAG, "获取新订单失败, 返回数据:" + t.toString() + ",strMsg:" + strMsg);
			}
		});

	}

	/** 存储数据到数据库中 */
	protected void insertDataIntoSqlite(ArrayList<Order> dataOrderList) {
		LogU.i(TAG, "存储数据库的方法中flag:" + ApplicationData.getDataNewOrdersFlag);
		ApplicationData.getDataNewOrdersFlag = "sqlite";
		// The table is fully cleared first, so the cache always mirrors the latest list and is
		// emptied when that list is empty.
		orderDao.deleteAll();//将表中的所有数据都删除掉
		
		// One entity object is reused for every row, so its id is reset to null each time; that
		// lets every insert get a new auto-assigned key instead of carrying over the previous one.
		NewOrders orderChild = new NewOrders();
		
		for (int i = 0; i < dataOrderList.size(); i++) {
			try {
				LogU.i(TAG, "插入数据for循环之中");
				/* 在数据库中新建一行 */
				orderChild.setId(null);
				orderChild.setOrderID(String.valueOf(dataOrderList.get(i).getOrderID()));
				orderChild.setBookTime(dataOrderList.get(i).getOrderReachTime());
				orderChild.setOrderCreateTime(dataOrderList.get(i).getOrderCreateTime());
				orderChild.setContent(dataOrderList.get(i).getOrderRemark());
				orderChild.setRepairType(dataOrderList.get(i).getOrderRepairType());
				orderChild.setCusAddress(dataOrderList.get(i).getOrderAddress());
				orderDao.insert(orderChild);
			} catch (Exception e) {
				e.printStackTrace();
				LogU.i(TAG, "插入数据for循环之中, 插入出错" + e);
			}
		}
	}

	/** 接收其他界面发送的广播 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast triggers a network refresh without checking the join flag, unlike
			// onRefresh.
			if (action.equals(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST)) {
				refreshList();// 调用刷新方法
			}
		}
	}
	
	/** 下拉刷新 */
	@Override
    public void onRefresh() {
		try {
			// When the user has not joined, no request is made, but onLoad still runs so the
			// pull-down header stops spinning. An exception also reaches onLoad.
			if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
				LogU.i(TAG, "新订单___刷新, 已加入!");
				
				refreshList();
			} else {
				LogU.i(TAG, "新订单___刷新, 还未申请加入!");
				onLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onLoad();
		}
    }
	
	/** 下拉刷新的方法, 或者是其他地方发送广播接收者调用方法 */
	private void refreshList() {
		LogU.i(TAG, "刷新方法中");
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/Home/Orders/NewOrder", params, // 提交url地址
																									// 携带参数
		new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Stopping the header first means it is reset even if parsing below fails.
				onLoad();
				LogU.i(TAG, "刷新新订单:" + t.toString());

				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				ArrayList<Order> myOrderList = new ArrayList<Order>();

				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String loginStatus = jsonObject.getString("status");
					/* 防止出现空指针异常,先判断String是否为空! */
					if (FuncUtil.isNullOrEmpty(loginStatus) == false && loginStatus.equals("1")) {// status value 为1,正常获取服务器数据
						String dataStr = jsonObject.getString("data").toString();
						/* 判断数据是否为空 */
						if (FuncUtil.isNotNullNoTrim(dataStr)) {
							LogU.i(TAG, "刷新data的数据为dataStr:" + dataStr);

							JSONTokener jsonTokener2 = new JSONTokener(dataStr);
							JSONArray jsonArr = (JSONArray) jsonTokener2.nextValue();

							try {
								for (int i = 0; i < jsonArr.length(); i++) {
									// 声明一个订单的对象,解析完了之后将对象放到集合中
									Order myOrder = new Order();

									JSONObject jsonObj = jsonArr.getJSONObject(i);

									myOrder.setOrderID(jsonObj.getInt("id"));
									myOrder.setOrderRepairType(jsonObj.getString("title"));
									myOrder.setOrderAddress(jsonObj.getString("address"));
									myOrder.setOrderReachTime(jsonObj.getString("booktime"));
									myOrder.setOrderCreateTime(jsonObj.getString("createtime"));
									myOrder.setOrderRemark(jsonObj.getString("content"));

									// 将解析好的订单对象一个个的放到订单集合里面
									myOrderList.add(myOrder);
								}

								/* myOrderList集合数据大于等于2,则隐藏显示提示信息Textview */
								if (myOrderList.size() >= 2) {
									tvShowInfo.setVisibility(View.INVISIBLE);
								} else {
									tvShowInfo.setVisibility(View.VISIBLE);
								}

								LogU.i(TAG, "刷新后数据的大小为:" + myOrderList.size());
								// 最后要解析数据,新建一个自定义订单适配器,将解析的数据集合传递给适配器
								newOrderAdapter = new NewOrderAdapter(myOrderList, instance);

								lvNewOrder.setAdapter(newOrderAdapter);

								insertDataIntoSqlite(myOrderList);
							} catch (Exception e) {
								LogU.i(TAG, "------刷新解析出错");
								lvNewOrder.setAdapter(new NewOrderAdapter(
										new ArrayList<Order>(), instance));
								e.printStackTrace();
							}
						} else {
							lvNewOrder.setAdapter(new NewOrderAdapter(
									new ArrayList<Order>(), instance));
							insertDataIntoSqlite(new ArrayList<Order>());
						}
					} else if (FuncUtil.isNullOrEmpty(loginStatus) == false && loginStatus.equals("99")) {// status value 为99,提示信息并返回登录界面
						String infoStr = jsonObject.getString("info")
								.toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag = "service";
						ApplicationData.getDataFinishedOrdersFlag = "service";
					} else {
						FuncUtil.showToast(instance, "刷新失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "服务器异常，刷新失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure also has to stop the header, or the pull-down indicator would
				// stay active.
				onLoad();
				FuncUtil.showToast(instance, "服务器异常，刷新失败！");
				LogU.i(TAG, "获取新订单失败, 返回数据:" + t.toString() + ",strMsg:" + strMsg);
			}
		});
	}
	
	/** 上拉加载更多, 未使用 */
	@Override
	public void onLoadMore() {
	}
	/******************  自定义XListView 的一些方法 **********************************************/
	private void onLoad() {
        // Ends the pull-down animation and stamps the header with the current time from TimeUtil;
        // both server callbacks and the no-join branch of onRefresh rely on it.
        lvNewOrder.stopRefresh();
        TimeUtil.getCurrentTime();
		lvNewOrder.setRefreshTime(TimeUtil.getCurrentTime());
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			// The null check matches onCreate, where the receiver is created and registered before
			// any view exists.
			instance.unregisterReceiver(myReceiver);
		}
	}
}
