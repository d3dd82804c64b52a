/*
 * Drives a countdown on a button: each tick disables it, greys its text and shows the seconds
 * left, and on finish it restores black text and makes it clickable again.
 */
package com.example.ec_service.view;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

public class MyTimeCount extends CountDownTimer {
	Button btChecking;
	
	public MyTimeCount(long millisInFuture, long countDownInterval,Button btChecking) {
		super(millisInFuture, countDownInterval);
		this.btChecking=btChecking;
	}

	@Override
	public  void onFinish() {
		btChecking.setText("重新发送短信");  
		btChecking.setTextColor(Color.BLACK);
		btChecking.setClickable(true);
	}

	@Override
	public  void onTick(long millisUntilFinished) {  
		 btChecking.setClickable(false);
		 btChecking.setTextColor(Color.LTGRAY);
         // Integer division floors the value, so 59500 ms shows 59.
         btChecking.setText(millisUntilFinished / 1000 + "秒后重新发送");
	}

	
}
