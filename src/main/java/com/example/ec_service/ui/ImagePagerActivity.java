/*
 * Shows a full-screen pager of images whose relative paths arrive in the launching Intent as a
 * string array, starting at a given index. initView reads the extras, attaches the adapter and a
 * page listener that keeps the "n/total" indicator current, then jumps to the start page. The
 * adapter inflates one page per position on demand and asks the shared ImageLoader to fetch
 * Consts.imgBaseUrl plus that path. The load callbacks show that page's progress bar while loading
 * and hide it on completion or failure.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 描述：查看大图，左右滑动切换图片
 */
public class ImagePagerActivity extends Activity {

	private String TAG = "ImagePagerActivity";
	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;
	private int pagerPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		initView();
	}

	private void initView() {
		// Precondition: the launching Intent must carry "image_urls", because urls.length is read
		// on the next line and again by the adapter's getCount.
		urls = getIntent().getStringArrayExtra("image_urls");
		// Falls back to page 0 when "image_index" is absent.
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		LogU.i(TAG, "图片个数:" + urls.length + ",当前位置:" + pagerPosition);

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		mPager.setCurrentItem(pagerPosition);
		// The start page's indicator is set directly here rather than waiting for a page-change
		// callback.
		setIndicator(pagerPosition);
	}

	/**
	 * 显示当前页数 n/总数
	 */
	private void setIndicator(int position) {
		// Passes the one-based page number and the total to the viewpager_indicator format, so
		// position 2 of 5 images passes 3 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
	}

	/**
	 * Each page View serves as its own key object, which is why isViewFromObject compares identity
	 * and destroyItem removes that same View.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false, so the page is attached explicitly by
			// container.addView below before it is returned.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			// 订单图片为相对路径，加上图片前缀
			ImageLoader.getInstance().displayImage(Consts.imgBaseUrl + urls[position], imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogU.i(TAG, "图片加载失败:" + imageUri);
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}
			});
			// ViewPager expects instantiateItem to add the page to the container itself; returning
			// it unattached would leave the page blank.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
