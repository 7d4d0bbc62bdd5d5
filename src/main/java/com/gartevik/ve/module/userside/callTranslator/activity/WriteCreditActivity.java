/*
 * Collects credit card details for a payment, checks that each one is filled in, and passes a
 * submit URL to a payment web screen. Callers start it through open(), which puts amount, call
 * order id and reward amount into the intent. initData reads these back along with the user token.
 * The card brand comes from the radio group, expiry month and year from two popups built on first
 * use, and the rest from text fields. judgeInfo checks them and, once all are present, spliceUrl
 * starts CreditPayActivity with request 1193; a RESULT_OK from there is passed up to this screen's
 * caller, and then this screen finishes.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.Link;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.StringUtil;
import com.gartevik.ve.common.view.SplitEditText;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.ReuseDialog;
import com.gartevik.ve.common.view.pickerview.DatePickerPopWin;
import com.gartevik.ve.module.common.activity.WebActivity;
import com.gartevik.ve.module.user.CreditPayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WriteCreditActivity extends HttpActivity implements View
        .OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request code that open() uses with startActivityForResult; the calling activity should match
     * it in its own onActivityResult, where this screen reports RESULT_OK after a successful
     * payment.
     */
    public static final int REQUEST_CODE = 18;
    private String amount;
    private String call_order_id;
    private String reward_amount;
    /**
     * Sent as the payment_type query parameter; no shown code assigns it anything but "WH".
     */
    private String payment_type = "WH";
    // cardNo
    private String card_no;
    private String card_holder;
    /**
     * Four-digit year as text, set only by the year picker callback, e.g. picking 2027 stores
     * "2027".
     */
    private String ep_year;
    /**
     * Always two digits once set, because the month picker pads single digits, e.g. 3 becomes
     * "03".
     */
    private String ep_month;
    /**
     * Stays null until a brand radio button is checked, which is why judgeInfo tests it before any
     * other field.
     */
    private String p_method;
    private String security_code;
    /**
     * Read once in initData, so the value sent is the token the user held when this screen was
     * created.
     */
    private String access_token;

    /**
     * Each popup is null until its show method first runs, then reused, so later opens show the
     * same configured picker.
     */
    private DatePickerPopWin yearPickerPopWin, monthPickerPopWin;
    private int count = 0;
    private Button btnPay;
    private RadioGroup radioGroup;
    private VEClearEditText et_cvv, et_name;
    private TextView tv_cvv, tv_explain, tv_month, tv_year,tv_credit_name,tv_credit_cvv,tv_credit_number;
    private Link link;
    private LinearLayout llt_credit_cvv,llt_credit_name,llt_ctedit_number,rlt_year,rlt_month;
    private SplitEditText et_number;

    /**
     * Pass-through for the three values the payment needs; callOrderId and rewardAmount may be
     * empty, since spliceUrl then sends those parameters with blank values.
     */
    public static void open(Activity activity, String amount, String
            callOrderId, String rewardAmount) {
        Intent i = new Intent(activity, WriteCreditActivity.class);
        i.putExtra("amount", amount);
        i.putExtra("call_order_id", callOrderId);
        i.putExtra("reward_amount", rewardAmount);
        activity.startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_write_credit);
        initView();
        initData();

    }

    private void initView() {
        setTitle(getString(R.string.credit_card_title));
        radioGroup = (RadioGroup) findViewById(R.id.rg_credit);
        et_number = (SplitEditText) findViewById(R.id.et_credit_number);
        et_name = (VEClearEditText) findViewById(R.id.et_name);
        et_cvv = (VEClearEditText) findViewById(R.id.et_cvv);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        tv_cvv = (TextView) findViewById(R.id.tv_cvv);
        tv_cvv.setOnClickListener(this);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        tv_credit_name = (TextView) findViewById(R.id.tv_credit_name);
        tv_credit_number = (TextView) findViewById(R.id.tv_credit_number);
        tv_credit_cvv = (TextView) findViewById(R.id.tv_credit_cvv);

        llt_credit_cvv = (LinearLayout) findViewById(R.id.llt_credit_cvv);
        llt_credit_name = (LinearLayout) findViewById(R.id.llt_credit_name);
        llt_ctedit_number = (LinearLayout) findViewById(R.id
                .llt_credit_num);

        rlt_year = (LinearLayout) findViewById(R.id.rlt_year);
        rlt_month = (LinearLayout) findViewById(R.id.rlt_month);

        // Any edit to the card number undoes the red border and red label that judgeInfo sets when
        // the number is missing.
        et_number.setOnTextChangeListener(new SplitEditText.OnTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                llt_ctedit_number.setBackgroundResource(R.drawable
                        .common_shape_grey_border_radius);
                tv_credit_number.setTextColor(getResources().getColor(R.color
                        .gray_text));
            }
        });


        // Same reset as for the card number, applied to the card holder row.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                llt_credit_name.setBackgroundResource(R.drawable
                        .common_shape_grey_border_radius);
                tv_credit_name.setTextColor(getResources().getColor(R.color
                        .gray_text));
            }
        });

        // Same reset again, applied to the CVV row after each edit.
        et_cvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                llt_credit_cvv.setBackgroundResource(R.drawable
                        .common_shape_grey_border_radius);
                tv_credit_cvv.setTextColor(getResources().getColor(R.color
                        .gray_text));
            }
        });

        // The privacy and terms listeners read this object when a link is tapped, so it must be
        // set here before the hyperlinks below can be used.
        link = VEApplication.getInstance().getGlobalConstant()
                .getConfigInfoNew().getConfigDo().getLink();
        // Picks character ranges in tv_explain to turn into the terms link and the privacy link,
        // because the explanation text differs per locale. For example, index 1 links characters
        // 32 to 44 to terms and 49 to 63 to privacy. Index 0 decides by the language environment
        // index instead. Any index outside 0 to 4 adds no links.
        switch (LocalUtil.getLocaleIndex(this)) {
            case 0: {
                switch (LocalUtil.getLanguageEnvIndex()) {
                    case 1:
                        StringUtil.addHyperlinks(tv_explain, 32, 44,
                                onClickTerms, 49, 63, onClickPrivacy);
                        break;
                    case 2:
                        StringUtil.addHyperlinks(tv_explain, 20, 24,
                                onClickTerms, 25, 29, onClickPrivacy);
                        break;
                    case 3:
                        StringUtil.addHyperlinks(tv_explain, 20,24, onClickTerms,
                                25, 29, onClickPrivacy);
                        break;
                    case 4:
                        StringUtil.addHyperlinks(tv_explain, 35, 63,
                                onClickTerms, 66, 103, onClickPrivacy);
                    default:
                        break;
                }
            }
            break;
            case 1: {
                StringUtil.addHyperlinks(tv_explain, 32, 44, onClickTerms,
                        49, 63, onClickPrivacy);
                break;
            }
            case 2: {
                StringUtil.addHyperlinks(tv_explain, 20, 24,
                        onClickTerms, 25, 29, onClickPrivacy);
                break;
            }
            case 3: {
                StringUtil.addHyperlinks(tv_explain, 20, 24,
                        onClickTerms, 25, 29, onClickPrivacy);
                break;
            }
            case 4:{
                StringUtil.addHyperlinks(tv_explain, 35, 63,
                        onClickTerms, 66, 103, onClickPrivacy);
                break;
            }
        }
    }

    private void initData() {
        access_token = UserManager.getInstance().getUser().getToken();
        Intent intent = getIntent();
        // Missing extras leave these fields null, which encodeParam later sends as the text
        // "null".
        amount = intent.getStringExtra("amount");
        call_order_id = intent.getStringExtra("call_order_id");
        reward_amount = intent.getStringExtra("reward_amount");
    }

    // 信用卡年份选择器
    public void showYearPickerWin(View view) {
        // Hides the keyboard first so it does not cover the picker popup.
        hideSoftInput();
        if (yearPickerPopWin == null) {
            // The builder limits the choice to the years 2010 through 2040 and sets the button
            // texts and colours; it is built only on the first call.
            yearPickerPopWin = new DatePickerPopWin(
                    new DatePickerPopWin.Builder(this,
                            new DatePickerPopWin.OnDatePickedListener() {
                                @Override
                                public void onDatePickCompleted(int year,
                                                                int month,
                                                                int day,
                                                                String dateDesc) {
                                    ep_year = "" + year;
                                    // The chosen year is shown in blue and the row border becomes
                                    // transparent, which clears any red mark left by judgeInfo.
                                    tv_year.setText(ep_year);
                                    tv_year.setTextColor(getResources().getColor(R.color.user_primary_blue));
                                    rlt_year.setBackgroundResource(R.drawable
                                            .common_shape_transparency_radius);
                                }
                            }).textConfirm(getString(R.string
                            .common_dialog_confirm)).textCancel
                            (getString(R.string
                                    .common_dialog_cancel)).colorCancel(Color
                            .parseColor("#999999")).colorConfirm(Color
                            .parseColor("#009900")).minYear(2010)
                            .maxYear(2040));
            yearPickerPopWin.showView(1);
        }

        // Runs on every call, so a picker built earlier simply shows again.
        yearPickerPopWin.showPopWin(this);
    }

    // 信用卡月份选择器
    public void showMonthPickerWin(View view) {
        hideSoftInput();
        if (monthPickerPopWin == null) {
            monthPickerPopWin = new DatePickerPopWin(
                    new DatePickerPopWin.Builder(this,
                            new DatePickerPopWin.OnDatePickedListener() {
                                @Override
                                public void onDatePickCompleted(int year,
                                                                int month,
                                                                int day,
                                                                String
                                                                        dateDesc) {
                                    // Pads single-digit months, so the month sent to the server
                                    // always has two characters.
                                    if (month < 10) {
                                        ep_month = "0" + month;
                                    } else {
                                        ep_month = "" + month;
                                    }
                                    // Mirrors the year handling: shows the month and removes the
                                    // red mark from the month row.
                                    tv_month.setText(ep_month);
                                    tv_month.setTextColor(getResources().getColor(R.color.user_primary_blue));
                                    rlt_month.setBackgroundResource(R.drawable
                                            .common_shape_transparency_radius);
                                }
                            }).textConfirm(getString(R.string
                            .common_dialog_confirm)).textCancel
                            (getString(R.string
                                    .common_dialog_cancel)).colorCancel(Color
                            .parseColor("#999999")).colorConfirm(Color
                            .parseColor("#009900")));
            monthPickerPopWin.showView(2);
        }
        monthPickerPopWin.showPopWin(this);
    }

    // 拼接充值url
    private void spliceUrl() {
        // The endpoint alone is kept in url so that only it, and not the full query, is logged
        // below.
        String url = HttpConfig.httpDomain() + "/user/v1/webuser/paySubmit";
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // Every value goes through encodeParam, so spaces or symbols in values such as the token
        // cannot split the query.
        sb.append("?access_token=" + encodeParam(access_token)).append("&amount=" +
                encodeParam(amount)).append("&payment_type=" + encodeParam(payment_type))
                .append("&call_order_id=");
        // An empty call order id still adds the parameter name with no value, e.g.
        // "&call_order_id=&reward_amount=".
        if (!TextUtils.isEmpty(call_order_id)) {
            sb.append(encodeParam(call_order_id));
        }
        sb.append("&reward_amount=");
        if (!TextUtils.isEmpty(reward_amount)) {
            sb.append(encodeParam(reward_amount));
        }
        // judgeInfo has already made sure that p_method, card_no, the expiry fields, card_holder
        // and security_code are non-empty before this point.
        sb.append("&p_method=" + encodeParam(p_method)).append("&card_no=" +
                encodeParam(card_no)).append("&security_code=" + encodeParam(security_code)).append
                ("&card_holder="+ encodeParam(card_holder)).append("&ep_month="
                + encodeParam(ep_month))
                .append("&ep_year=" + encodeParam(ep_year));
        // only the endpoint is logged; the query holds card data and the token
        Log.e("credit", "credit url:" + url);
        // The full URL with the query is handed to CreditPayActivity, which loads it under the
        // credit card title. Request code 1193 is the one onActivityResult waits for.
        Intent intent = CreditPayActivity.getIntent(this, sb.toString(),
                getString(R.string.credit_card_title));
        startActivityForResult(intent, 1193);
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null value into the text "null" instead of throwing, so the
            // query is always built.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this exception is not expected; it is
            // rethrown as unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the payment web screen closes this screen; a cancel or any
        // other request code leaves the form open for another attempt.
        if (resultCode == Activity.RESULT_OK && requestCode ==
                1193) {
            // Sets the result for the activity that started this one with REQUEST_CODE, then
            // finishes.
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty: the payment is submitted by the web screen, not through this callback.
     */
    @Override
    public void httpResponse(Response response) {

    }

    @Override
    public void onClick(View v) {
        // Only two views register this activity as their click listener: the CVV help text and the
        // pay button.
        switch (v.getId()) {
            case R.id.tv_cvv:
                explainCvv();
                break;
            case R.id.btn_pay:
                judgeInfo();
                break;
        }
    }

    // 当输入法打开的时候,让其隐藏
    protected void hideSoftInput() {
        // With nothing focused there is no window token to pass, so the keyboard is left alone.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method is active, using the window token of
            // the focused view.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow
                        (getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    private void judgeInfo() {
        // Checks run in a fixed order: brand, card number, month, year, holder, CVV. Each tap
        // marks only the first missing item in red and stops there, so the user fixes fields one
        // at a time.
        if (TextUtils.isEmpty(p_method)) {
            radioGroup.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
        } else {
            // All spaces are removed, so "4111 1111 1111 1111" is stored as "4111111111111111". A
            // number made only of spaces counts as empty.
            card_no = et_number.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(card_no)) {
                llt_ctedit_number.setBackgroundResource(R.drawable
                        .user_supplement_red_border_bg);
                tv_credit_number.setTextColor(getResources().getColor(R
                        .color.red));
            } else if (TextUtils.isEmpty(ep_month)) {
                tv_month.setTextColor(getResources().getColor(R.color.red));
                rlt_month.setBackgroundResource(R.drawable
                        .user_supplement_red_border_bg);
            } else if (TextUtils.isEmpty(ep_year)) {
                tv_year.setTextColor(getResources().getColor(R.color.red));
                rlt_year.setBackgroundResource(R.drawable
                        .user_supplement_red_border_bg);
            } else {
                //信用卡名称
                card_holder = et_name.getText().toString().trim();
                // A name made only of spaces is empty after trim and is marked red.
                if (TextUtils.isEmpty(card_holder)){
                    llt_credit_name.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
                    tv_credit_name.setTextColor(getResources().getColor(R.color.red));
                }else{
                    // Read only after every earlier check has passed, so security_code is updated
                    // only when the user gets this far.
                    security_code = et_cvv.getText().toString().trim();
                    if (TextUtils.isEmpty(security_code)) {
                        llt_credit_cvv.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
                        tv_credit_cvv.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        // Runs only when every field is present; the URL is built from the values
                        // stored in the fields above.
                        spliceUrl();
                    }
                }

            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Choosing a brand clears the red border that judgeInfo puts on the group when no brand is
        // chosen.
        radioGroup.setBackgroundResource(R.color.transparent);
        switch (checkedId) {
            case R.id.rb_visa:
                // These exact strings are sent as p_method; a checked id other than these two
                // leaves the previous value.
                p_method = "VISA";
                break;
            case R.id.rb_master:
                p_method = "Master";
                break;
        }
    }

    /**
     * 解释Cvv是什么
     */
    public void explainCvv() {
        // A new dialog is built on each tap, showing the CVV explanation layout.
        ReuseDialog customDialog2 = new ReuseDialog(this);
        customDialog2.initLayout(R.layout.user_recharge_cvv_dialog);
        customDialog2.show();
    }

    // 跳转到隐私协议界面
    private View.OnClickListener onClickPrivacy = new View
            .OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the privacy page URL from the configured link object in a web screen titled
            // with the privacy label.
            WriteCreditActivity.this.startActivity(WebActivity
                    .getIntent(WriteCreditActivity.this, link
                                    .getPrivacy(),
                            getString(R.string.help_lable_privacy)));
        }
    };

    // 跳转到服务协议界面
    private View.OnClickListener onClickTerms = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the terms page URL from the same link object, titled with the terms label.
            WriteCreditActivity.this.startActivity(WebActivity.getIntent
                    (WriteCreditActivity.this, link.getTerms(),
                            getString(R.string.help_lable_term)));
        }
    };
}
