/*
 * Lists the orders the current account has taken, fetching them from the received-orders endpoint
 * with the stored session ID and showing them in an XListView through GotOrderAdapter. Fetching
 * happens at view creation and on pull-to-refresh, but only when FuncUtil.getIsApplyJoin reports
 * "1"; a REFRESH_GOT_ORDERS_LIST broadcast reloads through the same method as the first load.
 * getDataFromService builds a new list each time, while refreshList clears and refills the
 * existing one, and both then install a new adapter. A status of "99" sends the user to
 * LoginActivity, finishes HomeActivity and sets two app-wide flags to "service". Tapping a row
 * passes its Order to StartSerActivity.
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.GotOrderAdapter;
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
 * 已接订单
 */
public class GotOrderFragment extends Fragment implements XListView.IXListViewListener {
    // Context上下文对象
    private Context instance;

    //日志TAG
    private String TAG = "GotOrderFragment";

    // 自定义的下拉刷新控件
    private XListView lvGotOrder;

    // GotOrderAdapter, 已接订单的适配器
    private GotOrderAdapter gotOrderAdapter;

    // 已接订单的列表
    private ArrayList<Order> myOrderList;

    // 广播消息, 刷新已接订单列表
    private MyReceiver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity serves as the Context for receiver registration, toasts, adapters
        // and intents throughout.
        instance = getActivity();

        // 接收广播消息
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // 已接订单列表刷新标识
        filter.addAction(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
        // Registration lasts from onCreate to onDestroy, the whole fragment lifetime rather than
        // only the time its view exists.
        instance.registerReceiver(myReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            // If inflating or initView throws, the error is printed and the view built so far,
            // possibly null, is returned.
            view = inflater.inflate(R.layout.got_order_fragment, null);
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    //初始化控件
    private void initView(View viewPar) {
        lvGotOrder = (XListView) viewPar.findViewById(R.id.lv_got_order);
        // 刷新
        lvGotOrder.setXListViewListener(this);
        // 是否可以加载
        lvGotOrder.setPullLoadEnable(false);
        //监听器
        lvGotOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StartSerActivity.class);
                Bundle b = new Bundle();
                //比实际position大1！！！！！
                b.putSerializable("gotOrderInfo", myOrderList.get(position-1));
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // When the account has not joined, no request is made and no adapter is ever set until a
        // later refresh or broadcast.
        if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
            LogU.i(TAG, "已接订单, 已加入!");
            getDataFromService();
        } else {
            LogU.i(TAG, "已接订单, 还未申请加入!");
        }
    }

    // 得到已接订单的所有单子
    private void getDataFromService() {
        // 设置请求参数
        AjaxParams params = new AjaxParams();
        // The session ID is sent under the key held in ApplicationData.sessionIDStr; the refresh
        // request uses the same key.
        params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));

        FinalHttp fh = new FinalHttp();
        // 获取已接订单, POST方式
        fh.post("http://api.repairhub.example/Home/Orders/ReceivedOrder", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        LogU.i(TAG, "已接订单:" + t.toString());
                        //解析json对象
                        JSONTokener jsonTokener = new JSONTokener(t.toString());
                        // 实例化集合, 重新创建集合
                        myOrderList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                            //登录状态
                            String loginStatus = jsonObject.getString("status");
                            //登录成功，status为1，或其他，status为0
                            if (!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("1")) {
                                //第一次解析Data
                                String dataStr = jsonObject.getString("data").toString();
                                LogU.i(TAG, "data的数据为dataStr:" + dataStr);
                                // With empty data the loop is skipped and the adapter below is set
                                // over an empty list, clearing the screen.
                                if(FuncUtil.isNotNull(dataStr)){
                                    JSONTokener jsonTokener1 = new JSONTokener(dataStr);
                                    JSONArray jsonArr = (JSONArray) jsonTokener1.nextValue();
                                    // A missing key in any element ends the loop there: if the
                                    // third element lacks "bookTime", the first two orders are
                                    // still shown, since the adapter is set again right after this
                                    // catch.
                                    try {
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            //新建一个Order对象
                                            Order myOrder = new Order();
                                            JSONObject obj = jsonArr.getJSONObject(i);
                                            //obj是对象，解析对象中的数据,id, orderid, realName, avatar, title, content, createtime,
                                            //address, community, tel, image
                                            myOrder.setOrderID(obj.getInt("id"));
                                            myOrder.setOrderNum(obj.getString("orderid"));
                                            myOrder.setOrderCustomerName(obj.getString("realName"));
                                            myOrder.setOrderCusHeaderUrl(obj.getString("avatar"));
                                            myOrder.setOrderRepairType(obj.getString("title"));
                                            myOrder.setOrderRemark(obj.getString("content"));
                                            myOrder.setOrderDate(obj.getString("createtime"));
                                            myOrder.setOrderReachTime(obj.getString("bookTime"));
                                            myOrder.setOrderAddress(obj.getString("address"));
                                            myOrder.setOrderDistrictName(obj.getString("community"));
                                            myOrder.setOrderStatus(obj.getString("status"));
                                            myOrder.setOrderCusPhoneNum(obj.getString("tel"));
                                            myOrder.setOrderDesPics(obj.getString("image"));

                                            //加入集合
                                            myOrderList.add(myOrder);
                                        }//循环添加order到list中
                                    }catch (Exception e){
                                        LogU.i(TAG, "--------解析出错, catch中");
                                        lvGotOrder.setAdapter(new GotOrderAdapter(myOrderList, instance));
                                        e.printStackTrace();
                                    }
                                }
                                // 实例化Adapter, 已接订单
                                gotOrderAdapter = new GotOrderAdapter(
                                        myOrderList, instance);
                                lvGotOrder.setAdapter(gotOrderAdapter);
                            }
                            //密码失效或错误
                            else if(!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("99")) {
                                String infoStr = jsonObject.getString("info").toString();
                                //Toast提示用户
                                FuncUtil.showToast(instance, infoStr);
                                startActivity(new Intent(instance, LoginActivity.class));
                                //finish掉主界面Activity
                                if (HomeActivity.instance != null) {
                                    // HomeActivity.instance is a static reference, checked for
                                    // null because the home screen may already be gone.
                                    HomeActivity.instance.finish();
                                }
                                //整个应用的状态重置getData为service
                                ApplicationData.getDataNewOrdersFlag = "service";
                                ApplicationData.getDataFinishedOrdersFlag = "service";
                            }
                            else{
                                FuncUtil.showToast(instance, "获取信息失败！");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // A failed first load is only logged, with no toast, unlike a failed
                        // refresh.
                        super.onFailure(t, errorNo, strMsg);
                        //服务器异常返回值
                        LogU.i(TAG, "已接订单失败, 返回数据:" + t.toString() + ",strMsg:" + strMsg);
                    }
                });
    }

    // 将广播的消息注销
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接收者
        if (myReceiver != null) {
            // Unregisters from the same activity context it was registered with in onCreate.
            instance.unregisterReceiver(myReceiver);
        }
    }


    //停止刷新，设置刷新文本
    private void onLoad() {
        // Called on refresh success, on refresh failure and when the account has not joined, so
        // the pull indicator never stays spinning.
        lvGotOrder.stopRefresh();
        // 刷新时间, 当前时间
        TimeUtil.getCurrentTime();
        lvGotOrder.setRefreshTime(TimeUtil.getCurrentTime());
    }

    // 加载更多
    @Override
    public void onLoadMore() {

    }

    // 刷新
    @Override
    public void onRefresh() {
        try {
            // If reading the join flag throws, onLoad still runs so the pull gesture ends.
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

    private void refreshList() {
        LogU.i(TAG, "刷新方法");

        AjaxParams params = new AjaxParams();
        params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));

        FinalHttp fh = new FinalHttp();
        // 刷新已接订单, POST方式
        fh.post("http://api.repairhub.example/Home/Orders/ReceivedOrder", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        LogU.i(TAG, "刷新已接订单:" + t.toString());
                        //停止刷新方法
                        onLoad();
                        //解析json对象
                        JSONTokener jsonTokener = new JSONTokener(t.toString());
                        try {
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            //登录状态
                            String loginStatus = jsonObject.getString("status");
                            //登录成功，status为1，或其他，status为0
                            if (!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("1")) {
                                // 首次加载未成功时集合尚未创建
                                if (myOrderList == null) {
                                    myOrderList = new ArrayList<>();
                                }
                                //清空集合
                                LogU.i(TAG, "清空前,集合的大小为:" + myOrderList.size());
                                // The same list object is emptied and refilled in place, unlike
                                // the first load, which replaces it.
                                myOrderList.clear();
                                LogU.i(TAG, "清空后,集合的大小为:" + myOrderList.size());
                                //第一次解析Data
                                String dataStr = jsonObject.getString("data").toString();
                                LogU.i(TAG, "刷新data的数据为dataStr:" + dataStr);
                                if(FuncUtil.isNotNull(dataStr)){
                                    JSONTokener jsonTokener1 = new JSONTokener(dataStr);
                                    // A non-array "data" throws here and falls to the outer catch
                                    // with the refresh-failed toast, after the list has already
                                    // been cleared.
                                    JSONArray jsonArr = (JSONArray) jsonTokener1.nextValue();
                                    try {
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            //新建一个Order对象
                                            Order myOrder = new Order();
                                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                                            //jsonObj是对象，解析对象中的数据,id, orderid, realName, avatar, title, content, createtime,
                                            //address, community, tel, image
                                            myOrder.setOrderID(jsonObj.getInt("id"));
                                            myOrder.setOrderNum(jsonObj.getString("orderid"));
                                            myOrder.setOrderCustomerName(jsonObj.getString("realName"));
                                            myOrder.setOrderCusHeaderUrl(jsonObj.getString("avatar"));
                                            myOrder.setOrderRepairType(jsonObj.getString("title"));
                                            myOrder.setOrderRemark(jsonObj.getString("content"));
                                            myOrder.setOrderDate(jsonObj.getString("createtime"));
                                            myOrder.setOrderReachTime(jsonObj.getString("bookTime"));
                                            myOrder.setOrderAddress(jsonObj.getString("address"));
                                            myOrder.setOrderDistrictName(jsonObj.getString("community"));
                                            myOrder.setOrderStatus(jsonObj.getString("status"));
                                            myOrder.setOrderCusPhoneNum(jsonObj.getString("tel"));
                                            myOrder.setOrderDesPics(jsonObj.getString("image"));
                                            //加入集合
                                            myOrderList.add(myOrder);
                                        }//循环添加order到list中
                                    }catch (Exception e){
                                        LogU.i(TAG, "------刷新解析出错, catch中");
                                        // As in the first load, orders parsed before a bad element
                                        // are kept and shown.
                                        lvGotOrder.setAdapter(new GotOrderAdapter(myOrderList, instance));
                                        e.printStackTrace();
                                    }
                                }
                                // 实例化Adapter 刷新
                                gotOrderAdapter = new GotOrderAdapter(myOrderList, instance);
                                // A new adapter is built on every successful refresh instead of
                                // notifying the existing one.
                                lvGotOrder.setAdapter(gotOrderAdapter);
                            }
                            //密码失效或错误
                            else if(!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("99")) {
                                String infoStr = jsonObject.getString("info").toString();
                                //Toast提示用户
                                FuncUtil.showToast(instance, infoStr);
                                startActivity(new Intent(instance, LoginActivity.class));
                                //finish掉主界面Activity
                                if (HomeActivity.instance != null) {
                                    HomeActivity.instance.finish();
                                }
                                //整个应用的状态重置getData为service
                                ApplicationData.getDataNewOrdersFlag = "service";
                                // These two static flags are set to "service" on every session
                                // expiry seen by either request.
                                ApplicationData.getDataFinishedOrdersFlag = "service";
                            }
                            else{
                                FuncUtil.showToast(instance, "刷新失败！");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            FuncUtil.showToast(instance, "服务器异常，刷新失败！");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        //停止刷新方法
                        onLoad();
                        // The user sees a toast here, whereas the first-load failure path only
                        // logs.
                        FuncUtil.showToast(instance, "服务器异常，刷新失败！");
                        LogU.i(TAG, "获取新订单失败, 返回数据:" + t.toString() + ",strMsg:" + strMsg);
                    }
                });
    }

    // 广播接收的类
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This fragment's receiver is registered for this single action; the match calls
            // getDataFromService, which skips the join check and does not call onLoad.
            if (action.equals(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST)) {
                LogU.i(TAG, "已完成订单接受刷新界面广播");
                //刷新已接订单
                getDataFromService();
            }
        }
    }
}
