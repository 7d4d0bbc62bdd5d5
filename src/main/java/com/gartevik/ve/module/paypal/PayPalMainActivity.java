/*
 * Screen for buying credits through the PayPal SDK. It shows a product list, with a balance header
 * and an Order Now footer. A purchase runs in steps: a row click sets currentProduct, Order Now
 * asks the server for an order number, and that response opens PayPal's PaymentActivity. A
 * successful payment is saved locally as a PPOrder and then sent to the server for checking. The
 * check response deletes the local record and refreshes the balance. Server calls go through
 * startRequest, and all replies return to httpResponse, which dispatches on the request path.
 */
package com.gartevik.ve.module.paypal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalMainActivity extends HttpActivity implements View.OnClickListener{
    private static final String TAG = "PayPalMainActivity";
    /**
     * Sandbox sends payments to PayPal's test environment rather than live accounts.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
    /**
     * Channel name sent with both the order-number request and the payment check.
     */
    private static String payChannelName = "PP";
    private PayPalConfiguration config;
    /**
     * Matched in onActivityResult to recognise the PaymentActivity result.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private ListView lvProduct;
    private ProductFooter footer;
    private ProductHeader header;
    private ProductAdapter adapter;
    /**
     * Stays null until a row is clicked; while null, Order Now does nothing and an order-number
     * reply is ignored.
     */
    private Product currentProduct;
    
    public static void payPalProductList(Activity act) {
        Intent intent = new Intent(act, PayPalMainActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal_main);
        
        String privacyPolicyUri = getString(R.string.privacy_policy_uri);
        String userAgreementUri = getString(R.string.user_agreement_uri);
        String clientId = getString(R.string.paypay_client_id);
        // Built once and reused both to start PayPalService and for every PaymentActivity intent.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(clientId)
                .merchantName("Hipster Store")
                .merchantPrivacyPolicyUri(Uri.parse(privacyPolicyUri))
                .merchantUserAgreementUri(Uri.parse(userAgreementUri));
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        // Started here and stopped in onDestroy, so the service lives as long as this screen.
        startService(intent);
        
        setTitle(getString(R.string.common_buy_credits));
        footer = new ProductFooter(this);
        footer.tvOrderNow.setOnClickListener(this);
        header = new ProductHeader(this);
        lvProduct = (ListView) findViewById(R.id.lvProduct);
        lvProduct.setFooterDividersEnabled(true);
        lvProduct.setHeaderDividersEnabled(false);
        lvProduct.addHeaderView(header);
        // The footer is added as non-selectable so tapping it never fires the item listener; the
        // header row still counts in click positions.
        lvProduct.addFooterView(footer, null, false);
        lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes the header row, so the item is read through the list's own
                // wrapping adapter, which accounts for that offset.
                currentProduct = (Product)parent.getAdapter().getItem(position);
                adapter.setCurrentProduct(currentProduct);
                // Redraws all rows so the highlight moves to the newly selected product.
                adapter.notifyDataSetChanged();
            }
        });
        // The adapter starts empty; rows appear once the price-list reply arrives in httpResponse.
        adapter = new ProductAdapter(this);
        lvProduct.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Both requests are asynchronous; their results are applied in httpResponse.
        getProductList();
        getBalance();
    }
    
    /**
     * First purchase step: it only requests an order number, and the PayPal sheet opens later when
     * the /order/create reply arrives.
     */
    public void onBuyPressed(String sku) {
        startRequest(HttpManager.requestOrderNum(payChannelName, sku));
    }

    public void getProductList() {
        startRequest(HttpManager.productList());
    }

    public void getBalance() {
        startRequest(HttpManager.getBalance());
    }

    public void verifyPayment(String ppOrderId) {
        startRequest(HttpManager.verifyPayment(payChannelName, ppOrderId));
    }

    public void buy(Product product, String orderNum) {
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(product.getTotal()), product.getCurrency(), product.getItem_name(), PayPalPayment.PAYMENT_INTENT_SALE);
        // The server order number rides along as PayPal's custom field, which links the payment to
        // the server order.
        thingToBuy.custom(orderNum);
        
        Log.d(TAG, "-------------PayPal-------------");
        Log.d(TAG, "Order:" + orderNum);
        Log.d(TAG, "Total:" + product.getTotal());
        Log.d(TAG, "Currency:"+ product.getCurrency());
        Log.d(TAG, "Item Name:" + product.getItem_name());
        Log.d(TAG, "-------------end----------------");
        
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // The outcome comes back through onActivityResult under REQUEST_CODE_PAYMENT.
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                final PaymentConfirmation confirm = (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        String json = confirm.toJSONObject().toString();
                        // Only the "response" object of the confirmation JSON is mapped onto
                        // PPOrder.
                        String response = JSON.parseObject(json).getString("response");
                        PPOrder order = JSON.parseObject(response, PPOrder.class);
                        PPOrderDAO orderDAO = new PPOrderDAO(this);
                        // Saved before verification so a record exists until the server confirms;
                        // the /order/check reply deletes it.
                        orderDAO.saveOrUpdate(order);
                        
                        Log.d(TAG, "-------------PayPal Result-------------");
                        Log.d(TAG, "PayPal id:" + order.getId());
                        Log.d(TAG, "Status:" + order.getState());
                        Log.d(TAG, "all:" + json);
                        Log.i(TAG, "Result:\n" + confirm.toJSONObject().toString(4));
                        Log.d(TAG, "-------------end----------------");
                        // The PayPal payment id is sent for server-side checking; the reply
                        // updates the balance.
                        verifyPayment(order.getId());
                        
                    } catch (JSONException e) {
                        // JSONException can come from toJSONObject or from toString(4) above.
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancellation and invalid extras are only logged; no order is saved or checked.
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(
                        TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }
    
    @Override
    public void httpResponse(Response response) {
        // Dispatch is by request path; a path that matches no branch is ignored.
        if (response.match("/order/create")) {
            try {
                JSONObject jo = new JSONObject(response.getResultStr());
                String orderNum = jo.getString("orderno");
                // If no product is selected when the order number arrives, the number is dropped
                // and PayPal is not opened.
                if (currentProduct != null) {
                    buy(currentProduct, orderNum);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (response.match("/order/price")) {
            // Products are read from the "list" field; a missing field or a parse failure leaves
            // the current list unchanged.
            String jsonList = JSON.parseObject(response.getResultStr()).getString("list");
            if (jsonList != null) {
                try {
                    List<Product> list = JSON.parseArray(jsonList, Product.class);
                    adapter.setProductList(list);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
        else if (response.match("/order/check")) {
            PayResult result = JSON.parseObject(response.getResultStr(), PayResult.class);
            if (result != null) {
                PPOrderDAO orderDAO = new PPOrderDAO(this);
                // Removes the local order whose id equals the server's payment_id, then shows the
                // balance the server returned.
                orderDAO.deleteForId(result.getPayment_id());
                header.tvBlance.setText(result.getAccount_balance());
            }
        }
        else if (response.match("/user/getbalance")) {
            com.alibaba.fastjson.JSONObject obj = JSON.parseObject(response.getResultStr());
            if (obj != null) {
                // The header keeps its old balance text when the reply has no account_balance key.
                if (obj.containsKey("account_balance")) {
                    String balance = obj.getString("account_balance");
                    header.tvBlance.setText(balance);
                } 
            }
        }        
    }

    @Override
    public void onClick(View v) {
        // Only the footer's Order Now view is handled; other clicks are ignored.
        if (v.equals(footer.tvOrderNow)) {
            if (currentProduct != null) {
                onBuyPressed(currentProduct.getItem_code());
            }
        }
    }
}
