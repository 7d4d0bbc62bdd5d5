/*
 * Screen for recovering a password by mobile number. The country is set either by typing a calling
 * code, which is looked up in CountryDAO, or by picking from the country list screen; both paths
 * write the shared countryInfo. On Done, validate checks the input, then a confirmation dialog
 * shows the code and the spaced-out number. Confirming sends a verification-code request with the
 * country short name and number and saves the country and code that were sent. A
 * "/welcome/forgetpwd1" response carrying a non-blank ve_sys_id opens the verify-code screen.
 */
package com.gartevik.ve.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.util.RegularUtil;
import com.gartevik.ve.common.view.YPContactFormMobileInputView;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过手机找回密码
 *
 */
public class FindPassByMobileActivity extends HttpActivity implements View.OnClickListener {
    /**
     * Passed by open to startActivityForResult so the caller can recognise this screen's result.
     */
    public static final int REQUEST_CODE = 1009;
    /**
     * 查找国家列表，进行选择
     */
    public static final int SELECT_COUNTRY_CODE = 0;
    /**
     * 国家电话区号view
     */
    private RelativeLayout llCountryCode;
    /**
     * 国家电话区号情况下，显示国家名称
     */
    private TextView tvCountryName;
    /**
     * 公共的电话号码输入控件
     */
    private YPContactFormMobileInputView yp_reg_mobile_input_view;

    /**
     * 国家对象
     */
    private CountryInfo countryInfo;

    /**
     * 国家查询访问类
     */
    private CountryDAO countryDAO;

    /**
     * 发送验证码请求时使用的国家简称和区号
     */
    private String requestCountryName;
    /**
     * Set together with requestCountryName only in the dialog's yes handler; both stay null until
     * the user confirms once.
     */
    private String requestZipCode;

    public static void open(Activity act) {
        Intent intent = new Intent(act, FindPassByMobileActivity.class);
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_find_password_by_mobile);
        setTitle(getString(R.string.label_find_by_mobile));
        // Created before init because the code listener that init installs queries it.
        countryDAO = new CountryDAO(this);
        init();
    }

    /**
     * 控件初始化
     */
    private void init() {
        llCountryCode = (RelativeLayout) findViewById(R.id.llCountryCode);
        llCountryCode.setOnClickListener(this);
        tvCountryName = (TextView) findViewById(R.id.tvCountryName);

        yp_reg_mobile_input_view = (YPContactFormMobileInputView) findViewById(R.id.yp_reg_mobile_input_view);
        //隐藏联系人图标
        yp_reg_mobile_input_view.setShowContactsIcon(false);
        yp_reg_mobile_input_view.setCodeChangelistener(new YPContactFormMobileInputView.CodeChangeListener() {

            @Override
            public void onChange(String code) {
                // Strips "+" so that "+86" is looked up as "86". An empty code only shows the
                // select-country prompt and does not touch countryInfo.
                String stripCode = code.replace("+", "");
                if (stripCode.equals("")) {//输入为空
                    tvCountryName.setText(getString(R.string.regbymobile_code_select));
                } else {
                    //根据国家代码，在数据库中查找其中对应的国家名称
                    countryInfo = countryDAO.findByZipCode(stripCode);
                    // An unknown code leaves countryInfo null, so validate later fails and repeats
                    // the not-found text as its toast.
                    if (countryInfo != null) {
                        tvCountryName.setText(countryInfo.getFullName());
                    } else {
                        tvCountryName.setText(getString(R.string.regbymoile_country_code_null));
                    }
                }
            }
        });
        hiddenDoneTextView(false);
        getTvDone().setText(R.string.find_password_next);
        getTvDone().setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the country picker is handled; canceled picks change
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_COUNTRY_CODE://选择国家返回
                    countryInfo = (CountryInfo) data.getExtras().getSerializable("countryinfo");
                    // The picked country's code and name are written directly, separate from the
                    // lookup done by the typed-code listener.
                    yp_reg_mobile_input_view.setCodeTextNoListerner("+" + countryInfo.getZipCode());
                    tvCountryName.setText(countryInfo.getFullName());
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llCountryCode) {
            // SELECT_COUNTRY_CODE comes back as requestCode in onActivityResult.
            Intent intent = CountrySortedListViewActivity.getIntent(FindPassByMobileActivity.this, SELECT_COUNTRY_CODE);
            startActivityForResult(intent, SELECT_COUNTRY_CODE);
        } else if (v.getId() == getTvDone().getId()) {
            if (validate() && countryInfo != null) {
                String phoneNumber = yp_reg_mobile_input_view.getNumber();
                // The short name goes to the server, while the calling code only appears in the
                // dialog and the later screen.
                String countryName = countryInfo.getShortName();
                String zipCode = countryInfo.getZipCode();
                showSendSMSDialog(phoneNumber, countryName, zipCode);
            }
        }
    }

    private void showSendSMSDialog(final String number, final String countryName, final String zipCode) {
        final VEDialog dialog = new VEDialog(this, R.style.common_dialog);
        dialog.setCancelBtnTitle(getString(R.string.common_no));
        dialog.setDoneBtnTitle(getString(R.string.common_yes));
        dialog.setTitle(getString(R.string.find_password_alert_title));
        // Spaces out the number for display only; the request still sends the raw number.
        String numString = formatNumber(number);
        dialog.setMessage(Html.fromHtml(
                getString(R.string.find_password_alert_message, "+" + zipCode + " " + numString)));
        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setDoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Country and code are stored only on confirmation, so choosing No keeps the
                // values from any earlier request.
                dialog.cancel();
                requestCountryName = countryName;
                requestZipCode = zipCode;
                HttpRequest req = HttpManager.sendVerificationCodeByMobile(countryName, number);
                startRequest(req);
            }
        });
        dialog.show();
    }

    /**
     * 格式化电话号码，插入空格便于显示
     */
    public String formatNumber(String phone) {
        if (phone.toString().length() > 0) {
            char[] chars = phone.toString().toCharArray();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < chars.length; i++) {
                if (i % 4 == 2) {
                    buffer.append(chars[i] + "  ");
                } else {
                    buffer.append(chars[i]);
                }
            }
            phone = buffer.toString();
        }
        return phone;
    }

    /**
     * 检测输入内容是否合法
     */
    protected boolean validate() {
        boolean bool = false;
        // 当 国家信息不为空时，手机号码不为空，手机号码的格式是否正确
        if (countryInfo == null) {
            showToast(tvCountryName.getText().toString());
        } else if (yp_reg_mobile_input_view.getNumber() == null || "".equals(yp_reg_mobile_input_view.getNumber())) {
            showToast(getString(R.string.user_verify_input_phonenum));
        } else if (!RegularUtil.matchPhone("+" + countryInfo.getZipCode() + yp_reg_mobile_input_view.getNumber())) {
            showToast(getString(R.string.user_verify_invalid_phonenum));
            // Moves focus to the number field so the user can correct the format straight away.
            yp_reg_mobile_input_view.getNumEditText().requestFocus();
        } else {
            bool = true;
        }
        return bool;
    }

    /**
     * 判断EditText是否为空
     */
    protected boolean isNull(EditText editText) {
        // Returns true for empty or whitespace-only text.
        String value = editText.getText().toString().trim();
        if (value == null || value.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 手机号码格式验证
     *
     * @return
     */
    protected boolean matchPhone(String phone) {
        // Accepts exactly 11 digits, or "+" followed by at least 3 digits, and nothing else. For
        // example, "+8613812345678" passes and the 10-digit "1381234567" fails.
        Pattern pattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.matches())
            return false;
        return true;
    }

    @Override
    public void httpResponse(Response response) {
        // Any failure while parsing, such as a body that is not JSON, is printed and swallowed,
        // and the screen stays as it is.
        try {
            if (response.match("/welcome/forgetpwd1")) {
                String ve_sys_id = JSON.parseObject(response.getResultStr()).getString("ve_sys_id");
                // A missing or blank ve_sys_id does nothing and shows no message.
                if (ve_sys_id != null && !"".equals(ve_sys_id.trim())) {
                    // The country is the one sent with the request; the number is read at
                    // response time, so edits made to it during the request are passed on.
                    FindPasswordVerifyCodeActivity.open(this, ve_sys_id, requestCountryName,
                            requestZipCode, yp_reg_mobile_input_view.getNumber());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
