/*
 * Feeds a list of transfer accounts to a ListView, with one row per TurnAccount showing its card
 * number and icon. The account the current user last used is read once from DefaultPref when the
 * adapter is built, and its row gets a visible selector mark. Accounts whose verify value is "2"
 * also show a state label. updataAccount swaps in a new list and redraws, but it does not re-read
 * the last-used account.
 */
package com.gartevik.ve.module.translatorside.receiveuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.view.VEImageView;
import com.gartevik.ve.module.translatorside.receiveuser.po.TurnAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * [转账账户列表 adapter]
 */
public class AccountListAdapter extends BaseAdapter {
    private List<TurnAccount> accounts = new ArrayList<TurnAccount>();
    private LayoutInflater mInflater;
    /**
     * Last-used account for the current user, fetched in the constructor; rows are matched to it
     * by receipt id.
     */
    private TurnAccount lastAccount;

    public AccountListAdapter(Context context, List<TurnAccount> list) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept as is, not copied, and it must not be null because getCount
        // calls size on it.
        accounts = list;
        lastAccount = DefaultPref.getInstance().
                getLastTurnAccount(UserManager.getInstance().getUser());
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated only when the ListView offers no recycled view; the ViewHolder
            // stored as the tag saves the findViewById lookups on reuse.
            convertView = mInflater.inflate(R.layout.translatorside_list_item_turn_account,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TurnAccount account = accounts.get(position);
        String icon_url = account.getIcon_url();
        String name = account.getName();
        String card_no = account.getCard_no();

        if (!TextUtils.isEmpty(card_no)) {
            viewHolder.tvNumber.setText(card_no);
        } else {
            // Cleared explicitly because a recycled row may still show the previous account's
            // number.
            viewHolder.tvNumber.setText("");
        }
        if (!TextUtils.isEmpty(icon_url)) {
            viewHolder.ivIcon.setImageURL(icon_url);
        }
        // Mark the account that was used last time
        viewHolder.ivSelecotr.setVisibility(View.GONE);
        // The selector was hidden first so a recycled row never keeps the mark; only the row whose
        // receipt id equals the last account's becomes visible.
        if (lastAccount != null) {
            if (lastAccount.getReceipt_id().equals(account.getReceipt_id())) {
                viewHolder.ivSelecotr.setVisibility(View.VISIBLE);
            }
        }
        // Same reset-then-show pattern: the label is visible only for verify exactly "2", and null
        // or any other value leaves it hidden.
        viewHolder.tvState.setVisibility(View.GONE);
        if ("2".equals(account.getVerify())) {
            viewHolder.tvState.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tvNumber;
        public TextView tvState;
        public ImageView ivSelecotr;
        public VEImageView ivIcon;

        public ViewHolder(View convertView) {
            tvNumber = (TextView) convertView.findViewById(R.id.tv_turn_account_num);
            tvState = (TextView) convertView.findViewById(R.id.tv_verify_state);
            ivSelecotr = (ImageView) convertView.findViewById(R.id.iv_turn_account_selector);
            ivIcon = (VEImageView) convertView.findViewById(R.id.tv_turn_account_icon);
        }
    }

    /**
     * Update list data.
     * 
     * @param list the list
     */
    public void updataAccount(List<TurnAccount> list) {
        accounts = list;
        notifyDataSetChanged();
    }
}
