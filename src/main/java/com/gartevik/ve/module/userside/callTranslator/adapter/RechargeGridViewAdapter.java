/*
 * Shows recharge amounts in a grid using a fastjson array of entries, each converted to Pay_price
 * for its label. The cell whose position equals the stored selection gets the selected background,
 * white text and a visible icon. Calling select with a new index redraws the grid, and select(-1)
 * clears the highlight.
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
import com.gartevik.ve.common.po.Pay_price;

/**
 * @Dec 充值金额选择适配器
 *
 */
public class RechargeGridViewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    private Context context;

    private JSONArray jsonArray;

    /**
     * -1 means nothing is selected; the check in getView needs both position != -1 and equality,
     * so only a real, matching index lights up.
     */
    private int selectPosition = -1;

    public RechargeGridViewAdapter(Context context, JSONArray pay_price) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        jsonArray = pay_price;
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
        // A null array yields zero cells rather than a crash, and getItem and getView are only
        // asked for positions below this count.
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
            convertView = mLayoutInflater.inflate(R.layout.user_item_recharge, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tv_gold);
        View iv = convertView.findViewById(R.id.iv_icon);

        Pay_price item = jsonArray.getObject(position, Pay_price.class);
        tv.setText(item.getName());
        // Normal styling is applied before the selection check so a recycled cell carries no
        // highlight over from the position it showed before.
        iv.setVisibility(View.GONE);
        convertView.setBackgroundResource(R.drawable.user_recharge_gold_normal_bg);
        tv.setTextColor(Color.parseColor("#06A6E4"));


        if (position != -1 && position == selectPosition) {
            tv.setTextColor(Color.WHITE);
            convertView.setBackgroundResource(R.drawable.user_recharge_gold_select_bg);
            iv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
