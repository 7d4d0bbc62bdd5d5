/*
 * Builds a country list for a ListView from a list of CountryInfo. The list has an optional block
 * of recently chosen countries under a heading, then every country under a second heading, sorted
 * by a letter taken from the first character of its name and split into letter groups.
 * setCountryInfos reads the recent short names for the adapter's type from DefaultPref and passes
 * them to setRecents, which matches them against countryInfos and calls update to append all rows
 * to mGenericList and refresh the view. getView draws each row by its item type: 0 for headings, 1
 * for letter labels, 2 for countries.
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
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.util.Pinyin;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.module.common.po.CountrySortItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 国家列表适配器（最近选择 + 按首字母分组）
 */
public class CountriesAdapter extends BaseAdapter {
    /**
     * The three list types choose which recent list is read, which heading strings are used and
     * which extra columns a country row shows.
     */
    public static final int TYPE_COUNTRYCODE_LIST = 0;
    public static final int TYPE_COUNTRY_LIST = 1;
    public static final int TYPE_COUNTRY_PSDN_LIST = 2;

    private LayoutInflater mInflater;
    /**
     * Holds the rows actually shown, in display order: headings, recent countries, letter labels
     * and all countries; getCount, getItem and getView all index into it.
     */
    private List<CountrySortItem> mGenericList;
    /**
     * Holds the recent countries only, so update can copy them in and getPositionForSection can
     * skip over them.
     */
    private List<CountrySortItem> mRecentList;
    private int mType = -1;

    private Context mContext;

    private List<CountryInfo> countryInfos;

    /**
     * Stores the inputs but builds no rows, so getCount is 0 until setCountryInfos is called.
     */
    public CountriesAdapter(Context context, List<CountryInfo> countryInfos, int type) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mType = type;
        mGenericList = new LinkedList<CountrySortItem>();
        mRecentList = new LinkedList<CountrySortItem>();
        this.countryInfos = countryInfos;
    }

    public void setCountryInfos(List<CountryInfo> countryInfos) {
        this.countryInfos = countryInfos;
        // Both lists are cleared first because setRecents and update only add to them; without
        // this, each call would append a second copy of every row.
        mGenericList.clear();
        mRecentList.clear();

        // A type outside the three constants matches no branch, so no recent list is read and no
        // rows are built.
        if (mType == TYPE_COUNTRY_LIST) {
            setRecents(DefaultPref.getInstance().getRecentCountries());
        } else if (mType == TYPE_COUNTRYCODE_LIST) {
            setRecents(DefaultPref.getInstance().getRecentCountryCodes());
        } else if (mType == TYPE_COUNTRY_PSDN_LIST) {
            setRecents(DefaultPref.getInstance().getRecentCountryCodesPsdn());
        }
    }

    public int getCount() {
        return mGenericList.size();
    }

    public Object getItem(int position) {
        return mGenericList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views in the view tag so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mTitle1;
        public TextView mCharge;
        public TextView mCharge1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CountriesAdapter.ViewHolder holder;
        View v = convertView;

        // A null convertView means a new row is inflated; otherwise the holder stored in its tag
        // is reused.
        if (convertView == null) {
            holder = new CountriesAdapter.ViewHolder();
            v = mInflater.inflate(R.layout.common_list_item_normal_image_text, null);
            holder.mTitle = (TextView) v.findViewById(R.id.tv_adapter_label);
            holder.mTitle1 = (TextView) v.findViewById(R.id.tv_adapter_label1);
            holder.mIcon = (ImageView) v.findViewById(R.id.iv_adapter_label);
            holder.mCharge = (TextView) v.findViewById(R.id.tv_adapter_label_right);
            holder.mCharge1 = (TextView) v.findViewById(R.id.tv_adapter_label_right1);
            v.setTag(holder);

        } else {
            holder = (CountriesAdapter.ViewHolder) v.getTag();
        }

        CountrySortItem dateObj = mGenericList.get(position);
        int type = dateObj.getType();
        // Only country rows (type 2) show a flag, looked up by the country's short name; headings
        // and letter labels hide the icon.
        if ((mType == TYPE_COUNTRYCODE_LIST
                || mType == TYPE_COUNTRY_PSDN_LIST || mType == TYPE_COUNTRY_LIST) && type == 2) {
            holder.mIcon.setVisibility(View.VISIBLE);
            Drawable drawable = BitMapUtil.getBitMapDrawable(mContext, dateObj.getShortname());
            holder.mIcon.setImageDrawable(drawable);
        } else {
            holder.mIcon.setVisibility(View.GONE);

        }

        // The PSDN type shows the code under the name and a per-minute charge on the right; for
        // example, code 44 is drawn as "+44".
        if (mType == TYPE_COUNTRY_PSDN_LIST && type == 2) {

            holder.mCharge1.setVisibility(View.VISIBLE);

            holder.mTitle1.setVisibility(View.VISIBLE);

        } else {

            holder.mCharge1.setVisibility(View.GONE);

            holder.mTitle1.setVisibility(View.GONE);
        }

        // The country code type shows the code in the right column instead.
        if ((mType == TYPE_COUNTRYCODE_LIST) && type == 2) {
            holder.mCharge.setVisibility(View.VISIBLE);

        } else {

            holder.mCharge.setVisibility(View.GONE);
        }

        int blue = mContext.getResources().getColor(R.color.text_blue_color);
        int gray = mContext.getResources().getColor(R.color.text_black);

        // Every branch sets colour, background and padding again because a recycled row keeps
        // whatever the previous row set; letter labels (type 1) get zero padding while the other
        // rows get 10 dp on each side.
        if (type == 0) {
            holder.mTitle.setTextColor(blue);
            v.setBackgroundResource(R.drawable.common_selector_select_dialog_item);
            v.setPadding(ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10));
            holder.mTitle.setText(dateObj.getTitle());

        } else if (type == 1) {
            holder.mTitle.setTextColor(blue);
            v.setBackgroundResource(R.drawable.common_selector_select_dialog_item_lable);
            v.setPadding(0, 0, 0, 0);
            holder.mTitle.setText(dateObj.getTitle());

        } else if (type == 2) {
            holder.mTitle.setTextColor(gray);

            v.setBackgroundResource(R.drawable.common_selector_select_dialog_item);
            v.setPadding(ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10));
            holder.mTitle.setText(dateObj.getTitle());
            // These texts are filled for every country row, and the visibility set above decides
            // which of them show for the current type.
            holder.mTitle1.setText("+" + dateObj.getCode());
            holder.mCharge.setText("+" + dateObj.getCode());
            holder.mCharge1.setText("USD" + dateObj.getCharge() + "/min");
        } else {
            holder.mTitle.setTextColor(gray);
            v.setBackgroundResource(R.drawable.common_selector_select_dialog_item);
            v.setPadding(ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10),
                    ViewUtil.dip2px(mContext, 10));
            holder.mTitle.setText(dateObj.getTitle());
        }
        return v;
    }

    /**
     * 设定最近选择项目标签
     *
     * @param labels
     */
    public final void setRecents(List<String> labels) {
        // Each label is matched to the first CountryInfo with an equal short name, and labels with
        // no match are dropped. Matches keep the order of labels, so labels "A", "X", "B" with no
        // country for "X" give two recent rows, A then B.
        mRecentList.clear();
        Iterator<String> it = labels.iterator();
        while (it.hasNext()) {

            String label = it.next();
            for (int i = 0; i < countryInfos.size(); i++) {// i是索引
                if (countryInfos.get(i).getShortName().equals(label)) {
                    CountrySortItem dateObj = new CountrySortItem();
                    dateObj.setType(2);
                    dateObj.setTitle(countryInfos.get(i).getFullName());
                    dateObj.setCharge(countryInfos.get(i).getCharge());
                    // The sort id is the country's index in countryInfos.
                    dateObj.setSortId(i);
                    dateObj.setShortname(countryInfos.get(i).getShortName());
                    // The letter is the uppercase pinyin head character of the title's first
                    // character, and it drives both sorting and grouping.
                    dateObj.setLetter(Pinyin.getPinYinHeadCharUpper(dateObj.getTitle().substring(0, 1)));
                    // A missing zip code leaves the code unset; a present one must parse as an
                    // int, or Integer.parseInt throws NumberFormatException.
                    if (countryInfos.get(i).getZipCode() != null) {
                        dateObj.setCode(Integer.parseInt(countryInfos.get(i).getZipCode()));
                    }
                    mRecentList.add(dateObj);
                    break;
                }

            }

        }
        // update runs right away, so the matched recent rows are placed in mGenericList at once.
        update();
    }

    /**
     * 列表内容更新处理
     */
    public final void update() {
        // 最近选择项目
        if (mRecentList.size() > 0) {
            // 标题
            CountrySortItem title = new CountrySortItem();
            // The recent block is added only when at least one label matched: a type-0 heading
            // followed by the recent rows in their stored order.
            title.setType(0);
            if (mType == TYPE_COUNTRY_LIST) {
                title.setTitle(mContext.getString(R.string.recent_country_title));
            } else if (mType == TYPE_COUNTRYCODE_LIST) {
                title.setTitle(mContext.getString(R.string.recent_countrycode_title));
            } else if (mType == TYPE_COUNTRY_PSDN_LIST) {
                title.setTitle(mContext.getString(R.string.recent_countrycode_title));
            }
            mGenericList.add(title);

            for (int i = 0; i < mRecentList.size(); i++) {
                mGenericList.add(mRecentList.get(i));
            }
        }

        // 列表标题
        CountrySortItem title = new CountrySortItem();
        // The general heading is always added, even when countryInfos is empty.
        title.setType(0);
        if (mType == TYPE_COUNTRY_LIST) {
            title.setTitle(mContext.getString(R.string.general_country_title));
        } else if (mType == TYPE_COUNTRYCODE_LIST) {
            title.setTitle(mContext.getString(R.string.general_countrycode_title));
        } else if (mType == TYPE_COUNTRY_PSDN_LIST) {
            title.setTitle(mContext.getString(R.string.general_countrycode_title));
        }
        mGenericList.add(title);

        // 普通列表
        List<CountrySortItem> gList = new ArrayList<CountrySortItem>(countryInfos.size());
        for (int i = 0; i < countryInfos.size(); i++) {

            // Each country becomes a type-2 row built the same way as in setRecents, so a recent
            // country appears twice: once in the recent block and once in its letter group.
            CountrySortItem dateObj = new CountrySortItem();
            dateObj.setType(2);
            dateObj.setTitle(countryInfos.get(i).getFullName());
            dateObj.setCharge(countryInfos.get(i).getCharge());
            dateObj.setSortId(i);
            dateObj.setShortname(countryInfos.get(i).getShortName());

            dateObj.setLetter(Pinyin.getPinYinHeadCharUpper(dateObj.getTitle().substring(0, 1)));
            if (countryInfos.get(i).getZipCode() != null) {
                dateObj.setCode(Integer.parseInt(countryInfos.get(i).getZipCode()));
            }


            gList.add(dateObj);
        }

        // 排序
        Collections.sort(gList, new Comparator<CountrySortItem>() {
            // Collections.sort is stable, so countries with the same letter keep their order from
            // countryInfos.
            public int compare(CountrySortItem s1, CountrySortItem s2) {
                return s1.getLetter().compareTo(s2.getLetter());
            }
        });

        // 添加分组信息
        String preLetter = null;
        int gSize = gList.size();
        // A type-1 label holding the letter goes before the first country of each letter;
        // preLetter starts as null, so the first country always gets one. Sorted letters A, A, B
        // give label A, country, country, label B, country.
        for (int i = 0; i < gSize; i++) {
            String currentLetter = gList.get(i).getLetter();
            if (!currentLetter.equals(preLetter)) {
                CountrySortItem dateItem = new CountrySortItem();
                dateItem.setType(1);
                dateItem.setTitle(currentLetter);
                mGenericList.add(dateItem);
            }
            preLetter = currentLetter;

            CountrySortItem dateObj = gList.get(i);
            mGenericList.add(dateObj);
        }

        // Tells the attached ListView to redraw from mGenericList.
        notifyDataSetChanged();
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the row's letter as its section number, for example 65 for a
        // row whose letter is "A".
        return mGenericList.get(position).getLetter().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Only country rows past the recent block count. With n recents, the recent heading is row
        // 0 and the recents fill rows 1 to n, so i > n skips them; with none, it skips the general
        // heading at row 0.
        for (int i = 0; i < getCount(); i++) {
            if (mGenericList.get(i).getType() == 2
                    && i > mRecentList.size()) {

                String sortStr = mGenericList.get(i).getLetter();
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    // The first matching country sits right after its letter label, so i - 1 is
                    // the label's row; -1 means no country has that letter.
                    return i - 1;
                }
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str str値
     * @return 字母
     */
    private String getAlpha(String str) {
        // For example, " hello" gives "H" and "123" gives "#".
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }
}
