/*
 * Lets the user withdraw commission in one of two ways, each on its own page of a view pager. The
 * pages change only in response to the radio group. The balance passed in under the "balance"
 * extra goes unchanged to both fragments. The public methods turnToAccount and turnToCard start
 * the matching server request. Either success shows a toast, broadcasts "action_updata_commssion"
 * locally and closes the screen.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.view.NoScrollViewPager;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.translatorside.receiveuser.fragment.ExtractFragment1;
import com.gartevik.ve.module.translatorside.receiveuser.fragment.ExtractFragment2;

/**
 * 描述：提取佣金界面
 */
public class ExtractCommissionActivity extends HttpActivity {

    private RadioGroup radioGroup;
    private NoScrollViewPager mViewPager;
    private ExtractFragment1 extractFragment1;
    private ExtractFragment2 extractFragment2;
    /**
     * Holds exactly two pages. Index 0 matches rb_extract_type1 and index 1 matches
     * rb_extract_type2.
     */
    private Fragment[] fragments = new Fragment[2];

    //账户余额
    private Double balance;

    private VEDialog extractDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_commission_extract);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));

        // initData must run before initView, because initView copies balance into the fragment
        // arguments.
        initData();
        initView();
        initLinener();
    }

    private void initData() {
        //获取账户当前余额
        balance = getIntent().getDoubleExtra("balance", 0.00);
    }

    private void initView() {
        setTitle(getString(R.string.tranlatorside_extract));
        Bundle bundle = new Bundle();
        // The same Bundle instance is set as the arguments of both fragments.
        bundle.putDouble("balance", balance);
        extractFragment1 = new ExtractFragment1();
        extractFragment1.setArguments(bundle);
        fragments[0] = extractFragment1;
        extractFragment2 = new ExtractFragment2();
        extractFragment2.setArguments(bundle);
        fragments[1] = extractFragment2;
        radioGroup = (RadioGroup) findViewById(R.id.rg_extract_type);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_extract);
        // The pager gets its pages from the fragments array through MyAdapter.
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }

    private void initLinener() {
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_extract_type1:
                    // Passing false switches the page without the smooth-scroll animation. Any
                    // other checked id leaves the current page as it is.
                    mViewPager.setCurrentItem(0, false);
                    break;
                case R.id.rb_extract_type2:
                    mViewPager.setCurrentItem(1, false);
                    break;
                }
            }
        });
    }

    //提取到自己的账户
    public void turnToAccount(String amount) {
        // The amount is passed as text, and the reply is handled in httpResponse.
        HttpRequest request = HttpManager.turnToAccount(amount);
        startRequest(request);
    }

    //提现到转账账户
    public void turnToCard(String receipt_id, String amount) {
        HttpRequest request = HttpManager.turnToCard(receipt_id, amount);
        startRequest(request);
    }

    @Override
    public void httpResponse(Response response) {
        // Both endpoints lead to the same outcome, and responses for any other path are ignored.
        if (response.match("/user/turntoaccount")) {
            showToast(getString(R.string.tranlatorside_extract_succeed));
            
            extractsucceed();
            
        } else if (response.match("/user/turntocard")) {
            showToast(getString(R.string.tranlatorside_extract_succeed));
            
            extractsucceed();
        }
    }
    
    private void extractsucceed(){
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent();
        // Only the action is sent, with no extras, so a listener learns that a withdrawal
        // succeeded but not its amount.
        intent.setAction("action_updata_commssion");
        manager.sendBroadcast(intent);
        finish();
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always 2, the size of the fixed array.
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initView. FragmentPagerAdapter calls getItem only
            // when no fragment for that position is already attached.
            return fragments[position];
        }

    }

}
