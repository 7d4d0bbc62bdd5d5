/*
 * Lists language pairs with the full and native names of the source and target languages, marking
 * the selected pair with a flag icon. The selection starts from the current user's source and
 * target languages and can be replaced with setSelecLangPair, while setLangPairList replaces the
 * rows. Both setters call notifyDataSetChanged so the list redraws.
 */
package com.gartevik.ve.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.common.po.LangPair;

import java.util.ArrayList;
import java.util.List;

public class LangPairAdapter extends BaseAdapter{
	private List<LangPair> langPairList = new ArrayList<LangPair>();
	private LayoutInflater inflater;
	private Context context;
	private LangPair selecLangPair;
	
	public LangPairAdapter(Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
		// A starting selection is made only when a user exists and both of its languages are set;
		// otherwise selecLangPair stays null and no row is marked.
		User user = UserManager.getInstance().getUser();
		if(user!=null && user.getSrc_lang()!=null && user.getTar_lang()!=null){
			selecLangPair = new LangPair();
			selecLangPair.setLanguage_1(user.getSrc_lang());
			selecLangPair.setLanguage_2(user.getTar_lang());
		}
	}
	public void setSelecLangPair(LangPair selecLangPair) {
		this.selecLangPair = selecLangPair;
		notifyDataSetChanged();
	}

	public List<LangPair> getLangPairList() {
		return langPairList;
	}
	public void setLangPairList(List<LangPair> langPairList) {
		this.langPairList = langPairList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return langPairList.size();
	}
	@Override
	public Object getItem(int position) {
		return langPairList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewCache viewCache;
		// A recycled row brings its ViewCache in the tag, so its views are not looked up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_list_item_lang_pair,null);
			viewCache = new ViewCache();
			viewCache.tvSrcFullName = (TextView) convertView.findViewById(R.id.tvSrcFullName);
			viewCache.tvSrcNativeName = (TextView) convertView.findViewById(R.id.tvSrcNativeName);
			viewCache.tvTarFullName = (TextView) convertView.findViewById(R.id.tvTarFullName);
			viewCache.tvTarNativeName = (TextView) convertView.findViewById(R.id.tvTarNativeName);
			viewCache.ivFlag = (ImageView) convertView.findViewById(R.id.ivFlag);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		LangPair langPair = langPairList.get(position);
		viewCache.tvSrcFullName.setText(langPair.getSrcFullName());
		viewCache.tvTarFullName.setText(langPair.getTarFullName());
		viewCache.tvSrcNativeName.setText(langPair.getSrcNativeName());
		viewCache.tvTarNativeName.setText(langPair.getTarNativeName());
		// The flag is cleared first because a recycled row may still be marked from the pair it
		// showed before.
		viewCache.ivFlag.setSelected(false);
		
		// A row is marked only when both language_1 and language_2 equal those of selecLangPair,
		// so a pair with the same two languages in reverse order is not marked.
		if(selecLangPair!=null && selecLangPair.getLanguage_1().equals(langPair.getLanguage_1())
				&& selecLangPair.getLanguage_2().equals(langPair.getLanguage_2())){
			viewCache.ivFlag.setSelected(true);
		}
		
		
		return convertView;
	}
	
	static final class ViewCache {
		 public RelativeLayout rootLayout;
		 public TextView tvSrcFullName;
		 public TextView tvSrcNativeName;
		 public TextView tvTarFullName;
		 public TextView tvTarNativeName;
		 public ImageView ivFlag;
	}
}
