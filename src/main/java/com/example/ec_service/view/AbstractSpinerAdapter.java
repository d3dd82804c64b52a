/*
 * Base list adapter for the spinner popup, drawing each item's toString() in a single TextView row
 * from spiner_item_layout. The data list is swapped as a whole by refreshData, and item ids are
 * just positions. The nested listener interface is what SpinerPopWindow calls with the chosen
 * position.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框(SpinerPopWindow)列表的adapter, 每行显示一项的文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** 选中某一项时的回调 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/** 换成新的数据列表(保留其引用) */
	public void refreshData(List<T> objects) {
		// Keeps the caller's list by reference rather than copying it, so later edits show after
		// the next notify; the list must not be null, since getCount calls size on it.
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its TextView in the tag, so inflation and findViewById happen only
		// once per row View.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.spiner_item_layout, null);
			holder.tvItem = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvItem.setText(getItem(position).toString());
		return convertView;
	}

	static class ViewHolder {
		TextView tvItem;
	}
}
