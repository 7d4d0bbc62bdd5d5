/*
 * Renders a single-choice list from parallel string arrays: one of labels and an optional one of
 * image names. The row count comes from the label array, and setSelectIndex marks which row's
 * check icon is shown selected.
 */
package com.gartevik.ve.module.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.BitMapUtil;

public class NormalSelectListviewAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Row labels; null gives zero rows.
     */
    private String[] mDesName = null;
    /**
     * Image names resolved through BitMapUtil. They are used only when this array has the same
     * length as the labels; otherwise icons are left unchanged.
     */
    private String[] mImageName = null;
    private int selectIndex;

    public NormalSelectListviewAdapter(Context context, String[] desName, String[] imageName, int selectIndex) {
        this.mContext = context;
        this.mDesName = desName;
        this.mImageName = imageName;
        this.selectIndex = selectIndex;
    }

    public int getCount() {
        return mDesName != null ? mDesName.length : 0;
    }

    public long getItemId(int id) {
        return id;
    }

    public Object getItem(int arg0) {
        return null;
    }

    public void setSelectIndex(int id) {
        selectIndex = id;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.common_list_item_image_text, null);

            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_adapter_label);
            holder.mTextDes = (TextView) convertView.findViewById(R.id.tv_adapter_label);
            holder.mCheckIcon = (ImageView) convertView.findViewById(R.id.cb_adapter_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTextDes.setText(mDesName[position]);

        if (null != mImageName && mImageName.length == mDesName.length) {
            Drawable drawable = BitMapUtil.getBitMapDrawable(mContext, mImageName[position]);
            holder.mIcon.setImageDrawable(drawable);
        }
        
        // Only the row at selectIndex is selected; e.g. with selectIndex 2 only the third row's
        // icon is selected, and a value outside 0 to count - 1 selects none.
        if (position == selectIndex) {
            holder.mCheckIcon.setSelected(true);
        } else {
            holder.mCheckIcon.setSelected(false);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView mTextDes;
        public ImageView mIcon;
        public ImageView mCheckIcon;
    }
}
