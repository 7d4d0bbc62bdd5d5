/*
 * Builds a flat, sectioned language list for a ListView from a list of Language objects.
 * setCountryInfos clears both row lists. For the language-list type it then passes the recent
 * short names from DefaultPref to setRecents, which matches them to languages and calls update.
 * update assembles the rows: an optional recent title with the recent languages, a general title,
 * then every language sorted by index letter, with a letter header before each new letter. getView
 * styles each row by its item type, and getPositionForSection maps an index letter back to its
 * header row.
 */
package com.gartevik.ve.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.util.Pinyin;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.module.common.po.LanSortItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Rows actually shown, in display order: type 0 section titles, type 1 letter headers and type
	 * 2 languages; every position-based method reads this list.
	 */
	private List<LanSortItem> mGenericList;
	/**
	 * Recent languages matched by setRecents, kept in the order of the stored recent names.
	 */
	private List<LanSortItem> mRecentList;
	private List<Language> languages;

	public final static int TYPE_LANGUAGE_LIST = 0;
	/**
	 * Selects which titles and row styling apply; only TYPE_LANGUAGE_LIST is handled, and other
	 * values leave section titles unset.
	 */
	private int mType = -1;
	
	public LanguageAdapter(Context context, List<Language> languages, int type){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mType = type;
		mGenericList = new LinkedList<LanSortItem>();
		mRecentList = new LinkedList<LanSortItem>();
		this.languages = languages;
	}
	
	public void setCountryInfos(List<Language> languages){
		this.languages = languages;
    	// Both lists are cleared here because update appends to mGenericList rather than replacing
    	// it.
    	mGenericList.clear();
    	mRecentList.clear();
    	switch(mType){
    	case TYPE_LANGUAGE_LIST:
    		setRecents(DefaultPref.getInstance().getRecentLanguages());
    		break;
    	}
	}

	@Override
	public int getCount() {
		return mGenericList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGenericList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.common_list_item_language_image_text, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_adapter_label1);
			holder.mTitle1 = (TextView) convertView.findViewById(R.id.tv_adapter_label2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LanSortItem item = mGenericList.get(position);
		int type = item.getType();
		// The native-name line is shown only for language rows and hidden for headers, so recycled
		// views don't keep a stale second line.
		if (mType == TYPE_LANGUAGE_LIST && type == 2) {
			holder.mTitle1.setVisibility(View.VISIBLE);
		} else {
			holder.mTitle1.setVisibility(View.GONE);
		}
		int color_blue = mContext.getResources().getColor(R.color.text_blue_color);
		int color_black = mContext.getResources().getColor(R.color.text_black);
		// Background, padding and colour are set in every branch because a recycled view may last
		// have shown a row of another type.
		if (type == 0) {
			holder.mTitle.setTextColor(color_blue);
			convertView
			.setBackgroundResource(R.drawable.common_selector_select_dialog_item);
			convertView
			.setPadding(
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10));
			holder.mTitle.setText(item.getTitle());
		} else if(type == 1){
			holder.mTitle.setTextColor(color_blue);
			convertView
			.setBackgroundResource(R.drawable.common_selector_select_dialog_item_lable);
			convertView.setPadding(0, 0, 0, 0);
			holder.mTitle.setText(item.getTitle());
		} else if(type == 2){
			holder.mTitle.setTextColor(color_black);
			convertView
			.setBackgroundResource(R.drawable.common_selector_select_dialog_item);
			convertView
			.setPadding(
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10));
			holder.mTitle.setText(item.getTitle());
			holder.mTitle1.setText(item.getDes());
		} else {
			holder.mTitle.setTextColor(color_black);
			convertView
			.setBackgroundResource(R.drawable.common_selector_select_dialog_item);
			convertView
			.setPadding(
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10),
					ViewUtil.dip2px(mContext, 10));
			holder.mTitle.setText(item.getTitle());
		}

		return convertView;
	}
	
	public final void setRecents(List<String> recentList) {
		this.mRecentList.clear();
		// Each stored short name is matched against languages by a linear scan. The first match
		// becomes a type 2 item, and names with no match are dropped.
		Iterator<String> iterator = recentList.iterator();
		while (iterator.hasNext()) {
			String recentName = iterator.next();
			for (int i = 0; i < languages.size(); i++) {
				if (!languages.get(i).getShortName().equals(recentName)) {
					continue;
				}
				LanSortItem sortItem = new LanSortItem();
				sortItem.setType(2);
				sortItem.setTitle(languages.get(i).getFullName());
				sortItem.setDes(languages.get(i).getNativeName());
				// The sort id keeps the language's index in the source list, so a row can be
				// traced back to its Language.
				sortItem.setSortId(i);
				sortItem.setShortname(languages.get(i).getShortName());
				// The index letter comes from the first character of the full name, so full names
				// must be non-empty.
				sortItem.setLetter(Pinyin.getPinYinHeadCharUpper(sortItem
						.getTitle().substring(0, 1)));
				mRecentList.add(sortItem);
				break;
			}

		}
		update();
	}
	public final void update() {
		// The recent block, a title plus its rows, is added only when at least one recent name
		// matched.
		if (mRecentList.size() > 0) {
			LanSortItem sortItem = new LanSortItem();
			sortItem.setType(0);
			switch(mType){
			case TYPE_LANGUAGE_LIST:
				sortItem.setTitle(mContext.getString(R.string.recent_language_title));
				break;
			}
			mGenericList.add(sortItem);

			for (int i = 0; i < mRecentList.size(); i++) {
				mGenericList.add(mRecentList.get(i));
			}
		}
		LanSortItem sortItem = new LanSortItem();
		sortItem.setType(0);
		switch(mType){
		case TYPE_LANGUAGE_LIST:
			sortItem.setTitle(mContext.getString(R.string.general_language_title));
			break;
		}
		mGenericList.add(sortItem);
		
		
		// Items are built separately and sorted before being added, so the recent rows above stay
		// in their stored order.
		List<LanSortItem> tempList = new ArrayList<LanSortItem>(languages.size());
		for (int i = 0; i < languages.size(); i++) {
			LanSortItem sortItem1 = new LanSortItem();
			sortItem1.setType(2);
			sortItem1.setTitle(languages.get(i).getFullName());
			sortItem1.setDes(languages.get(i).getNativeName());
			sortItem1.setSortId(i);
			sortItem1.setShortname(languages.get(i).getShortName());
			sortItem1.setLetter(Pinyin.getPinYinHeadCharUpper(sortItem1
					.getTitle().substring(0, 1)));
			tempList.add(sortItem1);
		}
		// Collections.sort is stable, so languages sharing a letter keep their source order.
		Collections.sort(tempList, new Comparator<LanSortItem>() {
			@Override
			public int compare(LanSortItem arg0, LanSortItem arg1) {
				return (arg0.getLetter()).compareTo(arg1.getLetter());
			}
		});
		String letter = null;
		// A type 1 header is inserted whenever the letter changes; e.g. letters E, F, F give
		// header E, item, header F, item, item.
		for (int j = 0; j < tempList.size(); j++) {
			String curLetter = tempList.get(j).getLetter();
			if (!curLetter.equals(letter)) {
				letter = curLetter;
				LanSortItem itemSort = new LanSortItem();
				itemSort.setType(1);
				itemSort.setTitle(letter);
				mGenericList.add(itemSort);
			}
			letter = curLetter;
			LanSortItem sortItem2 = tempList.get(j);
			mGenericList.add(sortItem2);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first character of the row's index letter as an int, the same value
	 * getPositionForSection compares against.
	 */
	public int getSectionForPosition(int position) {
		return mGenericList.get(position).getLetter().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Requiring i to be greater than the recent count skips the recent header and the
			// recent rows, so only the sorted general section is searched.
			if (mGenericList.get(i).getType() == 2 && i>mRecentList.size()) {
				char firstChar = mGenericList.get(i).getLetter().charAt(0);
				if (firstChar == section) {
					// The first language with the letter directly follows its letter header, so i
					// - 1 is the header row; -1 below means no language has that letter.
					return i - 1;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the trimmed string's first character upper-cased when it is A-Z, otherwise "#"; e.g.
	 * " english" gives "E".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	static class ViewHolder {
		public TextView mTitle ;
		public TextView mTitle1 ;
	}
}
