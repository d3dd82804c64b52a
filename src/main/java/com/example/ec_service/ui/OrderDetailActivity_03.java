/*
 * Shows an order's progress as three step indicators, with the first two marked selected from the
 * start, and handles three taps. The back area closes the screen, the connect button fires a
 * call-button intent, and the submit button marks the third step done. Every click goes through
 * the single onClick switch. initView must run after setContentView so the view lookups find the
 * inflated layout.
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

public class OrderDetailActivity_03 extends Activity implements View.OnClickListener{

    private OrderDetailActivity_03 instance;
    private TextView tvStep01,tvStep02,tvStep03;//3个订单步骤指示控件

    private LinearLayout btBack;// 返回
    private EditText etFixMoney;//修理费用
    private Button btSubmitMoney,btConnect;// 提交金额,用户电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_03);
        initView();
    }

    //初始化View
    private void initView() {
        instance = this;
        etFixMoney = (EditText) findViewById(R.id.et_orderDetail_03_fix_money);

        btBack = (LinearLayout) findViewById(R.id.ll_orderDetail_03_back);
        btConnect = (Button) findViewById(R.id.bt_orderDetail_03_connect);
        btSubmitMoney = (Button) findViewById(R.id.bt_orderDetail_03_submit_money);

        //订单步骤指示
        tvStep01 = (TextView) findViewById(R.id.tv_orderDetail_03_step1);
        tvStep02 = (TextView) findViewById(R.id.tv_orderDetail_03_step2);
        tvStep03 = (TextView) findViewById(R.id.tv_orderDetail_03_step3);

        // Steps one and two start selected. Step three stays unselected until submit is tapped, so
        // the selected state of the three views is what shows progress.
        tvStep01.setSelected(true);
        tvStep02.setSelected(true);

        //设置监听
        btBack.setOnClickListener(this);
        btConnect.setOnClickListener(this);
        btSubmitMoney.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_orderDetail_03_back:
                finish();
                break;
            case R.id.bt_orderDetail_03_connect:
                Intent intent = new Intent();
                // The intent carries no number or data, so the system opens its call-button
                // handler without prefilling anyone.
                intent.setAction(Intent.ACTION_CALL_BUTTON);
                startActivity(intent);
                break;
            case R.id.bt_orderDetail_03_submit_money:
                //清空第三步的文字并标记为选中

                tvStep03.setText("");
                tvStep03.setSelected(true);
                break;
        }
    }
}
