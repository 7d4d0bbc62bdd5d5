/*
 * Shows each CountryInfo in dateList as a row with its full name, its flag looked up by short
 * name, and a check icon that is selected when the row's country equals selectCountryInfo.
 * setDateList and setSelectCountryInfo replace their field and call notifyDataSetChanged so the
 * list redraws, and setSelectIndex does the same for selectIndex.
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
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.util.BitMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家选择列表适配器
 */
public class CountrySelectListviewAdapter extends BaseAdapter{
	
	private List<CountryInfo> dateList=new ArrayList<CountryInfo>(); 		// 数据集合
	private LayoutInflater inflater;                    // 布局加载器
	private Context mContext;
	private int selectIndex;
	private CountryInfo selectCountryInfo;
	
	/**
	 * The list is kept by reference, so rows come from the caller's own list.
	 */
	public CountrySelectListviewAdapter(Context context,List<CountryInfo> objs,int selectIndex){
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.dateList = objs;
		this.selectIndex = selectIndex;
	}

	public List<CountryInfo> getDateList() {
		return dateList;
	}

	public void setDateList(List<CountryInfo> dateList) {
		this.dateList = dateList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public Object getItem(int id) {
		return null;
	}

	public void setSelectCountryInfo(CountryInfo selectCountryInfo){
		this.selectCountryInfo = selectCountryInfo;
		notifyDataSetChanged();
	}
	public void setSelectIndex(int id){
		this.selectIndex = id;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View cv, ViewGroup vg) {
		ViewHolder holder = new ViewHolder();
		
		// 如果子视图为空则重新加载视图
		if (cv == null) {
			// 绑定现在使用的视图
			cv = inflater.inflate(R.layout.common_list_item_select_text, null);
			holder.tvName1 = (TextView) cv.findViewById(R.id.tv_adapter_label1);
			holder.tvName2 = (TextView) cv.findViewById(R.id.tv_adapter_label2);
			holder.mIcon=(ImageView) cv.findViewById(R.id.iv_adapter_label);
			holder.mCheckIcon = (ImageView)cv.findViewById(R.id.cb_adapter_label);
			cv.setTag(holder);
		} else {
			// A recycled row brings its holder in the tag, so its views are not looked up again.
			holder = (ViewHolder) cv.getTag();
		}
		CountryInfo info = dateList.get(position);
		holder.tvName1.setText(info.getFullName());
		
		// The second label is always hidden and the flag always shown.
		holder.tvName2.setVisibility(View.GONE);
		holder.mIcon.setVisibility(View.VISIBLE);
		Drawable drawable= BitMapUtil.getBitMapDrawable(mContext, info.getShortName());

		holder.mIcon.setImageDrawable(drawable);


		// Selection uses CountryInfo.equals and is set in both cases, so a recycled row does not
		// keep the check of the row it showed before.
		if(selectCountryInfo!=null && selectCountryInfo.equals(info)){
			holder.mCheckIcon.setSelected(true);
		} else {
			holder.mCheckIcon.setSelected(false);
		}
		return cv;
	}
	
	private class ViewHolder {
		 
		public TextView tvName1;
		public TextView tvName2;
		public ImageView mCheckIcon;
		public ImageView mIcon;
	}
}
