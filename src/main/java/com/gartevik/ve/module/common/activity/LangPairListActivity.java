/*
 * Lists language pairs for the user to pick. initData first shows the cached JSON pair list from
 * DefaultPref and then requests a fresh one. disposeLang parses either source and fills in full
 * and native names from LanguageDAO. Tapping a pair saves its two languages as the current user's
 * source and target languages. It then returns the pair under "lang" and finishes. seachByKeyword
 * filters the full list by the pairs' full names.
 */
package com.gartevik.ve.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.common.adapter.LangPairAdapter;
import com.gartevik.ve.module.common.po.LangPair;

import java.util.ArrayList;
import java.util.List;

public class LangPairListActivity extends HttpActivity {

	private ListView lvLangPair;
	private LangPairAdapter adapter;
	private List<LangPair> list;
	/**
	 * Holds the last search result; an empty keyword gives an empty list, not the full one.
	 */
	private List<LangPair> filtList;
	private LangPair selecLangPair;
	private LanguageDAO languageDAO;

	public final static int REQUEST_CODE = 1121;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_lang_pair_list);
		setTitle(getString(R.string.language_select_title));

		// The last pair chosen is read from preferences, keyed by the current user's login id.
		selecLangPair = DefaultPref.getInstance().getLastLangRes(UserManager.getInstance().getUser().getVe_login_id());

		lvLangPair = (ListView) findViewById(R.id.lvLangPair);

		lvLangPair.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selecLangPair = (LangPair) parent.getAdapter().getItem(position);
				User mUser = UserManager.getInstance().getUser();
				// A pair missing either language is still returned to the caller, but the user
				// record is not changed.
				if (selecLangPair != null && selecLangPair.getLanguage_1() != null && selecLangPair.getLanguage_2() != null) {
					mUser.setSrc_lang(selecLangPair.getLanguage_1());
					mUser.setTar_lang(selecLangPair.getLanguage_2());
					UserManager.SaveUser(mUser);

				}
				Intent intent = new Intent();
				intent.putExtra("lang", selecLangPair);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Must run after lvLangPair is found, because initData attaches the adapter to it.
		initData();
	}

	public List<LangPair> getList() {
		return list;
	}

	/**
	 * Replaces both the field and the adapter's data, so the adapter must already exist, as
	 * initData ensures.
	 */
	public void setList(List<LangPair> list) {
		this.list = list;
		adapter.setLangPairList(list);
	}

	public LangPair getSelecLangPair() {
		return selecLangPair;
	}

	public void setSelecLangPair(LangPair selecLangPair) {
		this.selecLangPair = selecLangPair;
		adapter.setSelecLangPair(selecLangPair);
	}

	/**
	 * For example, "" shows an empty list, while "eng" shows every pair whose source or target
	 * full name contains "eng", ignoring case.
	 */
	public void seachByKeyword(String keyword) {

		if (keyword.length() > 0) {
			filtList = fillList(keyword);
			adapter.setLangPairList(filtList);
		} else {
			filtList = new ArrayList<LangPair>();
			adapter.setLangPairList(filtList);
		}
	}

	private List<LangPair> fillList(String keyword) {

		List<LangPair> list = this.list;
		List<LangPair> fillList = new ArrayList<LangPair>();
		for (int i = 0; i < list.size(); i++) {
			// The match is case-insensitive and may fall anywhere in either full name.
			if (list.get(i).getSrcFullName().toLowerCase().contains(keyword.toLowerCase()) || list.get(i).getTarFullName().toLowerCase().contains(keyword.toLowerCase())) {
				fillList.add(list.get(i));
			}
		}
		return fillList;
	}

	public void initData() {
		languageDAO = new LanguageDAO(this);
		list = new ArrayList<LangPair>();
		filtList = new ArrayList<LangPair>();
		adapter = new LangPairAdapter(this);

		lvLangPair.setAdapter(adapter);
		adapter.setLangPairList(list);
		// show the cached list first, then refresh from the server
		String lastLangList = DefaultPref.getInstance().getLastLangList();
		if (!TextUtils.isEmpty(lastLangList)) {
			disposeLang(lastLangList);
		}

		HttpRequest req = HttpManager.translateLang();
		startRequest(req);
	}

	@Override
	public void httpResponse(Response resp) {
		try {
			if (resp.match("/welcome/translatelang")) {
				JSONObject result = JSON.parseObject(resp.getResultStr());
				if (result.containsKey("list")) {
					String cl = result.getString("list");
					if (cl.length() > 0) {
					    // The raw list string is cached before parsing, so the next visit starts
					    // with it.
					    DefaultPref.getInstance().setLastLangList(cl);
					    disposeLang(cl);
						
					} else {
						// An empty list string clears the displayed pairs.
						list = new ArrayList<LangPair>();
						setList(list);
					}

				}
			}
		} catch (Exception e) {
			// Any exception only prints the stack trace, and the pairs already shown remain.
			e.printStackTrace();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 0 that returns RESULT_OK closes this screen too,
        // passing RESULT_OK up with no data.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            return;
        }
    }

	private void disposeLang(String langList) {
	    // Each call builds new LangPair objects. Any language the DAO does not know leaves that
	    // side's names unset.
	    list = JSON.parseArray(langList, LangPair.class);
        for (int i = 0; i < list.size(); i++) {
            Language languageSrc = languageDAO.findByShortName(list.get(i).getLanguage_1());
            Language languageTar = languageDAO.findByShortName(list.get(i).getLanguage_2());
            if (languageSrc != null) {
                list.get(i).setSrcFullName(languageSrc.getFullName());
                list.get(i).setSrcNativeName(languageSrc.getNativeName());
            }
            if (languageTar != null) {
                list.get(i).setTarFullName(languageTar.getFullName());
                list.get(i).setTarNativeName(languageTar.getNativeName());
            }

        }
        setList(list);
	}
}
