/*
 * Feeds a ListView of customer-service contacts, where each row shows the name and phone number of
 * one CusService entry from the list given at construction. getView inflates the row layout only
 * when the list passes no recycled view. It caches the two TextViews in a holder stored as the
 * view's tag, so later binds skip the lookups.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.CusService;

import java.util.ArrayList;

/**
 * 客服列表adapter: 客服名和电话
 */
public class CusServiceAdapter extends BaseAdapter {

	/**
	 * Held by reference, so getCount and getView read the caller's list directly, and changes to
	 * it appear after notifyDataSetChanged.
	 */
	private ArrayList<CusService> arr;
	private Context context;

	public CusServiceAdapter(ArrayList<CusService> arr, Context context) {
		this.arr = arr;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public CusService getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_CusService holder;
		if (convertView == null) {
			holder = new ViewHolder_CusService();
			convertView = View.inflate(context, R.layout.cus_service_item, null);
			holder.tvCsName = (TextView) convertView.findViewById(R.id.tv_cs_item_name);
			holder.tvCsPhoneNum = (TextView) convertView.findViewById(R.id.tv_cs_item_phoneNum);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so only the two texts are
			// replaced.
			holder = (ViewHolder_CusService) convertView.getTag();
		}
		holder.tvCsName.setText(arr.get(position).getCsName());
		holder.tvCsPhoneNum.setText(arr.get(position).getCsPhoneNum());
		return convertView;
	}

	class ViewHolder_CusService {
		TextView tvCsName;		// 客服名
		TextView tvCsPhoneNum;	// 客服电话
	}
}
