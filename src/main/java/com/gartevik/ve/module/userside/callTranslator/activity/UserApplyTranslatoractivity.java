/*
 * Shows the apply-as-translator screen: onCreate inflates its layout and sets the title, and the
 * activity starts no requests, so its httpResponse handler is empty.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.os.Bundle;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;

public class UserApplyTranslatoractivity extends HttpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_apply_translatorctivity);
        initView();
    }
    
    private void initView() {
    	setTitle(getString(R.string.user_tranlatorside_apply));
    }

    @Override
    public void httpResponse(Response response) {

    }
}
