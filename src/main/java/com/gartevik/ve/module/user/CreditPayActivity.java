package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.module.common.activity.WebActivity;

/**
 * Card payment page: loads the pay url as it is given (it already carries the card data) and
 * follows the site until it lands on its result. A result url with pay_result=success closes the
 * screen with RESULT_OK; one with pay_result=fail closes it with RESULT_CANCELED, as does backing
 * out.
 */
public class CreditPayActivity extends HttpActivity {

    public static final String PAY_SUCCESS = "pay_result=success";
    public static final String PAY_FAIL = "pay_result=fail";

    public static Intent getIntent(Context from, String url, String title) {
        Intent intent = new Intent(from, CreditPayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_webview);
        setTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar();
                super.onPageStarted(view, url, favicon);
                // Redirects by the server come through here too.
                checkResult(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!checkResult(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        WebActivity.synCookies(this, url);
        webView.loadUrl(url);
    }

    /**
     * @return true when the url is the result page, which closes the screen.
     */
    private boolean checkResult(String url) {
        if (url == null || isFinishing()) {
            return false;
        }
        if (url.contains(PAY_SUCCESS)) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        if (url.contains(PAY_FAIL)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void httpResponse(Response response) {
    }
}
