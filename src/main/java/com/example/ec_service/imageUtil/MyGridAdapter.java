/*
 * Fills a grid with order images. Each cell's ImageView is loaded by Universal Image Loader from
 * Consts.imgBaseUrl joined to the path at that position, so the array length sets the cell count.
 * Cells are inflated once and reused through a holder kept in the view tag.
 */
package com.example.ec_service.imageUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.ec_service.R;
import com.example.ec_service.utils.Consts;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单图片网格adapter, 图片用 Universal Image Loader 加载; urls 为图片的相对路径
 */
public class MyGridAdapter extends BaseAdapter {
	private String[] urls;
	private Context context;

	public MyGridAdapter(String[] urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public String getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.gridview_item, null);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.album_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// displayImage is called on every bind, recycled cells included, so a reused ImageView is
		// pointed at the image for its new position.
		ImageLoader.getInstance().displayImage(Consts.imgBaseUrl + urls[position], holder.ivImage);
		return convertView;
	}

	class ViewHolder {
		ImageView ivImage;
	}
}
