/*
 * Lets the user pick a country from the full list in CountryDAO, with a search bar added as the
 * list's first row. open() passes the caller's current country short name, and initData marks the
 * matching entry before the adapter is built. Typing in the search bar swaps the adapter's data
 * for keyword matches, or for the full list when the text is cleared. Tapping a country sends a
 * nationality update. The activity returns the chosen CountryInfo and finishes only when
 * httpResponse sees the "/user/edituserinfo" reply.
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
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.module.common.adapter.CountrySelectListviewAdapter;

import java.util.List;

public class CountrySelectActivity extends HttpActivity {

	/**
	 * Extra key for the caller's current country short name; initData compares it with each
	 * entry's getShortName() to find the preselected row.
	 */
	public static final String CURRENT_COUNTRY_SHORT = "countryshort";
	public static final String LIST_DATA = "listData";
	public static final String CURRENT_CHOOSE_POSITION = "position";
	public static final String ACTIVITY_TITLE = "activity_title";
	/**
	 * open() passes this to startActivityForResult, so the caller gets it back in onActivityResult
	 * with RESULT_OK and a "countryinfo" extra.
	 */
	public static final int REQUEST_CODE = 1005;
	/**
	 * Index into dateList of the chosen entry, with -1 meaning none. initData sets it, a tap sets
	 * it to position minus one, and every search resets it.
	 */
	private int index = -1;
	
	private ListView mListview;
	private CountrySelectListviewAdapter adapter;
	private String countryShort;

	/**
	 * The list the adapter shows; search results replace it, so taps index into the filtered list.
	 */
	private List<CountryInfo> dateList;
	private CountryDAO dao;
	private CountryInfo selectCountryInfo;
	
	private LinearLayout llSearchBar, llKeyword;
	private EditText etLangKeyword;
	
	public static void open(Activity act, String lanShort) {
		Intent intent = new Intent(act, CountrySelectActivity.class);
		intent.putExtra(CURRENT_COUNTRY_SHORT, lanShort);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.common_activity_language_select);
		
		// This must run before the adapter is built below, because it fills dateList, index and
		// selectCountryInfo, which the adapter receives.
		initData();
		initHeader();

		dao = new CountryDAO(this);

		mListview = (ListView) findViewById(R.id.listview_item_choose);
		// The bar is inflated with no parent and added as a header, which moves every country row
		// down by one position.
		llSearchBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_view_search_bar, null);
		mListview.addHeaderView(llSearchBar);
		
		adapter = new CountrySelectListviewAdapter(this, dateList, index);
		mListview.setAdapter(adapter);
		// This is null when no short name was passed, the name was blank, or no entry matched it.
		if (selectCountryInfo != null) {
			adapter.setSelectCountryInfo(selectCountryInfo);
		}
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the search bar header
				index = position - 1;
				
				if (index != -1) {
					// For example, tapping list position 3 selects dateList.get(2).
					selectCountryInfo = dateList.get(position - 1);
					adapter.setSelectCountryInfo(selectCountryInfo);
					// No result is set here; the screen stays open until httpResponse gets the
					// server's reply.
					HttpRequest req = HttpManager.modifyUserInfo(dateList.get(index).getShortName(), UpdateUserInfoType.updatenationality);
					startRequest(req);
				}else {
					showToast(getString(R.string.country_select_null));
				}
			}
		});
		llKeyword = (LinearLayout) llSearchBar.findViewById(R.id.llKeyword);
		etLangKeyword = (EditText) llSearchBar.findViewById(R.id.etLangKeyword);
		etLangKeyword.setHint(getString(R.string.country_search_hint));
		etLangKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so whitespace alone counts as empty and brings back the
				// full list.
				String keyword = etLangKeyword.getText().toString().trim();
				if (keyword.length() > 0) {
					dateList = dao.findByKeyword(keyword);
					adapter.setDateList(dateList);
					// The old index is cleared because row numbers in the new list no longer match
					// the old ones.
					index = -1;
				}else {
					dateList = dao.findByAll();
					adapter.setDateList(dateList);
					index = -1;
				}
			}
		});

	}
	
	/**
	 * Loads every country, then scans for the first one whose short name equals the extra. If the
	 * extra is missing or blank it returns early, leaving index at -1 and selectCountryInfo null.
	 */
	public void initData() {
		dao = new CountryDAO(this);
		dateList = dao.findByAll();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(CURRENT_COUNTRY_SHORT)) {
				countryShort = bundle.getString(CURRENT_COUNTRY_SHORT);
			}
		}
		// For example, an extra of "  " trims to "" and the method stops here without preselecting
		// anything.
		if (countryShort == null || "".equals(countryShort.trim())) {
			return;
		}

		for (int i = 0; i < dateList.size(); i++) {
			 CountryInfo info = dateList.get(i);
			 if (countryShort.equals(info.getShortName())) {
				index = i;
				selectCountryInfo = info;
				break;
			}
		 }

	}

	

	private void initHeader() {
		setTitle(getString(R.string.myprofile_lable_select_country_title));
	}
	
	@Override
	public void httpResponse(Response resp) {
		// The result is sent only on the server's reply to the nationality change, using the tapped
		// entry.
		if (resp.match("/user/edituserinfo")) {
			Intent intent = new Intent();
			// The caller reads the chosen country back under the "countryinfo" key.
			intent.putExtra("countryinfo", selectCountryInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
