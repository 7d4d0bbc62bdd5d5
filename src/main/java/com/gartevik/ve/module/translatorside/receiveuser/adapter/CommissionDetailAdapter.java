/*
 * Binds commission transaction records to ListView rows, each showing a description, a formatted
 * time and a signed, colored amount. getView reuses rows through a ViewHolder, which also
 * remembers the amount view's color from the layout. That lets a recycled row be set back to the
 * layout color for zero amounts. updataCommission replaces the list and asks the ListView to
 * redraw.
 */
package com.gartevik.ve.module.translatorside.receiveuser.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.DateUtil;
import com.gartevik.ve.module.translatorside.receiveuser.po.CommissionDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细适配器类.
 */
public class CommissionDetailAdapter extends BaseAdapter {
    private List<CommissionDetail> mList = new ArrayList<CommissionDetail>();
    private LayoutInflater mInflater;
    /**
     * Kept to look up the green and blue amount colors from resources.
     */
    private Context context;

    /**
     * @param context the context
     * @param list the list
     */
    public CommissionDetailAdapter(Context context, List<CommissionDetail> list) {
        // The list is stored by reference; a null list would fail in getCount.
        mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 更新交易记录列表项.
     *
     * @param list the list
     */
    public void updataCommission(List<CommissionDetail> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.translatorside_list_item_commission_detail,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvDesc.setText(mList.get(position).getDesc());

        // adddate is passed to DateUtil.formatGMTUnixTime as is, with no unit conversion here.
        String date = DateUtil.formatGMTUnixTime(mList.get(position).getAdddate());
        viewHolder.tvAddate.setText(date);
        // 判断amount 是正数还是 负数，正数为 "+" 负数为 "-",有负数那么需要得到这个负数的 绝对值
        String amount = mList.get(position).getAmount();
        // amount must be a numeric string, because Double.valueOf throws on null or non-numeric
        // text. An amount of zero shows without a sign in the row's original text color.
        Double b_amout = Double.valueOf(amount);
        // Positive amounts print the original string with a plus sign, so "12.50" becomes "+$
        // 12.50" in green.
        if (b_amout != null && b_amout > 0) {
            viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.earning_detail_green));
            viewHolder.tvAmount.setText("+$ " + amount);
        } else if (b_amout != null && b_amout < 0) {
            // Negative amounts print the absolute value of the parsed double rather than the
            // string, so "-3.50" becomes "-$ 3.5", because Double's text form drops the trailing
            // zero.
            b_amout = Math.abs(b_amout);
            viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.earning_detail_bule));
            viewHolder.tvAmount.setText("-$ " + b_amout);
        } else {
            // Every branch sets a color, because a recycled view may still carry green or blue
            // from an earlier row.
            viewHolder.tvAmount.setTextColor(viewHolder.defaultAmountColors);
            viewHolder.tvAmount.setText("$ " + amount);
        }
        return convertView;
    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {

        /** The tv desc. */
        public TextView tvDesc;

        /** The addate. */
        public TextView tvAddate;

        /** The tv amount. */
        public TextView tvAmount;

        /** The amount colors from the layout. */
        public ColorStateList defaultAmountColors;

        /**
         * @param convertView the convert view
         */
            public ViewHolder(View convertView) {
            tvDesc = (TextView) convertView.findViewById(R.id.tv_service_desc);
            tvAddate = (TextView) convertView.findViewById(R.id.tv_service_adddate);
            tvAmount = (TextView) convertView.findViewById(R.id.tv_service_amount);
            // Captured when the row is first inflated, before any getView recolors it, so it holds
            // the layout's own color list.
            defaultAmountColors = tvAmount.getTextColors();
        }
    }

}
