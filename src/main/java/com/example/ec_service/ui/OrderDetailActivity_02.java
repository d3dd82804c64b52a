/*
 * A service-progress screen whose back, contact and finish-service buttons all go through the one
 * onClick. Step one is marked selected at start. Finishing the service also marks step two and
 * opens OrderDetailActivity_03, while this screen stays on the back stack.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 继续服务界面
 */
public class OrderDetailActivity_02 extends Activity implements View.OnClickListener {

	private OrderDetailActivity_02 instance;
	private LinearLayout btBack;
	private Button btConnect;
	private Button btFinishService;
	private TextView tvStep01;
	private TextView tvStep02;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_02);
		initView();
	}
	
	private void initView() {
		instance=this;
		btBack = (LinearLayout) findViewById(R.id.ll_orderDetail_02_back);
		btConnect = (Button) findViewById(R.id.bt_startSer_connect);
		btFinishService = (Button) findViewById(R.id.bt_orderDetail_02_finish_service);
		tvStep01 = (TextView) findViewById(R.id.tv_orderDetail_02_step1);
		// The selected state marks step one as reached, so selector-based styling can show it.
		tvStep01.setSelected(true);
		tvStep02 = (TextView) findViewById(R.id.tv_orderDetail_02_step2);
		
		btBack.setOnClickListener(this);
		btConnect.setOnClickListener(this);
		btFinishService.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_orderDetail_02_back:
			//返回
			finish();
			break;
		case R.id.bt_startSer_connect:
			//联系客户
			Intent intent=new Intent();
			// ACTION_CALL_BUTTON carries no phone number here, so it only opens the dialer.
			intent.setAction(Intent.ACTION_CALL_BUTTON);
			startActivity(intent);
			break;
		case R.id.bt_orderDetail_02_finish_service:
			//完成服务
			tvStep02.setText("");
			tvStep02.setSelected(true);
			// This activity is not finished, so pressing back from the next screen returns here.
			startActivity(new Intent(instance, OrderDetailActivity_03.class));
			break;
		default:
			break;
		}
	}
}
