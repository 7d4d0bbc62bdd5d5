package com.gartevik.ve.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.Link;
import com.gartevik.ve.module.common.activity.WebActivity;

/** About界面 */

public class AboutActivity extends HttpActivity implements View.OnClickListener {

    private RelativeLayout about_layout;
    private RelativeLayout copyright_layout;
    private RelativeLayout privacy_layout;
    private RelativeLayout feedback_layout;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_about);
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        setTitle(getString(R.string.about));
        about_layout = (RelativeLayout) findViewById(R.id.about_layout);
        copyright_layout = (RelativeLayout) findViewById(R.id.copyright_layout);
        privacy_layout = (RelativeLayout) findViewById(R.id.privacy_layout);
        feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
        tv_version = (TextView) findViewById(R.id.tv_version);

    }

    private void initEvents() {

        about_layout.setOnClickListener(this);
        copyright_layout.setOnClickListener(this);
        privacy_layout.setOnClickListener(this);
        feedback_layout.setOnClickListener(this);

    }

    private void initDatas() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void httpResponse(Response response) {
    }

    @Override
    public void onClick(View v) {
        // The chain expects the global constant, the config info and the config object to be
        // present; only the final Link is null-checked.
        Link link = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getConfigDo().getLink();
        if (link != null) {
            switch (v.getId()) {
            case R.id.about_layout:
                // Each case builds a WebActivity intent from one Link URL and a localized title,
                // then starts it. The intent variable declared here is reused by the later cases,
                // which Java allows because all cases share one scope.
                Intent intent = WebActivity.getIntent(this, link.getAbout(), getString(R.string.help_lable_about));
                this.startActivity(intent);
                break;
            case R.id.copyright_layout:
                intent = WebActivity.getIntent(this, link.getCopyright(), getString(R.string.help_lable_copyright));
                this.startActivity(intent);
                break;
            case R.id.privacy_layout:
                intent = WebActivity.getIntent(this, link.getPrivacy(), getString(R.string.help_lable_privacy));
                this.startActivity(intent);
                break;
            case R.id.feedback_layout:
                intent = WebActivity.getIntent(this, link.getTerms(), getString(R.string.help_lable_feed));
                this.startActivity(intent);
                break;

            }
        }
    }

}
