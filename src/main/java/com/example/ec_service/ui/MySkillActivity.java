/*
 * Shows the skill text passed in by the launching screen in one TextView, with a back row that
 * finishes the activity.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.LogU;

/**
 * 描述：我的技能
 */
public class MySkillActivity extends Activity implements View.OnClickListener {

	private String TAG = "MySkillActivity";
	private LinearLayout btBack;
	private TextView tvSkillsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_skill);
		initView();
	}

	private void initView() {
		btBack = (LinearLayout) findViewById(R.id.ll_mySkill_back);
		tvSkillsName = (TextView) findViewById(R.id.tv_mySkill_skillsName);
		btBack.setOnClickListener(this);
		// MineActivity传来的技能名称及小项个数
		String skillsName = getIntent().getStringExtra("skilslName");
		LogU.i(TAG, "技能为:" + skillsName);
		tvSkillsName.setText(skillsName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mySkill_back:
			finish();
			break;
		default:
			break;
		}
	}
}
