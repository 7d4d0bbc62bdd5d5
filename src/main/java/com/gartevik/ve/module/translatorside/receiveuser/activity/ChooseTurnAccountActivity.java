/*
 * Shows the user's bound transfer accounts as loaded from the server and hands the tapped one back
 * to the caller through setResult. An account whose verify value is "2" cannot be chosen; tapping
 * it offers a verification email instead. A long press asks whether to delete the row. The field
 * postion records the last row tapped or long-pressed, and sendEmail, delAccount and the delete
 * response all read the row at that index. New accounts arrive through the PayPal bind broadcast,
 * and the whole list is fetched again on each onResume.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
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
import com.gartevik.ve.common.view.dialog.CommonTextViewDialog;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.translatorside.receiveuser.adapter.AccountListAdapter;
import com.gartevik.ve.module.translatorside.receiveuser.po.TurnAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择转账账号界面
 */
public class ChooseTurnAccountActivity extends HttpActivity implements OnItemClickListener, OnClickListener, OnItemLongClickListener {

    private AccountListAdapter mAdapter;
    /**
     * This is the same list object given to AccountListAdapter. Each change to it is followed by
     * updataAccount so the list view stays in step.
     */
    private List<TurnAccount> accounts = new ArrayList<TurnAccount>();
    private ListView mListView;
    private TextView emptyView;
    //发送验证邮件dialog
    private VEDialog sendEmailDialog;
    private CommonTextViewDialog delDialog;
    //选择的账号位置
    private int postion;
    //更新账号列表监听广播
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver addAccountBroadcast;
    //指定修改账号列表广播
    public static final String ACTION_UPDATA_ACCOUNT = "action_updata_account";

    public static final int requsetCode = 0X13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_choose_turn_account);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));

        initView();
        initData();
        // The verification dialog is built once here and is only shown or dismissed afterwards.
        initSendEmailDialog();

        initBroadcast();
    }

    //初始化广播，接受绑定转账账号是否成功通知
    private void initBroadcast() {
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        addAccountBroadcast = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BindPaypalAccountActivity.ACTION_BIND_PAYPAL_SUCCEED.equals(action)) {
                    TurnAccount account = (TurnAccount) intent.getSerializableExtra("account");
                    // The new account is appended locally. When the next onResume request returns
                    // a non-empty list, that list replaces the appended row along with all others.
                    accounts.add(account);
                    mAdapter.updataAccount(accounts);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BindPaypalAccountActivity.ACTION_BIND_PAYPAL_SUCCEED);
        broadcastManager.registerReceiver(addAccountBroadcast, intentFilter);
    }

    //初始化界面
    private void initView() {
        setTitle(getString(R.string.tranlatorside_already_bind_account));
        hiddenDoneButton(false);
        getBtnDone().setImageResource(R.drawable.common_navi_add);
        getBtnDone().setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.emptyView);
        mListView = (ListView) findViewById(R.id.listView);
        // ListView shows this view whenever the adapter reports no rows, for example before the
        // first response or after the last account is deleted.
        mListView.setEmptyView(emptyView);
        mAdapter = new AccountListAdapter(this, accounts);
        mListView.setOnItemLongClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    //网络请求绑定列表接口
    private void initData() {
        // request http
        HttpRequest request = HttpManager.getBindCardList();
        startRequest(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        process(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored for delAccount and for the delete response, which both index accounts with it.
        postion = position;
        showDelDialog();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    private void showDelDialog() {
        // This activity is passed as the second argument. onClick routes the ids tv_del_account
        // and tvDescribe to delAccount, which deletes the row at postion.
        delDialog = new CommonTextViewDialog(this, this);
        delDialog.setDescribe(getString(R.string.tranlatorside_del_the_account));
        delDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnDone:
            //跳转绑定转账账号界面
            startActivity(new Intent(this, BindTurnAccountActivity.class));
            break;
        case R.id.tv_del_account:
            delAccount();
            break;
        case R.id.tvDescribe:
            delAccount();
            break;
        default:
            break;
        }
    }

    private void process(int position) {
        postion = position;
        TurnAccount turnAccount = accounts.get(position);
        // 判断账户是否已经验证
        if ("2".equals(turnAccount.getVerify())) {
            showSendEmailDialog();
        } else {
            // 已经验证，将最后一次选择的账号存储到android本地
            DefaultPref.getInstance().setLastTurnAccount(JSONObject.toJSONString(turnAccount));
            // 当前页面回传行为
            Intent intent = new Intent();
            intent.putExtra("account", turnAccount);
            // The caller receives the account under the "account" extra together with RESULT_OK.
            setResult(RESULT_OK, intent);
            ChooseTurnAccountActivity.this.finish();
        }
    }

    //初始化发送验证邮件dialog
    private void initSendEmailDialog() {
        sendEmailDialog = new VEDialog(this);
        sendEmailDialog.setMessage(getString(R.string.tranlatorside_send_verify_email_explain));
        sendEmailDialog.setCancelBtnTitle(getString(R.string.tranlatorside_i_see));
        sendEmailDialog.setCancelOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dissmissSendEmailDialog();
            }
        });
        sendEmailDialog.setDoneBtnTitle(getString(R.string.tranlatorside_send_verify_email));
        sendEmailDialog.setDoneOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    private void showSendEmailDialog() {
        sendEmailDialog.show();
    }

    private void dissmissSendEmailDialog() {
        sendEmailDialog.dismiss();
    }

    private void sendEmail() {
        // Uses postion from the tap that opened the dialog.
        TurnAccount turnAccount = accounts.get(postion);
        HttpRequest request = HttpManager.sendAccountVerifyEmail(turnAccount.getReceipt_id());
        dissmissSendEmailDialog();
        startRequest(request);
    }

    private void delAccount() {
        TurnAccount delAccount = accounts.get(postion);
        HttpRequest request = HttpManager.delTurnAccount(delAccount.getReceipt_id());
        startRequest(request);
        // The row is removed from accounts only when the delete response arrives, not here.
        delDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, including the first start right after onCreate's
        // own request, so accounts bound on other screens appear here.
        initData();
    }

    @Override
    public void httpResponse(Response response) {

        try {
            if (response.match("/user/bindcardlist")) {
                JSONObject result = JSON.parseObject(response.getResultStr());
                if (result.containsKey("list")) {
                    String cl = result.getString("list");
                    // A missing "list" key or an empty string keeps the current rows. Otherwise
                    // the server list replaces them all.
                    if (cl.length() > 0) {
                        List<TurnAccount> list = JSON.parseArray(cl, TurnAccount.class);
                        accounts.clear();
                        accounts.addAll(list);
                        mAdapter.updataAccount(list);
                    }
                }
            }

            //删除账户
            if (response.match("/user/delbindcard")) {
                //若删除的账户为上次选择的账户，则上次选择的账户为无
                TurnAccount lastAccount = DefaultPref.getInstance().getLastTurnAccount(UserManager.getInstance().getUser());
                // The row at postion is read before it is removed below, so postion must still
                // point at the deleted account when this response arrives.
                TurnAccount delAccount = accounts.get(postion);
                if (lastAccount != null && lastAccount.getReceipt_id().equals(delAccount.getReceipt_id())) {
                    // The stored value "0" replaces the saved account. The ACTION_UPDATA_ACCOUNT
                    // broadcast that follows carries a null account.
                    DefaultPref.getInstance().setLastTurnAccount("0");

                    Intent intent = new Intent();
                    intent.setAction(ACTION_UPDATA_ACCOUNT);
                    lastAccount = null;
                    intent.putExtra("account", lastAccount);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                // Passing an int removes by position, so this drops the row at postion rather than
                // searching for an equal object.
                accounts.remove(postion);
                mAdapter.updataAccount(accounts);
            }

            //发送验证邮件
            if (response.match("/user/bindcardemail")) {
                showToast(getString(R.string.tranlatorside_send_verify_email_succeed));
            }

        } catch (Exception e) {
            // Any failure, such as a body that cannot be parsed, prints the trace and closes the
            // screen.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the receiver stops the application-scoped manager from delivering broadcasts to
        // this destroyed screen.
        broadcastManager.unregisterReceiver(addAccountBroadcast);
    }
}
