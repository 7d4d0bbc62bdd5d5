/*
 * Lets the user withdraw commission to a chosen transfer account. It shows the last-used account
 * or an empty placeholder, takes an amount, checks it and asks for confirmation in a dialog, then
 * hands the account's receipt id and the amount to the hosting ExtractCommissionActivity. The
 * balance comes from the fragment arguments and caps what can be typed, and a balance of 50 or
 * less disables the extract button. The shown account is set from DefaultPref on view setup, from
 * the ChooseTurnAccountActivity result, or from an "action_updata_account" local broadcast. The
 * root view is built once and reused across onCreateView calls, so the listener and broadcast
 * setup guard against repeating.
 */
package com.gartevik.ve.module.translatorside.receiveuser.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.util.ToastUtil;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.VEImageView;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ChooseTurnAccountActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ExtractCommissionActivity;
import com.gartevik.ve.module.translatorside.receiveuser.po.TurnAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * [转账Fragment].
 */
public class ExtractFragment1 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /** The balance. */
    private Double balance;

    /** The rl choose account. */
    private LinearLayout accountLayout;
    /**
     * Placeholder shown instead of accountLayout when no account is known; tapping either one
     * opens the account chooser.
     */
    private RelativeLayout emptylayout;

    /** The iv icon. */
    private VEImageView ivIcon;

    /** The account name. */
    private TextView tvName;

    /** The account number. */
    private TextView tvNumber;

    private VEClearEditText mVEClearEditText;
    private Button btnExtract;
    private TextView tvWebsite;
    
    /**
     * Account the withdrawal goes to; null means none has been chosen yet, which judge() reports
     * instead of opening the dialog.
     */
    private TurnAccount lastTurnAccount;
    private InputMethodManager imm;
    private VEDialog dialog;

    private ExtractCommissionActivity mActivity;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver updataAccountBroadcast;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Arguments must carry a "balance" double, since a null bundle throws here; a missing key
        // reads as 0.0, which later disables the button.
        balance = bundle.getDouble("balance");
    }
    
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        
        if (rootView == null) {
            // Inflated only on the first call; later calls return the same view, so the entered
            // text survives the fragment's view being recreated.
            rootView = inflater.inflate(R.layout.translatorside_fragment_extract1, null);            
            rootView.setOnTouchListener(this);
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
        } else {
            // A cached view still attached to its old parent must be detached first, because a
            // view can have only one parent and adding it again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // initView runs on every onCreateView, including when the cached view is reused.
        initView();
        return rootView;
    }

    // Keeps the entered amount a valid number with at most two decimals and not above the balance
    private TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Truncates to two decimals: for "12.345" the dot is at index 2 and 6-1-2 = 3 > 2, so
            // the text becomes "12.34" with the cursor at its end.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    // setText here fires this watcher again with the shortened text, which then
                    // goes through the remaining checks.
                    mVEClearEditText.setText(s);
                    mVEClearEditText.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the dot at position 2.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                mVEClearEditText.setText(s);
                mVEClearEditText.setSelection(2);
            }
            // A leading zero may only be followed by a dot: "05" is cut back to "0", while "0.5"
            // is left alone.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    mVEClearEditText.setText(s.subSequence(0, 1));
                    mVEClearEditText.setSelection(1);
                }
            }
            // Skipped while the text ends in a dot; otherwise any value above balance is replaced
            // by the balance itself, so 130 with a balance of 120.5 becomes "120.5".
            if (!s.toString().endsWith(".") && s.toString().length() > 0) {
                if (Double.valueOf(s.toString()) > balance) {
                    mVEClearEditText.setText(""+balance);
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Inits the view.
     */
    private void initView() {
        // Assumes the host activity is ExtractCommissionActivity; extract() calls turnToCard on
        // it.
        mActivity = (ExtractCommissionActivity) getActivity();
        ivIcon = (VEImageView) rootView.findViewById(R.id.iv_account_icon);
        tvName = (TextView) rootView.findViewById(R.id.tv_last_turn_account_name);
        tvNumber = (TextView) rootView.findViewById(R.id.tv_last_turn_account_num);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.account_layout);
        emptylayout = (RelativeLayout) rootView.findViewById(R.id.emptylayout);
        mVEClearEditText = (VEClearEditText) rootView.findViewById(R.id.etSum);
        btnExtract = (Button) rootView.findViewById(R.id.btn_extract);
        tvWebsite = (TextView) rootView.findViewById(R.id.tvWebsite);
        // The views above must be found before the listener, data, dialog and broadcast steps use
        // them, and judgeBtnClickable needs the balance set in onCreate.
        initWebsite();
        initListener();
        initData();
        initDialog();
        initBroadcast();
        judgeBtnClickable();
    }
    
    /**
     * Makes the website keywords in the explanation text clickable.
     */
    private void initWebsite() {
        // Every string in R.array.website becomes a clickable region wherever it appears in the
        // explanation text.
        String[] website = getResources().getStringArray(R.array.website);
        String txt = getString(R.string.translatorside_extract_explain);
        SpannableString ss = getClickableSpan(
                getResources().getColor(R.color.transparent), txt, website);
        tvWebsite.setText(ss);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpans; without it the
        // spans would not react.
        tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void judgeBtnClickable() {
        Log.e("balance", "balance" + balance);
        // At a balance of 50 or less, such as 50.0, the button is made unclickable and relabeled.
        if (balance <= 50) {
            setBtnClickable();
        }
    }
    
    private void setBtnClickable() {
        btnExtract.setClickable(false);
        btnExtract.setText(getString(R.string.tranlator_can_not_extract));
    }

    /**
     * Inits the listener.
     */
    private void initListener() {
        // The cached root view comes back with each onCreateView, so the watcher is added once.
        mVEClearEditText.removeTextChangedListener(myTextWatcher);
        mVEClearEditText.addTextChangedListener(myTextWatcher);
        btnExtract.setOnClickListener(this);
        emptylayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
    }

    private void initBroadcast() {
        // The receiver is created and registered only once per fragment instance, even though
        // initView runs again for each onCreateView.
        if (updataAccountBroadcast != null) {
            return;
        }
        // Uses the application-wide LocalBroadcastManager, so the receiver stays registered until
        // onDestroy unregisters it.
        localBroadcastManager = LocalBroadcastManager.getInstance(VEApplication.getInstance());
        updataAccountBroadcast = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_updata_account".equals(intent.getAction())) {
                    // The broadcast carries the new account as a Serializable "account" extra; a
                    // missing extra sets null and shows the empty placeholder.
                    lastTurnAccount = (TurnAccount) intent
                            .getSerializableExtra("account");
                    updataUI();
                }
            }
        };
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_updata_account");
        localBroadcastManager.registerReceiver(updataAccountBroadcast, intentFilter);
    }

    /**
     * Inits the data.
     */
    private void initData() {
        // Reads the stored last account for the current user on each view setup, which replaces
        // any account picked earlier in this instance.
        lastTurnAccount = DefaultPref.getInstance().getLastTurnAccount(
                UserManager.getInstance().getUser());
        updataUI();
    }

    /**
     * Updata ui.
     */
    private void updataUI() {
        // Toggles between the account row and the placeholder so exactly one of them is visible.
        if (lastTurnAccount != null) {
            emptylayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            tvName.setText(lastTurnAccount.getName());
            tvNumber.setText(lastTurnAccount.getCard_no());
            ivIcon.setImageURL(lastTurnAccount.getIcon_url());
        } else {
            emptylayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and done come from the confirmation dialog, whose listeners are this
            // fragment; btn_submit also dismisses and extracts.
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            case R.id.btnDone:
                extract();
                break;
            case R.id.btn_submit:
                dialog.dismiss();
                extract();
                break;
            case R.id.account_layout:
                jump2ChooseActivity();
                break;
            case R.id.emptylayout:
                jump2ChooseActivity();
                break;
                //转出判断
            case R.id.btn_extract:
                judge();
                break;
            default:
                break;
        }
    }
    
    /**
     * 点击提现之后的一些判断
     */
    private void judge() {
        // Checks run in order: an account must be chosen, then an amount entered, then the amount
        // must be at least 50 before the confirmation dialog opens.
        if (lastTurnAccount == null) {
            ToastUtil.showToast(getString(R.string.tranlatorside_not_choose_account) ,
                    Toast.LENGTH_SHORT);
        } else {
            String sBalance = mVEClearEditText.getText().toString().trim();
            if (sBalance.length() == 0) {
                ToastUtil.showToast(getString(R.string.tranlatorside_enter_the_amount) ,
                        Toast.LENGTH_SHORT);
            } else {
                Double amount = Double.valueOf(sBalance);
                if (amount < 50) {
                    String text = getString(R.string.tranlatorside_extract_minimum_amount);
                    ToastUtil.showToast(text, Toast.LENGTH_SHORT);
                } else {
                    // The dialog message uses the amount reformatted by Utils.partitionKilobit,
                    // while extract() later sends the raw field text.
                    sBalance = Utils.partitionKilobit(amount);
                    dialog.setMessage(getString(R.string.translator_turn_out_hint, sBalance));
                    dialog.show();
                }
            }
        }
    }
    
    private void initDialog() {
        // A new dialog is built on each view setup; both of its buttons report to this fragment's
        // onClick.
        dialog = new VEDialog(getActivity());
        dialog.setCancelBtnTitle(getString(R.string.common_dialog_cancel));
        dialog.setCancelOnClickListener(this);
        dialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
        dialog.setDoneOnClickListener(this);
    }

    /**
     * Jump to activity that the user choose turn account.
     */
    private void jump2ChooseActivity() {
        Intent intent = new Intent(mActivity, ChooseTurnAccountActivity.class);
        // Started from the fragment so the result comes back to this fragment's onActivityResult
        // with the same request code.
        startActivityForResult(intent, ChooseTurnAccountActivity.requsetCode);
    }

    private void extract() {
        dialog.dismiss();
        String money = mVEClearEditText.getText().toString().trim();
        // Relies on judge() having seen a non-null account before the dialog opened; money is the
        // trimmed text as typed, such as "120.50".
        mActivity.turnToCard(lastTurnAccount.getReceipt_id(), money);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the account chooser request updates the shown account; a cancelled
        // chooser keeps the current one.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case ChooseTurnAccountActivity.requsetCode:
                        // get choose account;
                        lastTurnAccount = (TurnAccount) data
                                .getSerializableExtra("account");
                        updataUI();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Unregistering here balances the single registration in initBroadcast; the manager is
        // application-wide, so the receiver would otherwise outlive the fragment.
        super.onDestroy();
        // 注销广播
        localBroadcastManager.unregisterReceiver(updataAccountBroadcast);
    }


    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the root view hides the soft keyboard; returning false leaves the event
        // unconsumed for normal handling.
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
    
    /**
     * Gets the clickable span.
     *
     * @param color the color
     * @param txt the txt
     * @param tips the tips
     * @return the clickable span
     */
    private SpannableString getClickableSpan(int color, String txt, String[] tips){
        // One shared listener for all spans opens a fixed web address in a viewer app through
        // ACTION_VIEW.
        View.OnClickListener l = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://m.app.example/");  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        SpannableString spanableInfo = new SpannableString(txt);
        for(int i=0;i<tips.length;i++){
            // Each tip is used as a regular expression rather than literal text, and every match,
            // not just the first, gets its own span.
            Pattern p = Pattern.compile(tips[i]);
            Matcher m = p.matcher(spanableInfo);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at
                // its edges.
                spanableInfo.setSpan(new Clickable(l), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
        return spanableInfo;
    }

    /**
     * The Class Clickable.
     */
    public class Clickable extends ClickableSpan implements View.OnClickListener {
        
        /** The m listener. */
        private final View.OnClickListener mListener;

        /**
         * @param l the l
         */
            public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /* (non-Javadoc)
         * @see android.text.style.ClickableSpan#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /* (non-Javadoc)
         * @see android.text.style.ClickableSpan#updateDrawState(android.text.TextPaint)
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the link color and does not call super, so the text is drawn without the
            // default underline.
            ds.setColor(ds.linkColor);
        }

    };
}
