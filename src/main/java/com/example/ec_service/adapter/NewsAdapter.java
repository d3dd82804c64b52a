/*
 * Binds News items to news_item rows showing title, date and content. The icon background is
 * picked from the item's type. A null list becomes an empty one. Recycled rows reuse the
 * ViewHolder stored in their tag.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.News;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	Context context;
	/**
	 * A field rather than a local, reassigned on every getView call.
	 */
	ViewHolder holder;
	private ArrayList<News> list;

	public NewsAdapter(ArrayList<News> list, Context context) {
		this.context = context;
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<News>();
		}
	}

	public int getCount() {

		return list.size();
	}

	@Override
	public News getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before binding; newsType must be non-null, because equals is called on it below.
		String newsType = list.get(position).getNewsType();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.news_item, null);
			holder.ivNewsType = (ImageView) convertView.findViewById(R.id.iv_news_item_header);
			holder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tv_news_newsType);
			holder.tvNewsDate = (TextView) convertView.findViewById(R.id.tv_news_newsDate);
			holder.tvNewsContent = (TextView) convertView.findViewById(R.id.tv_news_newsContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "1" gets the order-notice icon; any other value gets the
		// other-notice icon.
		if (newsType.equals("1")) {
			holder.ivNewsType.setBackgroundResource(R.drawable.icon_order_notice);
		} else {
			holder.ivNewsType.setBackgroundResource(R.drawable.icon_other_notice);
		}
		holder.tvNewsTitle.setText(list.get(position).getNewsTitle());
		holder.tvNewsDate.setText(list.get(position).getNewsDate());
		holder.tvNewsContent.setText(list.get(position).getNewsContent());
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivNewsType;
		private TextView tvNewsTitle;
		private TextView tvNewsDate;
		private TextView tvNewsContent;
	}
}
