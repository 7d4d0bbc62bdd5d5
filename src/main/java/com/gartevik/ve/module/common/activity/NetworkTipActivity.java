/*
 * Shows a static help page for network problems: it sets the title and renders an HTML-formatted
 * string resource into one text view. No request is made, so httpResponse and onClick do nothing.
 */
package com.gartevik.ve.module.common.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;

/**
 * 网络问题帮助
 */
public class NetworkTipActivity extends HttpActivity implements
		View.OnClickListener {
	public static final String TAG = "NetworkTipActivity";

	public TextView tv_network_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_network_tip);
		setTitle(getString(R.string.network_tip_title));

		tv_network_content = (TextView) findViewById(R.id.tv_network_content);
		// Html.fromHtml turns the resource's markup into styled text for the TextView.
		tv_network_content.setText(Html.fromHtml(getString(R.string.network_tip_content)));
	}

	@Override
	public void httpResponse(Response response) {

	}

	@Override
	public void onClick(View v) {
	}
}
