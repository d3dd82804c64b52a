/*
 * Supplies a list of City entries to an Android list view, each row showing one city name. A row
 * is inflated from the city_item layout only when no recycled view is offered. Its TextView is
 * then kept in a holder stored as the row's tag, so recycled rows skip findViewById and only get
 * new text.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.City;

import java.util.ArrayList;

/**
 * 更换服务区域中的城市列表adapter
 */
public class ChangeCityAdapter extends BaseAdapter {
	
	private ArrayList<City> arr;			
	private Context context;		
	
	/**
	 * A null list is replaced by an empty one, so getCount returns 0 and never hits null; a
	 * non-null list is kept by reference, so later changes to it show after a refresh.
	 */
	public ChangeCityAdapter(ArrayList<City> arr,Context context){
		this.context = context;
		if(arr != null){
			this.arr = arr;
		}else{
			this.arr = new ArrayList<City>();
		}
		
	}
	
	@Override
	public int getCount(){
		return arr.size();
	}
	
	@Override
	public City getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row position doubles as its id, so ids shift when items are added or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_City holder;
		//初始化holder
		if (convertView == null) {
			holder = new ViewHolder_City();
			
			convertView = View.inflate(context, R.layout.city_item, null);
			// 设置城市名
			holder.tvCityItemName = (TextView) convertView.findViewById(R.id.tv_city_item);
			// 将外层布局和holder关联
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_City) convertView.getTag();
		}
		// 将数据绑定到视图上
		holder.tvCityItemName.setText(arr.get(position).getCityName());
		
		return convertView;
	}

	class ViewHolder_City{
		TextView tvCityItemName;		//城市名 
	}
}
