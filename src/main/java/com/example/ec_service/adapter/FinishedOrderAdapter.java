/*
 * Feeds completed orders into an Android list, one row per Order, showing number, finish time,
 * customer, repair type, total and a customer avatar loaded with Picasso. Rows with status "6" or
 * "7" show how they were paid and hide the change-charge button. Other rows show that button, and
 * its listener opens ChangeChargeActivity2 with the row's order in the intent extras. Row clicks
 * are disabled, so the button is the only tap target. The holder field is shared between getView
 * and the listener.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.ui.ChangeChargeActivity2;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 已完成类型订单列表的adapter
 */
public class FinishedOrderAdapter extends BaseAdapter {
	
	private ArrayList<Order> list;		//装订单实体的集合
	Context context;					
	/**
	 * Reassigned on every getView call, so it points at the holder of the row bound most recently;
	 * the click listener reads its button id.
	 */
	ViewHolder holder;
	
	public FinishedOrderAdapter(ArrayList<Order> list,Context context){
		this.context = context;
		
		// A null list becomes an empty one so getCount returns 0 instead of failing.
		if(list == null)
			this.list = new ArrayList<Order>();
		else
			this.list = list;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		
		return false;
	}
	
	/**
	 * Returning false for every position disables row clicks; only the change-charge button
	 * responds.
	 */
	@Override
	public boolean isEnabled(int position) {
		//true item可点击
		return false;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * Removes by index and redraws the list; the position must be within 0..size-1, or ArrayList
	 * throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position){
		list.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 初始化holder
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.finished_order_fragment_item, null);
			// 用户头像
			holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.iv_finished_order_item_header);
			//交易状态
			holder.tvCompleteMoney = (TextView) convertView.findViewById(R.id.tv_finished_order_item_completeMoney);
			// 订单编号
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_finished_order_item_number);
			// 订单完成时间
			holder.tvFinishedTime = (TextView) convertView.findViewById(R.id.tv_finished_order_item_date);
			// 客户姓名
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_finished_order_item_name);
			// 维修类型
			holder.tvRepairType = (TextView) convertView.findViewById(R.id.tv_finished_order_item_kind);
			// 总价
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_finished_order_item_totalMoney);
			// 更改收费按钮
			holder.btChangeCharge = (Button) convertView.findViewById(R.id.bt_finished_order_item_changeCharge);
			//设置tag
			holder.btChangeCharge.setTag(position);
			// 将外层布局和holder关联
			convertView.setTag(holder);
		} else {
			holder = (FinishedOrderAdapter.ViewHolder) convertView.getTag();
		}
		//已成交订单状态为6或7
		if(list.get(position).getOrderStatus().equals("6") || list.get(position).getOrderStatus().equals("7")){
			
			holder.btChangeCharge.setVisibility(View.GONE);
			
			if(list.get(position).getOrderPayment().equals("0")){
				holder.tvCompleteMoney.setText("已现金支付");
			}else{
				holder.tvCompleteMoney.setText("已在线支付");
			}
			
			holder.tvCompleteMoney.setVisibility(View.VISIBLE);
		}else {
			holder.btChangeCharge.setVisibility(View.VISIBLE);
			
			holder.tvCompleteMoney.setVisibility(View.GONE);
		}
		holder.tvNumber.setText(list.get(position).getOrderNum());
		// 设置订单时间
		holder.tvFinishedTime.setText(FuncUtil.cutFinishedOrderTimeStr(list.get(position).getOrderFinishedTime()));
		holder.tvName.setText(list.get(position).getOrderCustomerName());
		holder.tvRepairType.setText(list.get(position).getOrderRepairType());
		
		holder.tvMoney.setText(list.get(position).getOrderTotalMoney()+"元");
		//加载图片
		Picasso.with(context).load("http://service.example/"+list.get(position).getOrderCusHeaderUrl()).into(holder.ivHeader);
		
		//注册按钮点击事件
		holder.btChangeCharge.setOnClickListener(new FinishedOrderItemButtonListener(position));
		
		return convertView;
	}

	// 控件类
	private class ViewHolder {
		private TextView tvCompleteMoney;	//交易状态
		private TextView tvNumber;			// 订单编号
		private TextView tvFinishedTime;		// 订单完成时间
		private TextView tvName;			// 姓名
		private TextView tvRepairType;		// 维修类型
		private TextView tvMoney;			//订单总价
		private RoundImageView ivHeader;			// 头像
		private Button btChangeCharge;			// 更改收费
	}

	// 按钮点击监听
	private class FinishedOrderItemButtonListener implements View.OnClickListener {
		private int position;

		public FinishedOrderItemButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// 得到点击的id
			int vid = v.getId();
				
			switch (v.getId()) {
				case R.id.bt_finished_order_item_changeCharge:
					// Compares with the shared holder's button id, which matches the clicked id
					// because every row inflates the same layout.
					if (vid == holder.btChangeCharge.getId()) {
						Intent i = new Intent(context,ChangeChargeActivity2.class);
						Bundle b = new Bundle();
						// The order is passed as Serializable, so the Order entity must implement
						// Serializable.
						b.putSerializable("finishedOrder", list.get(position));
						i.putExtras(b);
						context.startActivity(i);
					}
					break;		
			}
		}
	}
}
