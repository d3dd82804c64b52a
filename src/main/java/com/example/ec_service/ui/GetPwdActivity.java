/*
 * Shows the masked phone number and checks the code the user types against the code handed over by
 * the previous screen in the "codeNum" extra. On confirm, a match opens SetNewPwdActivity with the
 * phone number and a mismatch only shows a toast. Resend makes a new six-digit code on the device
 * and posts it with the phone number to the forget-password endpoint. Only when the server answers
 * status "1" does that new code replace the one being checked. A MyTimeCount of 60000 ms with 1000
 * ms ticks is bound to the resend button, restarted on each resend and cancelled in onDestroy.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.MyTimeCount;

import java.security.SecureRandom;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 忘记密码界面，输入验证码
 */

public class GetPwdActivity extends Activity implements View.OnClickListener{
    // 上下文对象
    static GetPwdActivity instance = null;

    //日志TAG
    private String TAG = "GetPwdActivity";

    // 按钮控件, 返回按钮
    private LinearLayout btBack;

    // 重新发送按钮, 确定按钮.
    private Button btReSend, btSure;

    // 显示手机号码, 输入的验证码
    private TextView tvShowPhoneNum;
    private EditText etCodeNum;

    //手机号码
    private String phoneNum = null;

    //验证码
    private String codeNum = null;

    //创建的验证码
    private String codeCreatedNum;

    // 计数器
    private MyTimeCount myTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_get_pwd);
        initView();
    }

    private void initView() {
        // 上下文
        instance = this;

        //得到从上一个Activity传递过来的数据
        Intent intent = getIntent();
        // Both extras come from the previous screen; codeNum is what the confirm button checks
        // against until a successful resend replaces it.
        phoneNum = intent.getStringExtra("phoneNum");
        codeNum = intent.getStringExtra("codeNum");

        // 实例化
        btBack = (LinearLayout)this.findViewById(R.id.ll_getPwd_back);
        tvShowPhoneNum = (TextView)this.findViewById(R.id.tv_getPwd_showPhoneNum);
        etCodeNum = (EditText)this.findViewById(R.id.et_getPwd_codeNum);
        btSure = (Button)this.findViewById(R.id.bt_getPwd_sure);
        btReSend = (Button)this.findViewById(R.id.bt_getPwd_btReSend);

        // 显示手机号码
        tvShowPhoneNum.setText(FuncUtil.encryptPhoneNum(phoneNum));

        // 事件监听器
        btBack.setOnClickListener(this);
        btSure.setOnClickListener(this);
        btReSend.setOnClickListener(this);

        // 计时器
        myTimeCount = new MyTimeCount(60000, 1000, btReSend);
        // Started straight away, because arriving here means a code has just been sent.
        myTimeCount.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_getPwd_back:   //返回按钮，返回上一个Activity
                this.finish();
                break;
            case R.id.bt_getPwd_btReSend:       //重新发送按钮
                //重新获取手机验证码
                getGetPwdCode();
                break;
            case R.id.bt_getPwd_sure:       //确定按钮
                // equals is called on the stored code, so codeNum must be non-null here; the typed
                // text is read through FuncUtil.getTextET.
                if(codeNum.equals(FuncUtil.getTextET(etCodeNum))){
                    // Only the phone number travels on, and this screen is not finished, so back
                    // returns here.
                    Intent intent = new Intent(instance,SetNewPwdActivity.class);
                    intent.putExtra("phoneNum",phoneNum);
                    FuncUtil.showToast(instance, "验证码正确，请设置密码！");
                    startActivity(intent);
                }else{
                    FuncUtil.showToast(instance, "验证码错误！");
                }
                break;
        }
    }

    /**
     * 发送POST请求获取忘记密码的验证码
     * */
    private void getGetPwdCode() {
        // The toast appears before the request is even built, whatever the outcome.
        FuncUtil.showToast(instance,"亲，请求已发送，注意查收短信！");
        //开启计时器
        myTimeCount.start();
        //设置请求参数
        AjaxParams params = new AjaxParams();
        // The new code is held apart in codeCreatedNum so the old codeNum keeps working until the
        // server confirms the send.
        codeCreatedNum = getCodeNum();
        params.put("phoneNum", phoneNum);
        params.put("codeNum", codeCreatedNum);
        LogU.i(TAG, "2获取密码获取验证码发送的信息, phoneNum:" + phoneNum);
        FinalHttp fh = new FinalHttp();
        //发送请求, 使用POST方式
        fh.post("http://api.repairhub.example/Home/User/forgetPwd", params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        LogU.i(TAG, "验证码返回的数据t:" + t.toString());
                        // An empty reply leaves codeNum unchanged and only shows a toast.
                        if(FuncUtil.isNotNull(t.toString())){
                            JSONTokener jsonTokener = new JSONTokener(t.toString());
                            try {
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                LogU.i(TAG, "JSONObj结果为:" + jsonObject.toString());
                                String statusRes = jsonObject.getString("status");
                                LogU.i(TAG, "myResult的结果为:" + statusRes);
                                // Any status other than "1", or a reply without "status", keeps
                                // the previous code in force.
                                if (statusRes.equals("1")) {
                                    // 新验证码已发送, 之后按新验证码校验
                                    codeNum = codeCreatedNum;
                                } else {
                                    FuncUtil.showToast(instance, "获取验证码失败，请稍后再试！");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
                            }
                        }else{
                            FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
                        }
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                        FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep ticking against the resend button after the
        // activity is gone.
        myTimeCount.cancel();
    }

    /**
     * 随机生成六位的验证码
     * */
    private String getCodeNum(){
        //创建一个数字StringBuilder对象
        StringBuilder numStr = new StringBuilder();
        SecureRandom random = new SecureRandom();
        //随机产生6个数
        for(int i=0;i<6;i++){
            // nextInt(10) yields one digit from 0 to 9, so six passes always give six characters
            // and keep leading zeros, e.g. 0,4,2,9,1,7 gives "042917".
            numStr.append(random.nextInt(10));
        }
        return numStr.toString();
    }
}
