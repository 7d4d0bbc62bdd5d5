/*
 * Shows system notifications in a ListView, with one row per SystemNotification giving its start
 * time, subject, introduction and an unread dot. Start times arrive as second counts and are
 * scaled to milliseconds before DateUtil.formatUnixTime formats them. updataNotification replaces
 * the backing list and triggers a redraw.
 */
package com.gartevik.ve.module.translatorside.receiveuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.util.DateUtil;
import com.gartevik.ve.module.translatorside.receiveuser.po.SystemNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * [信息adapter]
 */
public class SystemNotificationAdapter extends BaseAdapter {
    private List<SystemNotification> notifications = new ArrayList<SystemNotification>();
    private LayoutInflater mInflater;

    public SystemNotificationAdapter(Context context,
            List<SystemNotification> list) {
        // Holds the caller's list itself rather than a copy; it must not be null because getCount
        // reads its size.
        this.notifications = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 刷新通知列表
     * 
     * @param list
     */
    public void updataNotification(List<SystemNotification> list) {
        notifications = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return (SystemNotification) notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.translatorside_list_item_syetem_notification, null);
            // A new row gets a ViewHolder stored as its tag, so recycled rows skip the
            // findViewById lookups.
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SystemNotification s_info = notifications.get(position);

        // start_time is in seconds
        Long start_time = Long.valueOf(s_info.getStart_time()) * 1000;
        // Logged for every bound row; the value is already in milliseconds, so a stored "60" logs
        // 60000.
        Log.e("SystemNotification", "start_time:" + start_time);
        // Long.valueOf throws NumberFormatException on non-numeric start_time text, so the value
        // must be digits for the row to bind.
        String strTime = DateUtil.formatUnixTime(start_time);

        viewHolder.tvDate.setText(strTime);
        viewHolder.tvSubject.setText(s_info.getSubject());
        viewHolder.tvContent.setText(s_info.getIntroduction());
        // 0表示未读，1 表示已读
        if ("0".equals(s_info.getIsRead())) {
            // Only the exact string "0" shows the dot; "1", null or anything else hides it, which
            // also clears the dot on recycled rows.
            viewHolder.ivPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivPoint.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {
        
        /** The tv date. */
        public TextView tvDate;
        
        /** The tv subject. */
        public TextView tvSubject;
        
        /** The tv content. */
        public TextView tvContent;
        
        /** The iv point. */
        public ImageView ivPoint;

        /**
         * @param convertView the convert view
         */
            public ViewHolder(View convertView) {
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
            tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            // All four views must exist in the row layout, since getView calls methods on each one
            // without null checks.
            ivPoint = (ImageView) convertView.findViewById(R.id.ivPoint);
        }
    }

}
