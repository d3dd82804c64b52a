/*
 * Inflates a skill layout into this LinearLayout and fills in its icon and name. Only the
 * attribute-set constructor inflates the layout and finds the child views, so setViewContent needs
 * an instance built that way.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;

public class SkillItemView extends LinearLayout
{

	private ImageView ivIcon;
	private TextView tvName;

	public SkillItemView(Context context)
	{
		super(context);
	}

	public SkillItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_view_skill_item, this);
		
		ivIcon = (ImageView) findViewById(R.id.iv_skill_item_icon);
		tvName = (TextView) findViewById(R.id.tv_skill_item_name);
	}

	public void setViewContent(int idIcon, String name)
	{
		// The icon is set as a background, so it fills the view's bounds.
		ivIcon.setBackgroundResource(idIcon);
		tvName.setText(name);
	}
	
	public interface CustomViewInterface
	{
		
	}
}
