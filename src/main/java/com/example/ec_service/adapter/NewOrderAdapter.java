/*
 * Backs a list of new orders, where each row shows the order's repair type, address, reach time,
 * remark and trimmed creation time, plus a rob button and an ignore button. Rob starts
 * OfferActivity with the row's Order attached as a serializable extra under "newOrderInfo". Ignore
 * opens a centered confirmation dialog. Its confirm button deletes the order's NEW_ORDERS row
 * through the DAO, removes the order from the list and refreshes the view. The caller's list is
 * kept by reference, so removals also shrink that list.
 */
package com.example.ec_service.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.dao.NewOrdersDao;
import com.example.ec_service.entity.Order;
import com.example.ec_service.ui.OfferActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

public class NewOrderAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Never null after construction; positions in getView and the listeners index straight into
	 * it.
	 */
	private ArrayList<Order> list;

	private Button btSure;
	private Button btCancel;

	/**
	 * Shared across calls; each getView leaves here the holder it bound last, and the rob listener
	 * reads it.
	 */
	private ViewHolder holder;
	private NewOrdersDao orderDao;

	/**
	 * A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
	 */
	public NewOrderAdapter(ArrayList<Order> list, Context context) {
		this.context = context;
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Order>();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public boolean isEnabled(int position) {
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
	 * Reads the order ID while the item is still in the list, maps it to the table's _id, deletes
	 * that key, then removes the item and redraws.
	 */
	public void removeItem(int position) {

		orderDao = ApplicationData.getDaoSession(context).getNewOrdersDao();
		// Uses the app's open "myOrders.db" handle (the one orderDao writes through) as ApplicationData.db.
		ApplicationData.db = ApplicationData.getSQLDatabase(context);
		String orderID = String.valueOf(list.get(position).getOrderID());
		// Stays 0 if the query finds no row, and deleteByKey then runs with 0; if several rows
		// match, the loop keeps the last _id read.
		long delOrderID = 0;
		
		Cursor cursorQueryID = ApplicationData.db.rawQuery("select _id from NEW_ORDERS where ORDER_ID=?",
				new String[] { orderID });
		LogU.i("NewOrderAdapter", "_//2//_查id的游标长度为" + cursorQueryID.getCount());
		while (cursorQueryID.moveToNext()) {
			delOrderID = cursorQueryID.getLong(cursorQueryID.getColumnIndex("_id"));
			LogU.i("NewOrderAdapter", "_//3//_while中查出来的_id为:" + delOrderID);
		}
		cursorQueryID.close();
		orderDao.deleteByKey(delOrderID);
		// Later items shift down one index, e.g. removing 2 of 5 turns old item 3 into item 2;
		// notifyDataSetChanged rebinds the rows so listeners get the new positions.
		list.remove(position);
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a fresh view is inflated and looked up; a recycled view reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.new_order_fragment_item, null);
			holder.tvRepairType = (TextView) convertView.findViewById(R.id.tv_newOrder_item_type);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_newOrder_item_address);
			holder.tvReachTime = (TextView) convertView.findViewById(R.id.tv_newOrder_item_reachTime);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_newOrder_item_remark);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_newOrder_item_createTime);
			holder.btRob = (Button) convertView.findViewById(R.id.bt_newOrder_item_rob);
			holder.btIgnore = (Button) convertView.findViewById(R.id.bt_newOrder_item_ignore);

			holder.btRob.setTag(position);
			holder.btIgnore.setTag(position);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvRepairType.setText(list.get(position).getOrderRepairType());
		holder.tvAddress.setText(list.get(position).getOrderAddress());
		holder.tvReachTime.setText(list.get(position).getOrderReachTime());
		holder.tvRemark.setText(list.get(position).getOrderRemark());
		holder.tvCreateTime.setText(FuncUtil.cutFinishedOrderTimeStr(list.get(position).getOrderCreateTime()));
		// A new listener is made on every bind, so a recycled row's buttons act on the position it
		// now shows, not the one it was created for.
		holder.btRob.setOnClickListener(new NewOrderItemButtonListener(position));
		holder.btIgnore.setOnClickListener(new NewOrderItemButtonListener(position));
		return convertView;
	}

	/**
	 * Full width and wrapped height, centered; the buttons are wired before the dialog is shown.
	 */
	public void showIgnoreDialog(final int position) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_ignore_dialog);
		initView(dialog, position);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * The button fields are overwritten each time a dialog opens, so they always point at the
	 * newest dialog's buttons.
	 */
	private void initView(final Dialog dialog, final int position) {
		btSure = (Button) dialog.findViewById(R.id.bt_pop_ignoreOrder_sure);
		btCancel = (Button) dialog.findViewById(R.id.bt_pop_ignoreOrder_cancel);

		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Runs after dismissal with the position captured when the dialog was opened.
				removeItem(position);
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	private class ViewHolder {
		TextView tvRepairType;
		TextView tvAddress;
		TextView tvReachTime;
		TextView tvRemark;
		TextView tvCreateTime;
		Button btRob;
		Button btIgnore;
	}

	/**
	 * 按钮监听器 1.抢单，跳转到出价界面 2.忽略按钮，弹出dialog框
	 */
	private class NewOrderItemButtonListener implements View.OnClickListener {
		/**
		 * Fixed when the row is bound; getView makes a new listener on each rebind.
		 */
		private int position;

		public NewOrderItemButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			final int vid = v.getId();

			switch (v.getId()) {
			case R.id.bt_newOrder_item_rob:// 抢单
				// Every rob button comes from the same layout ID, so this matches whichever row's
				// holder was bound last.
				if (vid == holder.btRob.getId()) {// 跳转到出价界面
					Intent i = new Intent(context, OfferActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("newOrderInfo", list.get(position));
					i.putExtras(b);
					context.startActivity(i);
				}
				break;
			case R.id.bt_newOrder_item_ignore:// 忽略按钮
				showIgnoreDialog(position);
				break;
			default:
				break;
			}
		}

	}
}
