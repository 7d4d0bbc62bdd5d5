/*
 * Shows a list of Language objects as rows with a full name, a native name and a check icon.
 * setSeleLanguage stores the chosen Language and refreshes, and getView compares each row's
 * Language to it with equals. setDateList swaps the whole backing list and refreshes.
 */
package com.gartevik.ve.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.po.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectListviewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor and setDateList store the caller's list itself, so later changes to that
     * list appear after the next refresh.
     */
    private List<Language> dateList = new ArrayList<Language>();
    private LayoutInflater inflater;
    private int          selectIndex;
    private Language seleLanguage;

    public LanguageSelectListviewAdapter(Context context, List<Language> dataList, int selectIndex) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.dateList = dataList;
        this.selectIndex = selectIndex;
    }

    public List<Language> getDateList() {
        return dateList;
    }

    public void setDateList(List<Language> dateList) {
        this.dateList = dateList;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return dateList.size();
    }

    public long getItemId(int id) {
        return id;
    }

    /**
     * Returns null for every position, so callers get row data through getDateList.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public void setSelectIndex(int id) {
        selectIndex = id;
        notifyDataSetChanged();
    }
    
    public void setSeleLanguage(Language language){
    	this.seleLanguage = language;
    	notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_list_item_select_text, null);
            holder.tvName1 = (TextView) convertView.findViewById(R.id.tv_adapter_label1);
            holder.tvName2 = (TextView) convertView.findViewById(R.id.tv_adapter_label2);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_adapter_label);
            holder.mCheckIcon = (ImageView) convertView.findViewById(R.id.cb_adapter_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Language language = dateList.get(position); 

        holder.tvName1.setText(language.getFullName());
        holder.tvName2.setText(language.getNativeName());
        
        // Selection is set or cleared on every bind because recycled rows may carry the previous
        // row's state; with no selected Language, no row is checked.
        if(seleLanguage != null && seleLanguage.equals(language)){
        	holder.mCheckIcon.setSelected(true);
        } else {
        	holder.mCheckIcon.setSelected(false);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView tvName1;
        public TextView tvName2;
        public ImageView mIcon;
        public ImageView mCheckIcon;
    }
}
