/*
 * A small red rounded label laid over the top-right corner of a target view. The constructor
 * styles the label and leaves it hidden. It then splices a FrameLayout into the target's parent at
 * the target's own index, using the target's layout params, and moves the target inside at full
 * size with the badge on top. show and hide only toggle visibility, so show must be called before
 * anything appears.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 盖在目标控件右上角的红底白字小标签。
 * 目标控件在其父布局中的位置被一个FrameLayout取代, 目标和角标都放进这个FrameLayout。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// Converts dp to pixels: at density 2.0 the 8 dp corner radius becomes 16 px and the 5 dp
		// side padding becomes 10 px.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);

		// 用FrameLayout替换目标控件, 保持原来的位置和布局参数
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
