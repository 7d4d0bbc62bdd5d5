/*
 * Help screen with two rows, FAQs and customer feedback, each opening a WebActivity page whose URL
 * is read from the global config's Link on each tap. The static startActivity method is the entry
 * point. onCreate looks up the views, wires the listeners, reads the intent and then calls
 * sendCloseSideBroadcast. An "isTranslator" extra switches the navigation colour and is passed on
 * to the web pages.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.Link;
import com.gartevik.ve.module.common.activity.WebActivity;

/**
 * 帮助与反馈
 * 
 */

public class HelpActivity extends HttpActivity implements View.OnClickListener {

    private RelativeLayout faqs_layout;
    private RelativeLayout feedback_layout;
    /**
     * Set from whether the extra is present, never from its value.
     */
    private boolean isTranslator = false; 

    /*
     * 入口
     */
    public static void startActivity(Activity act) {
        Intent intent = new Intent(act, HelpActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_help);
        initViews();
        initEvents();
        initDatas();
        
        VEApplication.getInstance().sendCloseSideBroadcast();
    }

    private void initViews() {
        setNavConBgColor(getResources().getColor(R.color.user_primary_blue));
        setTitle(getString(R.string.help));
        faqs_layout = (RelativeLayout) findViewById(R.id.faqs_layout);
        feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
    }

    private void initEvents() {
        faqs_layout.setOnClickListener(this);
        feedback_layout.setOnClickListener(this);

    }

    private void initDatas() {
        // Only the presence of the extra matters, so an extra holding false still switches to
        // translator mode.
        if(getIntent().hasExtra("isTranslator")){
            isTranslator = true;
            // This runs after initViews, so it replaces the blue colour set there.
            setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        }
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
        // Reads the configInfoNew field directly; only the final Link is null-checked, and a
        // missing Link makes taps do nothing.
        Link link = VEApplication.getInstance().getGlobalConstant().configInfoNew.getConfigDo().getLink();
        if (link != null) {
            switch (v.getId()) {
            case R.id.faqs_layout:
                Intent intent = WebActivity.getIntent(this, link.getFaq(), getString(R.string.help_lable_faqs));
                // Passes the flag on as true, so WebActivity gets the same translator marker this
                // screen received.
                if(isTranslator){
                    intent.putExtra("isTranslator", true);
                }
                this.startActivity(intent);
                break;
            case R.id.feedback_layout:
                intent = WebActivity.getIntent(this, link.getCs(), getString(R.string.help_lable_feedback));
                if(isTranslator){
                    intent.putExtra("isTranslator", true);
                }
                this.startActivity(intent);
                break;
            }
        }
    }

}
