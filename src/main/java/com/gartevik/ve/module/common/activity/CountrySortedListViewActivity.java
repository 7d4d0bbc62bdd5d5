/*
 * Shows a country list with letter sections, a letter side bar, a search header and a list of
 * recent picks. It works in one of three modes, chosen by the LIST_TYPE extra: 1 picks a
 * nationality, 0 picks a country code, and 2 shows countries from a PSDN list fetched from the
 * server. The mode decides the data source, which recents preference is read and written, and the
 * title. A tap on a country row moves it to the front of the recents, saves at most five of them,
 * and finds the matching CountryInfo. That country is then either returned at once, or, in mode 1,
 * sent as a nationality update and returned once the server replies. httpResponse handles both the
 * PSDN list reply and the update reply.
 */
package com.gartevik.ve.module.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.PsdnInfo;
import com.gartevik.ve.common.view.SearchBarHeaderView;
import com.gartevik.ve.common.view.SideBar;
import com.gartevik.ve.module.common.adapter.CountriesAdapter;
import com.gartevik.ve.module.common.po.CountrySortItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CountrySortedListViewActivity extends HttpActivity implements AdapterView.OnItemClickListener {

	/**
	 * Equals the type value used for the country-code mode.
	 */
	public static final int SELECT_COUNTRY_CODE = 0;
	/**
	 * Extra key for the mode; onCreate reads it into type, and the values 0, 1 and 2 each select a
	 * mode.
	 */
	public static final String LIST_TYPE = "listType";

	private CountriesAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;
	private ListView mListview;
	private int type = -1; // 选择国家:type=1 ;选择国家码:type=0 ;PSDN国家:type=2
	private CountryDAO dao;
	private List<CountryInfo> countryInfos;
	private CountryInfo mInfo;
	/**
	 * Short names with the most recent first. They are loaded from the mode's preference, handed
	 * to the adapter, and reordered in onItemClick.
	 */
	private LinkedList<String> recentList;
	private SearchBarHeaderView searchBar;
	/**
	 * Reused buffer for search results; it is cleared on each text change before being refilled.
	 */
	private List<CountryInfo> searchCountryInfos;
	private boolean isUser = true;

	public static Intent getIntent(Context context, int listType) {
		Intent intent = new Intent(context, CountrySortedListViewActivity.class);
		intent.putExtra(LIST_TYPE, listType);
		return intent;
	}
	
	/**
	 * Same as the overload above, but also sets the "isUser" flag that onCreate reads.
	 */
	public static Intent getIntent(Context context, int listType, boolean isUser) {
		Intent intent = new Intent(context, CountrySortedListViewActivity.class);
		intent.putExtra(LIST_TYPE, listType);
		intent.putExtra("isUser", isUser);
		return intent;
	}

	@Override
    protected void onCreate(Bundle arg0) {
	    super.onCreate(arg0);
	    setContentView(R.layout.common_activity_sortlist_activity);
	    
        Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null) {
            if (bundle.containsKey(LIST_TYPE)) {
                type = bundle.getInt(LIST_TYPE);
            }
        }
	    // The default is true, so an intent built without the flag behaves as the user case; false
	    // only changes the navigation bar colour.
	    isUser = getIntent().getBooleanExtra("isUser", true);
	    if (!isUser) {
	    	setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
	    }
	    dao = new CountryDAO(this);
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
	        public void onChange(String keyword) {
	            // The length test uses the untrimmed keyword, while matching uses it trimmed and
	            // lower-cased as a name prefix. For example, "ger" matches "Germany", and " "
	            // passes the test but trims to "", which prefixes every name.
	            if (keyword.length() > 0) {
		        if (searchCountryInfos == null) {
		            searchCountryInfos = new ArrayList<CountryInfo>();
		        }
		        searchCountryInfos.clear();
		        for (int i = 0; i < countryInfos.size(); i++) {
		            if (countryInfos.get(i).getFullName().toLowerCase().startsWith(keyword.trim().toLowerCase())) {
		        	searchCountryInfos.add(countryInfos.get(i));
		            }
		        }
		        adapter.setCountryInfos(searchCountryInfos);
	            } else {
		        adapter.setCountryInfos(countryInfos);
	            }
	        }
	    });

	    if (type == 1) {
	        countryInfos = dao.findByAll();
	        adapter = new CountriesAdapter(CountrySortedListViewActivity.this, countryInfos, 1);
	        recentList = DefaultPref.getInstance().getRecentCountries();
	    } else if (type == 0) {
	        countryInfos = dao.findByAll();
	        adapter = new CountriesAdapter(CountrySortedListViewActivity.this, countryInfos, 0);
	        recentList = DefaultPref.getInstance().getRecentCountryCodes();
	    } else if (type == 2) {
	        // Mode 2 starts with an empty list; httpResponse fills it after the getPsdnList
	        // request returns.
	        countryInfos = new ArrayList<CountryInfo>();
	        adapter = new CountriesAdapter(CountrySortedListViewActivity.this, countryInfos, 2);
	        recentList = DefaultPref.getInstance().getRecentCountryCodesPsdn();
			HttpRequest request = HttpManager.getPsdnList();
			startRequest(request);
	    }

	    // The adapter gets the same recentList object that onItemClick later reorders.
	    adapter.setRecents(recentList);
	    mListview.setAdapter(adapter);
	    mListview.setOnItemClickListener(this);

	    initActionbar();

	}

	private List<CountryInfo> findByKeyword(String key) {

		List<CountryInfo> list = new ArrayList<CountryInfo>();
		for (int i = 0; i < countryInfos.size(); i++) {
			countryInfos.get(i).getFullName().startsWith(key.trim());
			list.add(countryInfos.get(i));
		}
		return list;
	}

	/**
	 * Sets the title and search hint for the mode; modes 1 and 2 use the same title.
	 */
	private void initActionbar() {
		if (type == 1) {
			setTitle(getString(R.string.select_your_country));
			searchBar.getEtLangKeyword().setHint(getString(R.string.country_search_hint));
		} else if (type == 0) {
			setTitle(getString(R.string.select_country_code));
			searchBar.getEtLangKeyword().setHint(getString(R.string.country_search_hint));
		}else if (type == 2) {
	            setTitle(getString(R.string.select_your_country));
	            searchBar.getEtLangKeyword().setHint(getString(R.string.country_search_hint));
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CountrySortItem item = (CountrySortItem) adapter.getItem(position);
		// Only items whose type is 2 react to a tap; taps on items of any other type do nothing.
		if (item.getType() == 2) {
			// Removing and then adding at the front moves a name to the top without duplicating
			// it; for example, tapping DE in [FR, DE, IT] gives [DE, FR, IT].
			recentList.remove(item.getShortname());
			recentList.addFirst(item.getShortname());
			// keep at most five recent entries
			int size = recentList.size() <= 5 ? recentList.size() : 5;
			if (type == 1) {
				DefaultPref.getInstance().setRecentCountries(recentList.subList(0, size));
			} else if (type == 0) {
				DefaultPref.getInstance().setRecentCountryCodes(recentList.subList(0, size));
			}else if (type == 2) {
                DefaultPref.getInstance().setRecentCountryCodesPsdn(recentList.subList(0, size));
            }
			// Looks up the full CountryInfo by short name. In mode 2, countryInfos holds only the
			// PSDN countries that were found in the DAO.
			for (int i = 0; i < countryInfos.size(); i++) {
				if (countryInfos.get(i).getShortName().equals(item.getShortname())) {
					mInfo = countryInfos.get(i);
					break;
				}
			}
			if (type == 1) {
				// Neither getIntent helper sets "isUpload", so it is true unless the caller adds
				// the extra itself.
				boolean isUpload = getIntent().getBooleanExtra("isUpload", true);
				if (isUpload) {
					HttpRequest req = HttpManager.modifyUserInfo(mInfo.getShortName(), UpdateUserInfoType.updatenationality);
					startRequest(req);
				} else {
					Intent intent = new Intent();
					intent.putExtra("countryinfo", mInfo);
					setResult(RESULT_OK, intent);
					finish();
				}

			} else {
				Intent intent = new Intent();
				intent.putExtra("countryinfo", mInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void httpResponse(Response resp) {
		try {
			// Parses the "list" array into PsdnInfo objects and looks up each one's country in the
			// DAO. Countries with no local match are dropped, and matched ones get the charge and
			// are appended to countryInfos.
			if (resp.match("/welcome/getPstn")) {
				JSONObject result = JSON.parseObject(resp.getResultStr());
                if (result.containsKey("list")) {
                    String cl = result.getString("list");
                    if (cl.length() > 0) {
                        List<PsdnInfo> mList = JSON.parseArray(cl, PsdnInfo.class);
                        
                        if (countryInfos == null) {
                            countryInfos = new ArrayList<CountryInfo>();
                        }
                        for (int i = 0; i < mList.size(); i++) {

                            CountryInfo countryInfo = dao.findByShortName(mList.get(i).getCountry());
                            if (countryInfo != null) {
                                mList.get(i).setFullName(countryInfo.getFullName());
                                countryInfo.setCharge(mList.get(i).getCharge());
                                countryInfos.add(countryInfo);
                            }

                        }

                    } else {
                        List<CountryInfo> list = new ArrayList<CountryInfo>();
                    }
                    // The adapter is refreshed even when the list string is empty, in which case
                    // countryInfos is unchanged.
                    adapter.setCountryInfos(countryInfos);

                }
            }else if (resp.match("/user/edituserinfo")) {
				Intent intent = new Intent();
				intent.putExtra("countryinfo", mInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Request failed", Toast.LENGTH_SHORT).show();
		}
	}
}
