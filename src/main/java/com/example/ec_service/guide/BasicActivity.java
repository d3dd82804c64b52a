/*
 * Shows a one-time full-screen guide image over a subclass's screen. A subclass calls
 * setGuideResId before onStart. Each onStart then calls addGuideImage, which finds the view with
 * id my_content_view. If the stored flag for the guide number is not set, it adds a stretched
 * ImageView to that view's FrameLayout parent. Tapping the image removes it and records the flag
 * through MyPreferences, so later starts skip the guide.
 */
package com.example.ec_service.guide;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.ec_service.R;
import com.example.ec_service.utils.LogU;

/**
 * @description 需要引导页的界面，继承该类即可
 * 具体步骤：
 * 1.setGuideResId,设置需要显示的引导页图片(在onCreate方法中)
 * eg.setGuideResId(R.drawable.loginactivity, 1); 
 *         //SharedPreference保存此状态时会用到，根据num值来区分不同的key和flag值
 * 2.布局中需要有id=my_content_view的View，且其父布局为FrameLayout
 * 
 */
@SuppressLint("Registered")
public class BasicActivity extends FragmentActivity {

	/**
	 * Zero means no image was set, and in that case no overlay is added.
	 */
	private int guideResourceId = 0;
	/**
	 * Only 1, 2 and 3 are checked against a stored flag; any other number shows the guide on every
	 * start, and tapping it stores nothing.
	 */
	private int guideNum = 0;
	/**
	 * True while the guide image is on screen, so a later onStart does not add a second one.
	 */
	private boolean guideShown = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		addGuideImage();
	}
	
	public void addGuideImage() {
		// Returns without doing anything when the layout has no view with this id.
		final View content = getWindow().getDecorView().findViewById(R.id.my_content_view);
		if(content == null)
			return;
		// ！！1、如果此Activity引导的标志已经存在，则不再显示引导
		if(guideNum==1 && MyPreferences.activityIsGuided(this, guideNum)) {
			LogU.i("MyPreferences", "myNum==1中");
			return;
		}
		// ！！2、如果此Activity引导的标志已经存在，则不再显示引导
		if(guideNum==2 && MyPreferences.activityIsGuided(this, guideNum)) {
			LogU.i("MyPreferences", "myNum==2中");
			return;
		}
		// ！！3、如果此Activity引导的标志已经存在，则不再显示引导
		if(guideNum==3 && MyPreferences.activityIsGuided(this, guideNum)) {
			LogU.i("MyPreferences", "myNum==3中");
			return;
		}
		LogU.i("MyPreferences", "未引导过~~");
		ViewParent contentParent = content.getParent();
		// Children of a FrameLayout overlap, and the image is added last, so it is drawn over the
		// content.
		if(contentParent instanceof FrameLayout) {
			LogU.i("MyPreferences", "未引导过~ 设置引导页面~111");
			final FrameLayout frameLayout = (FrameLayout) contentParent;
			if(guideResourceId != 0 && !guideShown) { // 设置引导页资源
				LogU.i("MyPreferences", "未引导过~ 设置引导页面~222");
				final ImageView guideImage = new ImageView(BasicActivity.this);
				FrameLayout.LayoutParams layoutParams = 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(layoutParams);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(guideResourceId);
				guideImage.setOnClickListener(new View.OnClickListener() { // 点击后去除引导页面，并记录引导标志
					
					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						guideShown = false;
						// Writes the flag of this activity's own guide number.
						MyPreferences.myNum = guideNum;
						// commit writes the flag before this call returns, so the next start
						// already sees it.
						MyPreferences.setIsGuided(getApplicationContext());
					}
				});
				frameLayout.addView(guideImage);
				guideShown = true;
			} else {
				LogU.i("MyPreferences", "2222引导过~ else ~ xxx");
			}
		} else {
			LogU.i("MyPreferences", "1111引导过~ else ~ xxx");
		}
	}
	
	// 设置引导页图片及其编号，编号用于区分SharedPreferences中的引导标志
	protected void setGuideResId(int resId, int num/*SharedPreferences中用到*/) {
		guideResourceId = resId;
		this.guideNum = num;
	}
}
