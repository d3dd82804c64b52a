/*
 * Feeds a grid of skill types, where each cell shows a type's icon, fetched with Picasso from
 * Consts.baseUrl joined to the entry's icon path, and the type's name. Cells are inflated once and
 * reused through a holder kept in the view tag, so each bind only swaps the image request and the
 * text.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.SkillType;
import com.example.ec_service.utils.Consts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 技能类型网格adapter: 类型图标和类型名
 */
public class SkillTypesAdapter extends BaseAdapter {

	private ArrayList<SkillType> arr;
	private Context context;

	public SkillTypesAdapter(ArrayList<SkillType> arr, Context context) {
		this.arr = arr;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public SkillType getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_SkillType holder;
		if (convertView == null) {
			holder = new ViewHolder_SkillType();
			convertView = View.inflate(context, R.layout.skill_type_item, null);
			holder.ivTypeIcon = (ImageView) convertView.findViewById(R.id.iv_skillType_typeIcon);
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_skillType_typeName);
			convertView.setTag(holder);
		} else {
			// A recycled cell keeps its holder in the tag. Picasso's into() on the same ImageView
			// replaces any earlier request for it, so a quickly scrolled cell ends up with the
			// icon for its current position.
			holder = (ViewHolder_SkillType) convertView.getTag();
		}
		// 类型图标: 服务器给出的相对路径
		Picasso.with(context).load(Consts.baseUrl + arr.get(position).getStTypeIconUrl()).into(holder.ivTypeIcon);
		holder.tvTypeName.setText(arr.get(position).getStTypeName());
		return convertView;
	}

	class ViewHolder_SkillType {
		ImageView ivTypeIcon;	// 类型图标
		TextView tvTypeName;	// 类型名
	}
}
