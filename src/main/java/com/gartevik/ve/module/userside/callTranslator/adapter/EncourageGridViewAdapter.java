/*
 * Feeds a grid of reward amount choices from a fastjson array and highlights at most one cell.
 * Each cell's label comes from converting the array entry at its position to Reward_price. select
 * stores the chosen index and asks the grid to redraw, and getView compares each position against
 * that index to choose the selected or normal look.
 */
package com.gartevik.ve.module.userside.callTranslator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.gartevik.ve.R;
import com.gartevik.ve.common.po.Reward_price;

/**
 * @Dec 打赏金额选择适配器
 * 
 */
public class EncourageGridViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private JSONArray jsonArray;

	/**
	 * Index of the highlighted cell; -1 means none, and since grid positions start at 0 no cell
	 * can match it.
	 */
	private int selectPosition = -1;

	public EncourageGridViewAdapter(Context context, JSONArray jsonArray) {
		mLayoutInflater = LayoutInflater.from(context);
		this.jsonArray = jsonArray;
	}

	/**
	 * 选中position个item
	 * 
	 * @param position
	 */
	public void select(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid, so getItem and getView are never asked for a position.
		return jsonArray == null ? 0 : jsonArray.size();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.user_item_encourage, parent, false);
		}
		TextView tv = convertView.findViewById(R.id.tv_encourage);
		View iv = convertView.findViewById(R.id.iv_icon);

		Reward_price item = jsonArray.getObject(position, Reward_price.class);
		tv.setText(item.getName());

		// The normal look is set first because convertView may be a recycled cell that was last
		// drawn as selected, and without this reset the old highlight would stay.
		iv.setVisibility(View.GONE);
		convertView.setBackgroundResource(R.drawable.user_shape_encourage_normal_bg);
		tv.setTextColor(Color.parseColor("#01B2F4"));

		if (position != -1 && position == selectPosition) {
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			convertView.setBackgroundResource(R.drawable.user_shape_encourage_select_bg);
			iv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
