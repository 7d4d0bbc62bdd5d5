/*
 * Shows the logged-in user's account rows for email, mobile, password and profile, and sends each
 * tap to the matching edit or verify screen. initData fills the rows from the cached User in
 * UserManager and the country table, and sets the navigation bar colour from the "mode" extra. It
 * runs again in onActivityResult, so the rows are refreshed when a screen opened for a result
 * returns. Mode 1 opens the user profile for a result, mode 2 opens the translator profile. A
 * RESULT_OK from the user profile is passed on as this screen's own result.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorProfileActivity;

/**
 * 账户设置
 */
public class AccountSettingActivity extends HttpActivity implements View.OnClickListener {

    private ImageView ivPhonePoint;
    private ImageView ivMailPoint;

    private RelativeLayout profile_layout;
    private RelativeLayout mobile_layout;
    private RelativeLayout mail_layout;
    private RelativeLayout password_layout;
    private TextView tv_mail;
    private TextView tv_mobile;
    private ImageView iv_mobile_arrow;
    /**
     * Read from the "mode" extra with a default of 1. Mode 1 gives the user colour and profile,
     * mode 2 the translator ones. Any other value gets the translator colour, but the profile row
     * then does nothing.
     */
    private int mode;
    public static final int REQUEST_CODE = 1025;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_account_setting);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.personage_profile));
        profile_layout = (RelativeLayout) findViewById(R.id.profile_layout);
        ivPhonePoint = (ImageView) findViewById(R.id.ivPhonePoint);
        mail_layout = (RelativeLayout) findViewById(R.id.mail_layout);
        tv_mail = (TextView) findViewById(R.id.tv_mail);
        ivMailPoint = (ImageView) findViewById(R.id.ivMailPoint);
        mobile_layout = (RelativeLayout) findViewById(R.id.mobile_layout);
        iv_mobile_arrow = (ImageView) findViewById(R.id.iv_mobile_arrow);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        password_layout = (RelativeLayout) findViewById(R.id.password_layout);
        mail_layout.setOnClickListener(this);
        mobile_layout.setOnClickListener(this);
        password_layout.setOnClickListener(this);
        profile_layout.setOnClickListener(this);
    }

    private void initData() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            CountryDAO cDAO = new CountryDAO(AccountSettingActivity.this);
            // Email counts as bound only when it is non-empty and email_verify is exactly "Y".
            // Otherwise, including a null flag or a lowercase "y", the row shows the unbound label
            // and the point marker.
            if (user.getEmail() == null || "".equals(user.getEmail()) || user.getEmail_verify() == null
                    || !("Y").equals(user.getEmail_verify())) {
                tv_mail.setText(R.string.myprofile_lable_no_banding);
                ivMailPoint.setVisibility(View.VISIBLE);
            } else {
                tv_mail.setText(user.getEmail());
                ivMailPoint.setVisibility(View.GONE);
            }

            // Binding is judged by mobile_country alone; mobile_num is not checked for this
            // choice.
            if (user.getMobile_country() == null || "".equals(user.getMobile_country())) {
                tv_mobile.setText(R.string.myprofile_lable_no_banding);
                ivPhonePoint.setVisibility(View.VISIBLE);
            } else {
                // For example, zip code 86 with number 13800000000 displays "+86 13800000000". A
                // short name missing from the country table shows the bare number.
                CountryInfo country = cDAO.findByShortName(user.getMobile_country());
                tv_mobile.setText((country != null ? "+" + country.getZipCode() + " " : "") + user.getMobile_num());
            }
        }
        
        // This is read outside the user check, so the colour is set even when no user is logged
        // in.
        mode = this.getIntent().getIntExtra("mode", 1);
        if(mode == 1){
            setNavConBgColor(getResources().getColor(R.color.user_primary_blue));
        } else {
            setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        }

    }

    @Override
    public void httpResponse(Response response) {

    }

    @Override
    public void onClick(View v) {
        // Unlike in initData, the user is not null-checked here, and the mobile and mail cases
        // dereference it.
        User user = UserManager.getInstance().getUser();
        switch (v.getId()) {

        case R.id.profile_layout:
            if(mode == 1){
                Intent intent = new Intent(this, UserProfileActivity.class);
                // Only this branch expects a result. The translator profile below is started
                // plainly, so closing it does not reach onActivityResult.
                startActivityForResult(intent, UserProfileActivity.REQUEST_CODE);
            } else if(mode == 2){
                Intent intent = new Intent(this, TranslatorProfileActivity.class);
                this.startActivity(intent);
            }
            break;
        case R.id.mobile_layout:
            // A stored number leads to step 1; no number goes straight to step 2.
            if (!TextUtils.isEmpty(user.getMobile_num())) {
                UserVerifyNumberStep1Activity.open(AccountSettingActivity.this);
            } else {
                UserVerifyNumberStep2Activity.open(AccountSettingActivity.this);
            }
            break;
        case R.id.mail_layout:
            // This is the same verified-email test as in initData. TextUtils.isEmpty also treats
            // null as empty, so the screen opened matches the state shown in the row.
            if (TextUtils.isEmpty(user.getEmail()) || user.getEmail_verify() == null
                    || !("Y").equals(user.getEmail_verify())) {
                UserEditEmailActivity.open(AccountSettingActivity.this);
            } else {
                UserEmailActivity.open(AccountSettingActivity.this);
            }
            break;
        case R.id.password_layout:
            UserEditPasswordActivity.open(AccountSettingActivity.this);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The rows are redrawn from the cached user that the closed screen may have changed.
        initData();
        // Only RESULT_OK together with UserProfileActivity.REQUEST_CODE is propagated; any other
        // result just refreshes the rows.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case UserProfileActivity.REQUEST_CODE:
                // Sets this screen's own result, so its caller receives RESULT_OK when this screen
                // finishes.
                setResult(Activity.RESULT_OK);
                break;
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }
}
