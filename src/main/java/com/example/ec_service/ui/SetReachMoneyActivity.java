/*
 * Lets the user view and change their door-to-door service fee. On creation the edit box is
 * prefilled from the locally stored price. Tapping submit checks the typed text, then posts it
 * with the session id to Consts.setSmPrice. The reply's status decides the outcome: "1" stores the
 * price the server returns, broadcasts a change and closes the screen; "99" sends the user to
 * LoginActivity and closes the main screens; any other status, or a reply that cannot be read,
 * shows an error toast. The loading dialog appears when the request starts and is dismissed on
 * both success and failure.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：设置维修价格
 */
public class SetReachMoneyActivity extends Activity implements View.OnClickListener{
    private String TAG = SetReachMoneyActivity.class.getSimpleName();
    /**
     * Holds this activity so the anonymous callback can use it as a Context; it is set at the
     * start of initView, so nothing may read it before onCreate runs.
     */
    private SetReachMoneyActivity instance;
    /**
     * Shown while the fee request is running; it is created in initView before any click listener
     * is attached.
     */
    private LoadingDialog loadDialog;
    private LinearLayout btBack;
    private EditText etSetMoney;
    private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reach_money);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        instance = this;
        loadDialog = new LoadingDialog(instance,"拼命加载中...");
        btBack = (LinearLayout) findViewById(R.id.ll_setReachMoney_back);
        etSetMoney = (EditText) findViewById(R.id.et_setReachMoney_reachMoney);
        btSubmit = (Button) findViewById(R.id.bt_setReachMoney_submit);
        // The box is prefilled only when the stored price is non-empty and parses to a nonzero
        // number, so a stored "0" leaves the box blank rather than showing 0.
        if (FuncUtil.isNotNullNoTrim(FuncUtil.getSmPrice(instance)) && Double.parseDouble(FuncUtil.getSmPrice(instance)) != 0 ) {
            etSetMoney.setText(FuncUtil.getSmPrice(instance));
        }
        btBack.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back view and the submit button share this listener, so the view id picks the
        // action.
        switch (v.getId()){
            case R.id.ll_setReachMoney_back:
                finish();
                break;
            case R.id.bt_setReachMoney_submit:
                submitReachMoney();
                break;
        }
    }

    /**
     * 提交上门费
     */
    private void submitReachMoney() {
        // An empty box, or text that is not a number such as ".", is rejected before any parsing.
        if (!FuncUtil.isNotNullNoTrim(FuncUtil.getTextET(etSetMoney)) || !FuncUtil.isMoney(FuncUtil.getTextET(etSetMoney))) {
            FuncUtil.showToast(instance, "请输入您的上门费再提交吧~");
        }else {
            // The parsed value is used only for this log line and the check below; the request
            // sends the text exactly as typed.
            LogU.i(TAG,"**double解析后的费用为:" + Double.parseDouble(FuncUtil.getTextET(etSetMoney)));
            // Zero and below are rejected. For example "0.00" parses to 0 and "-5" is negative,
            // so both are refused.
            if (Double.parseDouble(FuncUtil.getTextET(etSetMoney)) <= 0) {
                FuncUtil.showToast(instance,"请输入大于0的上门费吧~");
            }else
            {
                AjaxParams params = new AjaxParams();
                params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
                // The fee goes to the server as the raw text, so "12.50" is sent as "12.50" and
                // not as a reformatted number.
                params.put("smprice",FuncUtil.getTextET(etSetMoney));
                /*
                 修改上门费接口：
                 Url : Home/Member/SmPrice
                 sessionid
                 smprice 上门费，单位 元
                 */
                FinalHttp fh = new FinalHttp();
                fh.post(Consts.setSmPrice,params,new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadDialog.show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // is malformed and the catch below reports the error.
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        LogU.i(TAG, "/*/*修改上门费返回成功信息t:" + t.toString());
                        JSONTokener jsonTokener = new JSONTokener(t.toString());
                        try {
                            // The reply body is read as one JSON value and cast to an object; a
                            // reply that is not a JSON object throws and ends in the catch below.
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            String res = jsonObject.getString("status");
                            // Only status "1" counts as success and "99" forces a new login; any
                            // other status falls through to the failure toast.
                            if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
                                //修改自己当地的维修费用并通知之前的fragmght更新费用显示
                                String smPriceStr = jsonObject.getJSONObject("data").getString("smprice");
                                LogU.i(TAG, "***要存储的维修价格为:" + smPriceStr);
                                // The price saved locally is the one echoed back in data.smprice,
                                // not the typed text, so the stored value follows what the server
                                // returned.
                                FuncUtil.saveReachMoney(instance, smPriceStr);
                                FuncUtil.showToast(instance,"上门费已修改成功~");
                                // Receivers registered for the CHANGE_PHONE_NUM action pick up the
                                // change; no extras are sent, so they must read the new fee from
                                // local storage.
                                Intent intent = new Intent(ApplicationData.instance.CHANGE_PHONE_NUM);
                                sendBroadcast(intent);
                                finish();
                            } else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
                                String infoStr = jsonObject.getString("info").toString();
                                FuncUtil.showToast(instance, infoStr);
                                // For status "99", the handler opens LoginActivity and finishes
                                // MineActivity and HomeActivity through their static instances
                                // when those are still set. It then resets both order-fetch flags
                                // to "service" and closes this screen.
                                startActivity(new Intent(instance, LoginActivity.class));
                                if (MineActivity.instance != null) {
                                    MineActivity.instance.finish();
                                }
                                if (HomeActivity.instance != null) {
                                    HomeActivity.instance.finish();
                                }
                                ApplicationData.getDataNewOrdersFlag = "service";
                                ApplicationData.getDataFinishedOrdersFlag = "service";
                                finish();
                            }else {
                                FuncUtil.showToast(instance,"信息修改失败，请稍后重试！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while reading the reply, including a missing status or
                            // data field, shows the same message as a network failure.
                            FuncUtil.showToast(instance, "服务器异常，修改失败！");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The dialog is dismissed here too, so a failed request never leaves it on
                        // screen.
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        FuncUtil.showToast(instance, "服务器异常，修改失败！");
                        LogU.i(TAG, "返回失败信息t:" + t.toString());
                    }
                });
            }
        }
    }
}
