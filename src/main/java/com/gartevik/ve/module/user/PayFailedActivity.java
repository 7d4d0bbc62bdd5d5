/*
 * Shows a fixed failure screen with nothing to load. onCreate sets the layout, title and a white
 * back icon and wires the OK button to onClick, which closes the screen. httpResponse is empty
 * since this screen sends no requests.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;

/** 付款失败: tells that the payment did not go through; OK closes it. */
public class PayFailedActivity extends HttpActivity implements View.OnClickListener {

    /**
     * Starts the screen with a plain intent, with no extras and no request code, so the caller
     * gets no result back.
     */
    public static void open(Activity act) {
        act.startActivity(new Intent(act, PayFailedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_payfailed);
        setTitle(getResources().getString(R.string.pay_failed_title));
        getBtnBack().setImageResource(R.drawable.back_white_icon);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void httpResponse(Response response) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            finish();
        }
    }
}
