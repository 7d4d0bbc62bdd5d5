/*
 * Shows languages in a sectioned list with a letter side bar, a search header and a
 * recent-languages list kept in preferences. onCreate reads the list type, select flag and lanType
 * from the extras. When the type is 0 it loads all languages and passes the stored recents to the
 * adapter. Touching a letter jumps to that section, and typing filters by full-name prefix.
 * Tapping a language moves it to the front of the recents and saves at most five. It then either
 * sends a user-info edit request, answered in httpResponse, or returns the language at once,
 * depending on lanType and the "isUpload" extra.
 */
package com.gartevik.ve.module.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.view.SearchBarHeaderView;
import com.gartevik.ve.common.view.SideBar;
import com.gartevik.ve.module.common.adapter.LanguageAdapter;
import com.gartevik.ve.module.common.po.LanSortItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LanguageSortedListViewActivity extends HttpActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListview;
	private SideBar sideBar;
	private LanguageDAO dao;
	private LanguageAdapter adapter;
	private List<Language> languages;
	private TextView dialog;

	/**
	 * Only 0 is handled: it loads the languages, creates the adapter and sets the title.
	 */
	private int type = -1;// 0：language

	private SearchBarHeaderView searchBar;
	private List<Language> searchLanguages;
	private Language mInfo;

	private boolean isLanguageSelect = false;// 默认不是

	private String lanShort;

	/**
	 * Left at "1" when no LAN_TYPE is passed. Together with "isUpload" defaulting to true, a tap
	 * then sends a firstlanguage edit request.
	 */
	private String lanType = "1";

	public static final String LIST_TYPE = "listType";

	/**
	 * Recently picked short names, newest first. Only the first five are written back to
	 * preferences.
	 */
	private LinkedList<String> recentList;

	/** 选中语言的short name */
	public static final String CURRENT_LAN_SHORT = "lanshort";

	public static final String CURRENT_CHOOSE_POSITION = "position";// 表示选中列表项的shortname传值

	public static final int REQUEST_CODE = 1011;

	private int index = -1;

	public static final String IS_LANGUAGE_SELECT = "isLanguageSelect";// 是否从圈子选择语言界面启动，
	public static final String LAN_TYPE = "lan_type";// 从圈子选择语言界面启动，0：原语言，1：翻译语言

	/**
	 * 
	 * @param listType
	 *            0 :language
	 */
	public static Intent getIntent(Context context, int listType) {
		Intent intent = new Intent(context, LanguageSortedListViewActivity.class);
		intent.putExtra(LIST_TYPE, listType);
		return intent;
	}

	/**
	 * 打开此页面，新版，启动，，从圈子选择语言界面启动
	 * 
	 * @param act
	 * @param type
	 */
	public static void openLanguage(Activity act, String type) {
		Intent intent = new Intent(act, LanguageSortedListViewActivity.class);
		intent.putExtra(LIST_TYPE, 0);
		intent.putExtra(IS_LANGUAGE_SELECT, true);
		intent.putExtra(LAN_TYPE, type);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Passing false for isUploadCrow makes a tap return the language directly, with no edit
	 * request.
	 */
	public static void openLanguage(Activity act, String type,
			boolean isUploadCrow) {
		Intent intent = new Intent(act, LanguageSortedListViewActivity.class);
		intent.putExtra(LIST_TYPE, 0);
		intent.putExtra(IS_LANGUAGE_SELECT, true);
		intent.putExtra(LAN_TYPE, type);
		intent.putExtra("isUpload", isUploadCrow);
		act.startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_sortlist_activity);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			if (bundle.containsKey(LIST_TYPE))
				type = bundle.getInt(LIST_TYPE);
			if (bundle.containsKey(IS_LANGUAGE_SELECT)) {
				isLanguageSelect = bundle.getBoolean(IS_LANGUAGE_SELECT);
			}
			if (bundle.containsKey(LAN_TYPE)) {
				lanType = bundle.getString(LAN_TYPE);
			}
		}

		dao = new LanguageDAO(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListview.setSelection(position);
				} else {
					mListview.setSelection(0);
				}
			}
		});

		mListview = (ListView) findViewById(R.id.lv_sortlist);
		searchBar = (SearchBarHeaderView) findViewById(R.id.searchBar);
		searchBar.setListviewCallback(mListview);
		searchBar.setTextChangedListener(new SearchBarHeaderView.TextChangedListener() {

			@Override
			public void onChange(String s) {
				// Case-insensitive prefix match on the full name. The length check uses the
				// untrimmed text, so input of only spaces compares against an empty prefix and
				// keeps every language.
				if (s.length() > 0) {
					if (searchLanguages == null) {
						searchLanguages = new ArrayList<Language>();
					}
					searchLanguages.clear();
					for (int i = 0; i < languages.size(); i++) {
						if (languages.get(i).getFullName().toLowerCase()
								.startsWith(s.trim().toLowerCase())) {
							searchLanguages.add(languages.get(i));
						}
					}
					adapter.setCountryInfos(searchLanguages);
				} else {
					adapter.setCountryInfos(languages);
				}
			}
		});

		if (type == 0) {
			languages = dao.findByAll();
			adapter = new LanguageAdapter(this, languages, 0);

			recentList = DefaultPref.getInstance().getRecentLanguages();
		}
		adapter.setRecents(recentList);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		initActionbar();
	}

	private List<Language> findByKeyword(String key) {
		List<Language> list = new ArrayList<Language>();

		for (int i = 0; i < languages.size(); i++) {
			Language l = languages.get(i);

			if (l.getFullName().startsWith(key.trim())) {

			}
			list.add(languages.get(i));

		}
		return list;

	}

	private void initActionbar() {
		if (type == 0) {
			setTitle(getString(R.string.general_language_title));
			searchBar.getEtLangKeyword().setHint(
					getString(R.string.language_search_hint));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only type 2 rows are language entries; taps on other row types are ignored.
		LanSortItem item = (LanSortItem) adapter.getItem(position);
		// 2：语言条目
		if (item.getType() == 2) {
			// Removing before addFirst keeps each short name once. For example, recents [fr, de,
			// en] with de tapped become [de, fr, en].
			recentList.remove(item.getShortname());
			recentList.addFirst(item.getShortname());
			int size = recentList.size() > 5 ? 5 : recentList.size();
			if (type == 0) {
				DefaultPref.getInstance()
						.setRecentLanguages(recentList.subList(0, size));
			}

			// Reloads the full Language by short name, because the adapter row only carries the
			// short name.
			mInfo = dao.findByShortName(item.getShortname());

			boolean isUploadCrow = getIntent().getBooleanExtra("isUpload",
					true);

			// "0" sends an updatelang request and "1" sends a firstlanguage request, unless
			// "isUpload" is false. Any other lanType, including null, returns the language
			// directly.
			if (lanType != null && "0".equals(lanType)) {// 圈子原语言
				if (isUploadCrow) {// 圈子资料更新
					HttpRequest request = HttpManager.modifyUserInfo(
							mInfo.getShortName(), UpdateUserInfoType.updatelang);
					startRequest(request);
				} else {
					setResult();
				}
			} else if (lanType != null && "1".equals(lanType)) {
				if (isUploadCrow) {
					HttpRequest request = HttpManager.modifyUserInfo(
							mInfo.getShortName(),
							UpdateUserInfoType.firstlanguage);
					startRequest(request);
				} else {
					setResult();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("language", mInfo);
				if (isLanguageSelect) {
					intent.putExtra("type", lanType);
				}

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void httpResponse(Response response) {
		// Builds the same result as setResult(): the language from the last tap, plus the type
		// when started in select mode.
		if (response.match("/user/edituserinfo")) {
			Intent intent = new Intent();
			intent.putExtra("language", mInfo);
			if (isLanguageSelect) {
				intent.putExtra("type", lanType);
			}

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("language", mInfo);
		if (isLanguageSelect) {
			intent.putExtra("type", lanType);
		}

		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
