/*
 * Shows a translator's self-description, passed in by the caller, under a fixed title. open stores
 * the text in the extras. onCreate lays out the views, sets the title in initEvents and copies the
 * text in only when it is non-empty; otherwise the layout's own text stays.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;

public class TranslatorEditUserInfoActivity extends HttpActivity implements
        OnClickListener {
    public static final int REQUEST_CODE = 1007;
    private static final String TEXT_DES = "text_des";

    public TextView tvUserInfo;

    /**
     * Starts this screen for a result, with the description stored under the TEXT_DES extra.
     */
    public static void open(Activity act, String textDes) {
        Intent intent = new Intent(act, TranslatorEditUserInfoActivity.class);
        intent.putExtra(TEXT_DES, textDes);
        act.startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_edit_userinfo);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        initViews();
        initEvents();
        String text_desc = getIntent().getStringExtra(TEXT_DES);
        if (!TextUtils.isEmpty(text_desc)) {
            tvUserInfo.setText(text_desc);
        }
    }

    private void initViews() {
        tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
    }

    private void initEvents() {
        setTitle(getString(R.string.translator_profile_lable_userinfo));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void httpResponse(Response response) {
        if (response.match("/user/edituserinfo")) {

        }
    }
}
