/*
 * Lets the user pick one language from the locally stored language list, which has a search bar as
 * its first row. initData loads every language and, when the caller passed a short name, finds its
 * position and Language so onCreate can build the adapter with that row marked. A tap does one of
 * two things. If the screen was opened with IS_LANGUAGE_SELECT, it returns the language and type
 * to the caller at once. Otherwise it sends a user-info edit request, and httpResponse returns the
 * language once the edit path answers. Typing in the search bar swaps the list for keyword
 * matches, or back to the full list, and clears the index.
 */
package com.gartevik.ve.module.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.module.common.adapter.LanguageSelectListviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectActivity extends HttpActivity implements
		View.OnClickListener {
	public static final String ACTIVITY_TITLE = "activity_title";

	public static final int REQUEST_CODE = 1010;

	// 用于前一个界面传值，表示目前选中项
	public static final String CURRENT_CHOOSE_POSITION = "position";// 表示选中列表项的shortname传值

	public static final String CURRENT_LAN_SHORT = "lanshort";// 选中语言的short shortname

	public static final String IS_LANGUAGE_SELECT = "isLanguageSelect";// 是否从圈子选择语言界面启动，

	public static final String LAN_TYPE = "lan_type";// 从圈子选择语言界面启动，0：原语言，1：翻译语言
	private String mActivityTitle;
	private ListView mListview;
	private List<Language> dateList;
	private LanguageSelectListviewAdapter adapter;
	/**
	 * Position of the chosen language in dateList, or -1 for none. It is one less than the
	 * ListView position because the search bar occupies row 0.
	 */
	private int index = -1;
	private String lanShort;
	private LanguageDAO languageDao;// 数据库语言操作对象
	private LinearLayout llKeyword;
	private LinearLayout llSearchBar;

	private EditText etLangKeyword;
	private View btnSearch;

	public static final String LIST_DATA = "listData";
	private Language selectLanguage;

	private boolean isLanguageSelect = false;

	/**
	 * Defaults to "1" when the caller sends no LAN_TYPE, and is returned as the "type" extra.
	 */
	private String lanType = "1";

	/**
	 * 启动此界面
	 * 
	 * @param act
	 * @param shortName
	 */
	public static void open(Activity act, String shortName) {
		Intent intent = new Intent(act, LanguageSelectActivity.class);
		intent.putExtra(CURRENT_LAN_SHORT, shortName);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 打开此页面，新版，启动，，从圈子选择语言界面启动
	 * 
	 * @param act
	 * @param shortName
	 * @param type
	 */
	public static void openLanguage(Activity act, String shortName, String type) {
		Intent intent = new Intent(act, LanguageSelectActivity.class);
		intent.putExtra(CURRENT_LAN_SHORT, shortName);
		intent.putExtra(IS_LANGUAGE_SELECT, true);
		intent.putExtra(LAN_TYPE, type);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_language_select);
		// Must run before the adapter is built, because it fills dateList, index and
		// selectLanguage.
		initData();
		initHeader();
		languageDao = new LanguageDAO(this);
		mListview = (ListView) findViewById(R.id.listview_item_choose);

		llSearchBar = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.common_view_search_bar, null);

		// The search bar becomes list position 0, which is why the click listener subtracts one
		// from the position.
		mListview.addHeaderView(llSearchBar);

		adapter = new LanguageSelectListviewAdapter(this, dateList, index);
		mListview.setAdapter(adapter);

		if (selectLanguage != null) {
			adapter.setSeleLanguage(selectLanguage);
		}

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the search bar row gives position 0, so index is -1: nothing is selected
				// and a toast is shown instead.
				index = position - 1;// 更多了一行头，所以下标位置-1
				if (index != -1) {
					selectLanguage = dateList.get(index);
					adapter.setSeleLanguage(selectLanguage);
				}

				if (isLanguageSelect) {// 如果是从圈子选择语言界面启动，param1：点击条目代表的语言对象，param2：承载的针对语言类型（原始/翻译语言）
					if (index != -1) {
						Language language = dateList.get(index);
						Intent intent = new Intent();
						intent.putExtra("language", language);
						intent.putExtra("type", lanType);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						showToast(getString(R.string.language_select_null));
					}
				} else { // 如果是从用户资料编辑界面启动
					// The result goes back only when the edit request succeeds, in httpResponse.
					// That method reads selectLanguage, which was set from this tap above.
					if (index != -1) {
						HttpRequest request = HttpManager.modifyUserInfo(
								dateList.get(index).getShortName(),
								UpdateUserInfoType.updatelang);
						startRequest(request);
					} else {
						showToast(getString(R.string.language_select_null));
					}
				}

			}
		});

		// 搜索
		llKeyword = (LinearLayout) llSearchBar.findViewById(R.id.llKeyword);
		etLangKeyword = (EditText) llSearchBar
				.findViewById(R.id.etLangKeyword);

		etLangKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, "en" is looked up with findByKeyword("en"), and clearing the text
				// reloads every language. Either way, old positions no longer match the new list,
				// so index is reset.
				String keyword = etLangKeyword.getText().toString().trim();
				if (keyword.length() > 0) {
					dateList = languageDao.findByKeyword(keyword);
					adapter.setDateList(dateList);
					index=-1;
				} else {
					dateList = languageDao.findByAll();
					adapter.setDateList(dateList);					
					index=-1;
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void initData() {
		languageDao = new LanguageDAO(this);
		dateList = (ArrayList<Language>) languageDao.findByAll();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(CURRENT_LAN_SHORT)) {
				lanShort = bundle.getString(CURRENT_LAN_SHORT);
			}
		}
		// A null, empty or blank short name skips the search and leaves index at -1. Otherwise the
		// first language whose short name is equal becomes the initial selection.
		if (lanShort != null && !"".equals(lanShort.trim())) {
			for (int i = 0; i < dateList.size(); i++) {
				Language language = dateList.get(i);
				if (lanShort.equals(language.getShortName())) {
					index = i;
					selectLanguage = language;
					break;
				}
			}
		}

		if (bundle.containsKey(IS_LANGUAGE_SELECT)) {
			isLanguageSelect = true;
		}
		if (bundle.containsKey(LAN_TYPE)) {
			lanType = bundle.getString(LAN_TYPE);
		}

	}

	private void initHeader() {
		setTitle(getString(R.string.myprofile_lable_select_language_title));
		// The done button only shows a disabled checkmark. onClick does nothing, so choosing
		// happens solely by tapping a row.
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void httpResponse(Response response) {
		// Returns the last clicked language, not a value taken from the response.
		if (response.match("/user/edituserinfo")) {
			Intent intent = new Intent();
			intent.putExtra("language", selectLanguage);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
