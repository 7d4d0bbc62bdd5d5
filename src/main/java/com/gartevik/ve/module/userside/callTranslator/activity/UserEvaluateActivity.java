/*
 * Lets the user rate the translator of a finished call order with one to five stars and sends that
 * rating to the server. On create it requests the user's balance, reads the ChatOrder from the
 * "order" extra and shows the translator's name and photo. The confirm button sends the chosen
 * star. The toolbar back button and the hardware back key each send star "0" through submit, which
 * also resets the stored last-order state to "0". jump2Encourage then may open SubmitTipActivity
 * before finishing. The server's evaluation response broadcasts a balance update, and the balance
 * response updates the cached user.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.chat.po.ChatOrder;

public class UserEvaluateActivity extends HttpActivity implements View.OnClickListener {

    /**
     * This is the amount evaluate sends; it starts at "0" and is not reassigned anywhere in this
     * class.
     */
    private String               amount         = "0";
    private ChatOrder            order;
    private RatingBar            ratingBar;
    private Button               btnSubmit;
    /**
     * Stays null until the user picks a rating; the confirm button refuses to submit while it is
     * empty.
     */
    private String               star;
    private TextView             tvEvaluate;
    /**
     * Intent extra key: when it is true and the order grade is 1, jump2Encourage opens
     * SubmitTipActivity.
     */
    public static final String   jump2Encourage = "jump2Encourage"; // 是否跳转到激励
    private static final String  ORDER          = "order";
    public static final int      RESQUEST_CODE  = 18;

    private String               call_order_id;
    private TextView             tvName;                            // 译员姓名
    private RDImageView          ivIcon;                            // 译员头像
    private VEDialog             dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_evaluate_translator);
        // initView must run before initData, because initData writes into the views it finds.
        initView();
        initData();
        initLienener();
        initDialog();
    }

    /**
     * 将订单的评价状态保存
     */
    public static void saveOrder(ChatOrder chatOrder) {
        DefaultPref pref = DefaultPref.getInstance();
        pref.setLastOrderState("1");
        pref.setLastOrder(chatOrder);
    }

    private void initView() {
        setTitle(getString(R.string.user_evaluate_translator));
        getBtnBack().setImageResource(R.drawable.back_white_icon);

        ivIcon = (RDImageView) findViewById(R.id.iv_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvEvaluate = (TextView) findViewById(R.id.tv_evaluate);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        btnSubmit = (Button) findViewById(R.id.btn_confirm);
        getBtnBack().setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivIcon.setBorder(Color.parseColor("#D2EFFF"), 5, false);
    }

    private void initData() {
        // The balance is requested first; httpResponse copies account_balance into the cached
        // user.
        startRequest(HttpManager.getBalance());
        Bundle bundle = getIntent().getExtras();
        // The order is read only when the "order" key is present; otherwise order stays null and
        // the views keep their layout defaults.
        if (bundle.containsKey(ORDER)) {
            order = (ChatOrder) bundle.getSerializable(ORDER);
        }

        if (order != null) {
            call_order_id = order.getOrderID();
            if (!TextUtils.isEmpty(order.getTranslatorPhoto())) {
                ivIcon.setImageURL(order.getTranslatorPhoto());
            } else {
                ivIcon.setImageResource(R.drawable.default_load_icon);
            }
            tvName.setText(order.getTranslatorName());
        }
    }

    private void initDialog() {
        dialog = new VEDialog(this);
        dialog.hideView();
        dialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
        // This activity is the dialog's done listener; in onClick, the btnDone case dismisses the
        // dialog and calls evaluate.
        dialog.setDoneOnClickListener(this);
    }

    private void initLienener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes count; the float is truncated, so 3.5 becomes case 3 and star
                // "3", while 0 hits default and leaves star and the text unchanged.
                if (fromUser) {
                    btnSubmit.setClickable(true);
                    switch ((int) rating) {
                    case 1:
                        star = "1";
                        tvEvaluate.setText(getString(R.string.user_evaluare_so_bad));
                        break;
                    case 2:
                        star = "2";
                        tvEvaluate.setText(getString(R.string.user_evaluarenot_satisfaction));
                        break;
                    case 3:
                        star = "3";
                        tvEvaluate.setText(getString(R.string.user_evaluareordinary));
                        break;
                    case 4:
                        star = "4";
                        tvEvaluate.setText(getString(R.string.user_evaluaregood));
                        break;
                    case 5:
                        star = "5";
                        tvEvaluate.setText(getString(R.string.user_evaluarevery_good));
                        break;

                    default:
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void httpResponse(Response response) {
        try {
            // On a successful evaluation it clears the pending state, broadcasts
            // "action_updata_balance" and closes the screen.
            if (response.match("/user/evaluation")) {
                DefaultPref.getInstance().setLastOrderState("0");
                sendBroadcast(new Intent("action_updata_balance"));
                finish();
            } else if (response.match("/user/getbalance")) {
                JSONObject obj = JSON.parseObject(response.getResultStr());
                // The balance is updated only when the key exists, so a response without it leaves
                // the cached value alone.
                if (obj != null && obj.containsKey("account_balance")) {
                    String balance = obj.getString("account_balance");
                    UserManager.getInstance().getUser().setAccount_balance(balance);
                }
            }
        } catch (Exception e) {
            // Any exception while handling a response, such as a JSON parse error, also finishes
            // the activity.
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnDone:
            dialog.dismiss();
            evaluate();
            break;
        case R.id.btnBack:
            // The back button counts as an evaluation with star "0".
            submit("0");
            jump2Encourage();
            break;
        case R.id.btn_confirm:
            // Without a chosen rating, the user only gets a toast and stays on the screen.
            if (TextUtils.isEmpty(star)) {
                showToast(getString(R.string.please_evaluate_this_time_translate_service));
            } else {
                submit(star);
                jump2Encourage();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 判断打赏金额是否为零
     */
    private boolean judgeIsZero(String amount) {
        // Only these exact strings count as zero; for example, "0.000" returns false.
        if (TextUtils.isEmpty(amount) || "0".equals(amount) || "0.0".equals(amount) || "0.00".equals(amount))
            return true;
        else
            return false;
    }

    private void evaluate() {
        // The success toast and finish happen right after the request starts, without waiting for
        // the response.
        showToast(getString(R.string.user_evaluate_translatro_succeed_hint));
        HttpRequest request = HttpManager.evaluateTranslator(call_order_id, star, amount);
        startRequest(request);
        finish();
    }

    private void submit(String star) {
        // The amount is always "0" here, and the pending state is cleared locally without waiting
        // for the response.
        HttpRequest request = HttpManager.evaluateTranslator(call_order_id, star, "0");
        startRequest(request);
        DefaultPref.getInstance().setLastOrderState("0");
    }

    private void jump2Encourage() {
        boolean isNeed2Encourage = getIntent().getBooleanExtra(jump2Encourage, false);
        // The tip screen opens only when the caller asked for it and the order grade equals 1; the
        // activity finishes either way.
        if (isNeed2Encourage && 1 == order.getOrderGrade()) {
            Intent intent = new Intent(this, SubmitTipActivity.class);
            intent.putExtra("call_order_id", call_order_id);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
              // The hardware back key behaves like the toolbar back button, and the event is still
              // passed on to super afterwards.
              submit("0");
              jump2Encourage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
