/*
 * Shows skill names as toggleable tiles. booleanList keeps each position's chosen state,
 * changeState flips it and redraws, and getSelectedItems turns the chosen positions into skill
 * IDs. arr, itemIDsArr and booleanList are indexed in parallel, so itemIDsArr needs an entry for
 * every name. booleanList is sized once in the constructor, so items added to arr later have no
 * state entry.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;
import java.util.Vector;

public class SkillItemsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> arr;// 技能名的ArrayList
	private ArrayList<Integer> itemIDsArr;// 技能名对应的ID
	/**
	 * 用Vector保存每个item的状态
	 */
	private Vector<Boolean> booleanList = new Vector<Boolean>();
	/**
	 * 已经选中的技能
	 */
	private ArrayList<String> selectedArr;// 已选中项,缓存
	private ArrayList<String> selectedIDsArr;// 返回技能ID

	/**
	 * A null arr replaces both lists with empty ones, even when itemIDsArr is not null.
	 */
	public SkillItemsAdapter(ArrayList<String> arr, ArrayList<Integer> itemIDsArr, Context context) {
		this.context = context;
		if (arr != null) {
			this.arr = arr;
			this.itemIDsArr = itemIDsArr;
		} else {
			this.arr = new ArrayList<String>();
			this.itemIDsArr = new ArrayList<Integer>();
		}
		for (int i = 0; i < this.arr.size(); i++) {
			booleanList.add(false);
		}
		selectedArr = new ArrayList<String>();
		selectedIDsArr = new ArrayList<String>();
	}

	@Override
	public int getCount() {

		return arr.size();
	}

	@Override
	public Object getItem(int position) {

		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_Skill holder;
		if (convertView == null) {
			
			holder = new ViewHolder_Skill();
			convertView = View.inflate(context, R.layout.skill_item, null);
			holder.tvSkillItemName = (TextView) convertView.findViewById(R.id.tv_skill_item02);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_Skill) convertView.getTag();
		}
		holder.tvSkillItemName.setText(arr.get(position));
		// The background is rebuilt from the stored state on every bind, so a recycled tile never
		// keeps another position's look.
		holder.tvSkillItemName.setBackgroundDrawable(makeBg(booleanList.get(position)));
		// Reapplied after the background, since setting a background drawable can replace the
		// view's padding.
		holder.tvSkillItemName.setPadding(30, 20, 30, 20);
		
		return convertView;
	}

	class ViewHolder_Skill {
		TextView tvSkillItemName;
	}

	/**
	 * 创建两张图片的layerdrawable
	 */
	private LayerDrawable makeBg(boolean isChosen) {
		Bitmap mainBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_bg_normal);
		Bitmap selectedBmp;
		if (isChosen) {
			selectedBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_bg_selected);
		} else {
			selectedBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_bg_normal);
		}

		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(mainBmp);
		array[1] = new BitmapDrawable(selectedBmp);
		LayerDrawable la = new LayerDrawable(array);
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(0, 0, 0, 0, 0);
		return la;
	}

	/**
	 * 改变状态
	 */
	public void changeState(int position) {
		// Toggles one entry, e.g. false becomes true, then redraws so makeBg shows the new state.
		booleanList.setElementAt(!booleanList.elementAt(position), position);
		notifyDataSetChanged();
		
	}
	/**
	 * 返回技能ID
	 */
	public ArrayList<String> getSelectedItems() {
		// Cleared on each call, so the result reflects only the current states; the same list
		// object is returned every time, so a caller's earlier reference changes too.
		selectedIDsArr.clear();
		for (int i = 0; i < booleanList.size(); i++) {
			if (booleanList.get(i)) {
				// The contains check on IDs stops duplicates, e.g. states [true, false, true] with
				// IDs [4, 7, 9] yield ["4", "9"].
				if (!selectedArr.contains(arr.get(i)) && !selectedIDsArr.contains(String.valueOf(itemIDsArr.get(i)))) {
					selectedIDsArr.add(String.valueOf(itemIDsArr.get(i)));
				}
			}
		}
		LogU.i("broadcast", "adapter传之前:"+selectedIDsArr.size());
		return selectedIDsArr;
	}
}
