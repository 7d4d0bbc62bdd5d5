/*
 * Makes the translator choose why a session was interrupted before leaving. The back key is
 * swallowed and the back button hidden, so confirming is the way out; it needs a reason picked in
 * the dialog and an order from the extras. Confirming sends the order id, the 1-based reason and
 * the trimmed note through partnerFeedBack. It then marks the last feedback as given in
 * DefaultPref and finishes at once, without waiting for the reply. saveOrder is the static
 * counterpart that stores an order as awaiting feedback.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.TranslatorChoosInterruptReasonDialog;
import com.gartevik.ve.module.chat.po.ChatOrder;

import java.util.ArrayList;
import java.util.List;

public class TranslatorInterruptActivity extends HttpActivity implements
        OnClickListener, OnTouchListener {

    private TextView tvStateName;
    private TranslatorChoosInterruptReasonDialog dialog;
    private RelativeLayout rl_choose_state;
    private VEClearEditText et_des;
    private List<String> list = new ArrayList<String>();
    /**
     * Reason number sent to the server: -1 until one is chosen, then the list position plus one,
     * so the first reason is 1 and the seventh is 7.
     */
    private int cause = -1;
    private ChatOrder order;
    private static final String ORDER = "order";
    private RelativeLayout rlt_des;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_interrupt);
        initView();
        initData();
        initDialog();
    }
    
    /**
     * 保存订单，并标记为未评价
     */
    public static void saveOrder(ChatOrder chatOrder) {
        DefaultPref defaultPref = DefaultPref.getInstance();
        defaultPref.setLastFeedbackState("1"); // 0为已经评价， 1未评价
        defaultPref.setLastFeedbackRes(chatOrder);
    }

    private void initView() {
        setTitle(getString(R.string.translator_interrupt_cause));
        hiddenDoneTextView(false);
        getTvDone().setText(R.string.common_dialog_confirm);
        getTvDone().setOnClickListener(this);
        hiddenBackButton(true);
        rl_choose_state = (RelativeLayout) findViewById(R.id.rl_choose_state);
        rl_choose_state.setOnClickListener(this);
        tvStateName = (TextView) findViewById(R.id.tvStateName);
        et_des = (VEClearEditText) findViewById(R.id.et_des);
        rlt_des = (RelativeLayout) findViewById(R.id.rlt_des);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rlt_des.setOnTouchListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // order stays null when the extras hold no "order" entry, and confirming then does
        // nothing.
        if (bundle.containsKey(ORDER)) {
            order = (ChatOrder) bundle.getSerializable(ORDER);
        }
        // The dialog's click position indexes this list, so position 0 shows the first string and
        // sends cause 1.
        list.add(getString(R.string.translator_hangup_cause_1));
        list.add(getString(R.string.translator_hangup_cause_2));
        list.add(getString(R.string.translator_hangup_cause_3));
        list.add(getString(R.string.translator_hangup_cause_4));
        list.add(getString(R.string.translator_hangup_cause_5));
        list.add(getString(R.string.translator_hangup_cause_6));
        list.add(getString(R.string.translator_hangup_cause_7));
    }

    private void initDialog() {
        dialog = new TranslatorChoosInterruptReasonDialog(this,new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        cause = (position + 1);
                        tvStateName.setText(list.get(position));
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void httpResponse(Response response) {
        // onClick already set the same state before finishing, so this sets it again when the
        // reply is delivered.
        if (response.match("/user/partnerfeedback")) {
            DefaultPref.getInstance().setLastFeedbackState("0"); // 0为已经评价， 1未评价
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_choose_state:
            dialog.show();
            break;
        case R.id.tvDone:
            // Without a chosen reason only a hint is shown, and the screen stays open.
            if (cause == -1) {
                showToast(getString(R.string.translator_choose_the_interrupt_cause));
            } else {
                if (order != null) {
                    String orderId = order.getOrderID();
                    String content = et_des.getText().toString().trim();
                    HttpRequest request = HttpManager.partnerFeedBack(orderId, cause, content);
                    startRequest(request);
                    // The state is set and the screen closed right after the request is queued,
                    // not when its response arrives.
                    DefaultPref.getInstance().setLastFeedbackState("0"); // 0为已经评价， 1未评价
                    finish();
                }

            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the event as handled, so touches on the description container go no
        // further.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave without confirming a reason; all other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
