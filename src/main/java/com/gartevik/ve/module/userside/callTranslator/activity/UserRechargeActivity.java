/*
 * Lets the user pick a credit package from the configured price list and pay for it with PayPal,
 * Alipay or a card-entry screen. A channel click asks the server to create an order, and
 * httpResponse receives the order number and launches the matching payment SDK. The SDK result
 * comes back through onActivityResult for PayPal or a handler message for Alipay. The order is
 * then saved locally, a waiting dialog is shown and the server is queried for its state until it
 * answers or a 60-second tick loop closes the screen. The queryorder response updates the balance
 * and decides whether the dialog's finish callback opens the success or the failure screen, while
 * isPaying keeps a second payment from starting while one is in flight.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.Link;
import com.gartevik.ve.common.po.Pay_price;
import com.gartevik.ve.common.util.AliPayUtils;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.view.dialog.WaittingRechargeDialog;
import com.gartevik.ve.module.common.activity.WebActivity;
import com.gartevik.ve.module.paypal.PPOrder;
import com.gartevik.ve.module.paypal.PPOrderDAO;
import com.gartevik.ve.module.paypal.QueryPayResult;
import com.gartevik.ve.module.user.PayFailedActivity;
import com.gartevik.ve.module.user.PaySuccessActivity;
import com.gartevik.ve.module.userside.callTranslator.adapter.RechargeGridViewAdapter;
import com.gartevik.ve.module.userside.callTranslator.po.AliPayResult;
import com.gartevik.ve.module.userside.callTranslator.po.AlipayOrderDAO;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * 用户点击充值按钮，进入充值界面
 * 选定金币数后,进行paypal支付
 */
public class UserRechargeActivity extends HttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int REQUEST_CODE_PROFILE_SHARING = 3;
    //PayPal
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    /**
     * Request code for the PayPal PaymentActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String CURRENCY = "USD";
    /**
     * Channel codes are sent to createorder and kept in mode_of_payment, so the createorder
     * response knows which SDK to launch.
     */
    private static final String PAYPALCHANNELNAME = "PP";
    private static final String WHCHANNELNAME = "WH";
    private static final String ALIPAYCHAMMELNAME = "AP";
    /**
     * Handler message code for the Alipay result; it must differ from QUERY_ORDER_STATE because
     * both go through the same handler switch.
     */
    private static final int SDK_PAY_FLAG = 2;
    /**
     * Request code under which callers receive this screen's result; RESULT_OK is set after a
     * successful payment or card payment.
     */
    public static final int REQUEST_CODE_RECHARGE = 2222;
    public static final String TAG = "UserRechargeActivity";
    public static final String MODE = "paymode";
    public static final String CHOOSEAMOUNT = "chooseAmount";///<需要支付的金额
    public static final String CALLID = "callId";
    /**
     * Static, and overwritten by loadpaypal according to HttpConfig.isDevMode before any PayPal
     * config is built.
     */
    public static String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
    public static final int QUERY_ORDER_STATE = 1;
    public static final int PAYMODE = 1;//支付模式
    public static final int ENCOURAGEMODE = 2;//奖励模式
    private PayPalConfiguration config;
    /**
     * Set from the saved PayPal order, whereas orderno below holds the number returned by
     * createorder and is what the polling loop queries.
     */
    private String orderNo;
    /**
     * PayPal payment id sent as txnid when querying; cleared to empty for Alipay so polling sends
     * an empty txnid.
     */
    private String id;
    private String orderno;
    private String mode_of_payment;
    private WaittingRechargeDialog waittingDialog;
    private QueryPayResult queryPayResult;
    /**
     * Set by the queryorder response and read by the waiting dialog's finish callback, for both
     * payment channels.
     */
    private Boolean paypalSuccess;
    /**
     * Parsed account balance used by the encourage-mode minimum check in onItemClick.
     */
    private Double balance;
    //充值gridview
    private GridView gv_gold;
    private RechargeGridViewAdapter adapter;
    private TextView tvGold;
    private Pay_price price;
    private LinearLayout llt_paypal;
    private LinearLayout llt_credit;
    private LinearLayout llt_alipay;
    /**
     * Tick count of the one-second polling loop, reset to zero by queryOrderstate.
     */
    private int time = 0;
    private MyHandler mHandler;
    private TextView tv_balance;
    private JSONArray pay_price;
    /**
     * Stays null until a package is accepted in onItemClick; every payment click refuses to
     * proceed while it is null.
     */
    private Double rechargeGold;
    private int mode;
    /**
     * Total the user must cover in encourage mode; it is sent with the order and passed to the
     * card screen.
     */
    private double chooseAmount;
    /**
     * True from order creation until the SDK returns a result, so repeated clicks or a late
     * createorder response do not start another payment.
     */
    private boolean isPaying = false;
    private String call_order_id;

    /**
     * @param context
     * @param mode    支付模式 2:充值模式 1:支付模式
     */
    public static void open(Activity context, int mode, double chooseAmount, String callId) {
        // The chosen mode, amount and call id travel as extras and are read back in initData.
        Intent intent = new Intent(context, UserRechargeActivity.class);
        intent.putExtra(MODE, mode);
        intent.putExtra(CHOOSEAMOUNT, chooseAmount);
        intent.putExtra(CALLID, callId);
        context.startActivityForResult(intent, REQUEST_CODE_RECHARGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes to tv_balance and gv_gold.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_recharge);
        initView();
        initData();
        //其他页面统一退出
        VEApplication.getInstance().sendCloseSideBroadcast();
    }

    private void initView() {
        setTitle(getString(R.string.common_buy_credits));
        hiddenDoneTextView(false);
        getTvDone().setText(getString(R.string.translate_charge_detail));
        getTvDone().setOnClickListener(this);
        gv_gold = (GridView) findViewById(R.id.gv_gold);
        gv_gold.setOnItemClickListener(this);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        llt_paypal = (LinearLayout) findViewById(R.id.llt_paypal);
        llt_paypal.setOnClickListener(this);
        llt_credit = (LinearLayout) findViewById(R.id.llt_credit);
        llt_credit.setOnClickListener(this);
        tvGold = (TextView) findViewById(R.id.tvGold);
        llt_alipay = (LinearLayout) findViewById(R.id.llt_alipay);
        llt_alipay.setOnClickListener(this);

        mHandler = new MyHandler(this, getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each tick removes any pending tick, then reschedules itself one second later, so
                // only one tick is ever queued. With time at 10, 20, 30, 40 and 50 a queryorder
                // request goes out; at 60 the dialog is dismissed and the screen finishes. The
                // loop ends earlier when a queryorder response removes the pending tick.
                switch (msg.what) {
                    case QUERY_ORDER_STATE:
                        time++;
                        mHandler.removeMessages(QUERY_ORDER_STATE);
                        if (time % 10 == 0) {
                            startRequest(HttpManager.queryorder(orderno, id));
                        }
                        if (time == 60) {
                            if (waittingDialog.isShowing()) {
                                waittingDialog.dismiss();
                            }
                            finish();
                        }
                        mHandler.sendEmptyMessageDelayed(QUERY_ORDER_STATE, 1L * 1000);
                        break;
                    case SDK_PAY_FLAG: {
                        isPaying = false;
                        // The message object is the SDK result string with ";orderNo:" and the
                        // order number appended in aliPay, which lets getOrderNo recover the order
                        // below.
                        AliPayResult payResult = new AliPayResult((String) msg.obj);
                        AlipayOrderDAO orderDAO = new AlipayOrderDAO(UserRechargeActivity.this);
                        orderDAO.saveOrUpdate(payResult);
                        Log.e("charco", "AllipayResult" + payResult.toString());
                        /**
                         *
                         9000	订单支付成功
                         8000	正在处理中,支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
                         4000	订单支付失败
                         6001	用户中途取消支付操作
                         6002	网络连接出错
                         */
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                        // 9000 and 8000 are handled alike: show the dialog, query once after 3 s
                        // with an empty txnid and start the polling loop. 4000 only shows a toast,
                        // and any other status just leaves isPaying cleared so the user can try
                        // again.
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showWaittingDialog();
                            queryorder(payResult.getOrderNo(), "", 3000);
                            queryOrderstate();
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            showWaittingDialog();
                            queryorder(payResult.getOrderNo(), "", 3000);
                            queryOrderstate();
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            showToast(getString(R.string.alipay_fail_hint));
                        } else if (TextUtils.equals(resultStatus, "6001")) {

                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。

                        }
                        break;
                    }
                }
            }
        };
    }

    private void initData() {
        // Double.valueOf throws on a null or non-numeric stored balance; the cached value is shown
        // at once and refreshed by the getbalance response.
        String account_balance = UserManager.getInstance().getUser().getAccount_balance();
        balance = Double.valueOf(account_balance);
        tv_balance.setText("$ " + account_balance);
        startRequest(HttpManager.getBalance());
        ConfigBaseNew configInfoNew = app.getGlobalConstant().getConfigInfoNew();
        // The grid and onItemClick both index this same array, so grid positions map directly to
        // price entries.
        pay_price = configInfoNew.getConfigDo().getPay_price();
        adapter = new RechargeGridViewAdapter(getApplicationContext(), pay_price);
        gv_gold.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        // If the MODE extra is absent, mode stays 0, which matches neither PAYMODE nor
        // ENCOURAGEMODE, so PayPal and Alipay clicks send no order request.
        if (bundle != null && bundle.containsKey(MODE)) {
            mode = bundle.getInt(MODE, 1);
        }
        if (bundle != null && bundle.containsKey(CHOOSEAMOUNT)) {
            chooseAmount = bundle.getDouble(CHOOSEAMOUNT, 0);
        }
        if (bundle != null && bundle.containsKey(CALLID)) {
            call_order_id = bundle.getString(CALLID);
        }
    }

    /**
     * Called lazily on the first PayPal click; it builds the config that buy() reuses and starts
     * PayPalService with it.
     */
    public void loadpaypal() {
        final String clientId;
        if (HttpConfig.isDevMode) {
            clientId = getString(R.string.paypay_client_id_sandbox);
            CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
        } else {
            clientId = getString(R.string.paypay_client_id_production);
            CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
        }
        String local = LocalUtil.getPayPalLocal(this);

        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .languageOrLocale(local)
                .clientId(clientId)
                .rememberUser(true)
                .merchantName("Hipster Store")
        ;
        Intent intent = new Intent(UserRechargeActivity.this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
    }

    /*
       Buy with PayPal
        */
    public void buy(Pay_price product, String orderNum) {
        // The amount string becomes a BigDecimal, so "9.99" is charged as exactly 9.99 USD.
        // custom() attaches the server order number to the payment.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(product.getAmount()), CURRENCY, "   ", PayPalPayment.PAYMENT_INTENT_SALE);
        thingToBuy.custom(orderNum);
        Log.d(TAG, "-------------PayPal Start-------------");
        Log.d(TAG, "orderNum:" + orderNum);
        Log.d(TAG, "Amount:" + product.getAmount());
        Log.d(TAG, "Currency:" + "USD");
        Log.d(TAG, "Name:" + product.getName());
        Log.d(TAG, "-------------end----------------");
        Intent intent = new Intent(UserRechargeActivity.this, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * 延时查询paypal订单info
     *
     * @param time
     */
    public void queryorder(final String orderno, final String txnid, long time) {
        // A one-shot delayed query posted as a runnable, separate from the QUERY_ORDER_STATE tick
        // loop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRequest(HttpManager.queryorder(orderno, txnid));
            }
        }, time);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is read before the mode check, so price changes even when the package is
        // rejected, while rechargeGold and the highlighted item do not.
        price = pay_price.getObject(position, Pay_price.class);
        Double amount = Double.valueOf(price.getAmount());
        //判断支付params
        if (mode == ENCOURAGEMODE) {//奖励模式
            // In encourage mode the package must cover what the balance lacks: with chooseAmount
            // 20 and balance 5, a 10 package is rejected and a 20 package is accepted.
            if (amount < chooseAmount - balance) {
                showToast(getString(R.string.recharge_has_greater_than_encourage));
                return;
            }
        }
        tvGold.setText(price.getName());
        rechargeGold = amount;
        adapter.select(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Cleared for every PayPal outcome, including cancel and invalid config, so the user
            // can retry.
            isPaying = false;
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data
                        .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject()
                                .toString(4));
                        // Takes the "response" object from the confirmation JSON, maps it to
                        // PPOrder and stamps it with the server order number before storing it
                        // locally.
                        String json = confirm.toJSONObject().toString();
                        String response = JSON.parseObject(json).getString(
                                "response");
                        PPOrder pporder = JSON.parseObject(response, PPOrder.class);
                        pporder.setOrderno(orderno);
                        PPOrderDAO orderDAO = new PPOrderDAO(UserRechargeActivity.this);
                        orderDAO.saveOrUpdate(pporder);
                        Log.d(TAG, "-------------PayPal Result-------------");
                        Log.d(TAG, "orderno:" + pporder.getOrderno());
                        Log.d(TAG, "PayPal id:" + pporder.getId());
                        Log.d(TAG, "Status:" + pporder.getState());
                        Log.d(TAG, "all:" + json);
                        Log.i(TAG, "Result:\n" + confirm.toJSONObject().toString(4));
                        Log.d(TAG, "-------------end----------------");
                        // orderNo and id are assigned before queryorder, and the tick loop reads
                        // orderno and id, so later ticks query the same order with the PayPal id.
                        showWaittingDialog();
                        queryOrderstate();
                        orderNo = pporder.getOrderno();
                        id = pporder.getId();
                        queryorder(orderNo, id, 1000);
                    } catch (JSONException e) {
                        Log.e(TAG,
                                "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        } else if (requestCode == WriteCreditActivity.REQUEST_CODE) {
            // The card screen's success skips the waiting dialog: it broadcasts a balance refresh
            // and returns RESULT_OK to this screen's caller.
            if (resultCode == Activity.RESULT_OK) {
                if (mode == ENCOURAGEMODE) {
                    showToast(getString(R.string.encourage_success), 1);
                }
                sendBroadcast(new Intent("Balance.update"));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void queryOrderstate() {
        // Resetting time makes the 60-second timeout count from this payment, not from an earlier
        // one.
        time = 0;
        mHandler.sendEmptyMessageDelayed(QUERY_ORDER_STATE, 1L * 1000);
    }

    @Override
    public void httpResponse(Response response) {
        if (response.match("/user/getbalance")) {
            JSONObject obj = JSON.parseObject(response.getResultStr());
            if (obj != null && obj.containsKey("account_balance")) {
                String balance = obj.getString("account_balance");

                // Updates the shared user object as well as this screen, so other screens reading
                // the user see the new balance.
                UserManager.getInstance().getUser().setAccount_balance(balance);
                this.balance = Double.valueOf(balance);
                tv_balance.setText("$ " + balance);
            }
        } else if (response.match("/user/createorder")) {
            //这里如果isPaying为true,说明已经在支付了(paypal 后台延迟查询),则不在对下一个支付接口进行请求
            if (isPaying) {
                return;
            }
            // The order number is kept in orderno for polling. A payment starts only if a package
            // is selected, dispatched by the channel recorded at click time.
            JSONObject obj = JSON.parseObject(response.getResultStr());
            if (obj != null && obj.containsKey("orderno")) {
                orderno = obj.getString("orderno");
                if (price != null) {
                    this.isPaying = true;
                    if (mode_of_payment.equals(PAYPALCHANNELNAME)) {
                        buy(price, orderno);
                    } else if (mode_of_payment.equals(ALIPAYCHAMMELNAME)) {
                        aliPay(orderno);
                    }
                }
            }
        } else if (response.match("/user/queryorder")) {
            // Any parsed result stops the polling loop. A non-zero amount counts as success and
            // updates balances everywhere; an amount of "0" marks failure.
            queryPayResult = JSON.parseObject(response.getResultStr(), QueryPayResult.class);
            Log.e("charco", "queryPayResult: " + response.getResultStr());
            if (queryPayResult != null) {
                queryPayResult.setPayMode(mode);
                mHandler.removeMessages(QUERY_ORDER_STATE);
                if (Double.parseDouble(queryPayResult.getAmount()) != 0) {
                    UserManager.getInstance().getUser().setAccount_balance(queryPayResult.getAccount_balance());
                    this.balance = Double.valueOf(queryPayResult.getAccount_balance());
                    tv_balance.setText("$ " + queryPayResult.getAccount_balance());
                    sendBroadcast(new Intent("Balance.update"));
                    paypalSuccess = true;
                } else {
                    paypalSuccess = false;
                }
                // paypalSuccess and queryPayResult are set before the animation ends, because the
                // dialog's finish callback reads both.
                waittingDialog.endAnimation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the cost-history page whose address comes from the global config link.
            case R.id.tvDone:
                Link link = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getConfigDo().getLink();
                Intent intent = WebActivity.getIntent(this, link.getCosthistory(), getString(R.string.translate_charge_detail));
                startActivity(intent);
                break;
            case R.id.llt_alipay:
                //aliPay
                if (!isPaying) {
                    if (rechargeGold == null) {
                        showToast(getString(R.string.choice_the_encourage_gold_please));
                        break;
                    }
                    if (price != null) {
                        mode_of_payment = ALIPAYCHAMMELNAME;
                        // Alipay orders carry no PayPal id, so polling and queries send an empty
                        // txnid.
                        id = "";
                        // PAYMODE sends empty extra arguments. ENCOURAGEMODE sends chooseAmount as
                        // text and the call id, for example 20.0 becomes "20.0".
                        if (mode == PAYMODE) {
                            startRequest(HttpManager.createPayrder(price.getItem_code(), ALIPAYCHAMMELNAME, "", ""));
                        } else if (mode == ENCOURAGEMODE) {
                            startRequest(HttpManager.createPayrder(price.getItem_code(), ALIPAYCHAMMELNAME, chooseAmount + "", call_order_id));
                        }
                    }
                }
                break;
            case R.id.llt_paypal:
                if (rechargeGold == null) {
                    showToast(getString(R.string.choice_the_encourage_gold_please));
                    break;
                }
                if (!isPaying) {
                    // The PayPal config is built once per activity instance and reused for later
                    // payments.
                    if (config == null) {
                        loadpaypal();
                    }
                    if (price != null) {
                        mode_of_payment = PAYPALCHANNELNAME;
                        if (mode == PAYMODE) {
                            startRequest(HttpManager.createPayrder(price.getItem_code(), PAYPALCHANNELNAME, "", ""));
                        } else if (mode == ENCOURAGEMODE) {
                            startRequest(HttpManager.createPayrder(price.getItem_code(), PAYPALCHANNELNAME, chooseAmount + "", call_order_id));
                        }
                    }
                }
                break;
            case R.id.llt_credit:
                if (rechargeGold == null) {
                    showToast(getString(R.string.choice_the_encourage_gold_please));
                    break;
                }
                if (!isPaying && price != null) {
                    // Amounts go as text, for example rechargeGold 10.0 becomes "10.0"; the
                    // outcome returns under WriteCreditActivity.REQUEST_CODE.
                    WriteCreditActivity.open(this, rechargeGold + "", call_order_id, chooseAmount + "");
                }
                break;
        }

    }

    private void aliPay(String orderNo) {
        // Builds the order string from the package amount and order number, signs it, URL-encodes
        // only the signature and then appends the signature and sign type.
        String orderInfo = AliPayUtils.getOrderInfo(getString(R.string.alipay_describe), getString(R.string.alipay_describe_detail), price.getAmount(), orderNo);
        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = AliPayUtils.sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AliPayUtils.getSignType();
        Log.e("charco", "alipay payInfo:" + payInfo);

        // PayTask.pay blocks until the user finishes, so it runs on a new thread and posts its
        // result back to the main-looper handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(UserRechargeActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                // Appending the order number lets the handler save and query the right order
                // without reading shared fields.
                msg.obj = result + ";orderNo:" + orderNo;
                mHandler.sendMessage(msg);
            }
        };
        isPaying = true;
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        mHandler.removeMessages(QUERY_ORDER_STATE);
        super.onDestroy();
    }

    /**
     * 显示等待支付结果对话框
     */
    private void showWaittingDialog() {
        // Created once and reused for later payments. On finish, success opens the success screen,
        // returns RESULT_OK and closes this one; failure opens the failure screen and stays here;
        // without a result it only dismisses.
        if (waittingDialog == null) {
            waittingDialog = new WaittingRechargeDialog(this, new WaittingRechargeDialog.OnWaittingFinish() {
                @Override
                public void onWaittingFinish() {
                    waittingDialog.dismiss();
                    if (queryPayResult != null) {
                        if (paypalSuccess) {
                            PaySuccessActivity.open(UserRechargeActivity.this, queryPayResult);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            PayFailedActivity.open(UserRechargeActivity.this);
                        }
                    }
                }
            });
        }
        waittingDialog.show();
        waittingDialog.startAnimation();
    }

    /**
     * Handler bound to the looper it is given that holds the activity only through a weak
     * reference; the subclass created in initView supplies handleMessage.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<UserRechargeActivity> mActivityReference;

        public MyHandler(UserRechargeActivity activity, Looper looper) {
            super(looper);
            mActivityReference = new WeakReference<UserRechargeActivity>(activity);
        }

        public WeakReference<UserRechargeActivity> getActivityReference() {
            return mActivityReference;
        }
    }
}
