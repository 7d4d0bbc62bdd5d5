/*
 * A dialog without a title that shows the bind-phone layout, whose verify_layout area forwards
 * clicks to the listener passed to the constructor.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.gartevik.ve.R;

public class BindPhoneDialog extends Dialog {

	private View.OnClickListener onClickListener;
	public BindPhoneDialog(Context context,View.OnClickListener onClickListener) {
		super(context, R.style.send_email_dialog);
		this.onClickListener = onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal is requested before initView sets the content view, because window
		// features must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	private void initView() {
		View rootView = View.inflate(getContext(), R.layout.user_dialog_bind_phone, null);
		setContentView(rootView);
		View verify_layout = rootView.findViewById(R.id.verify_layout);
		verify_layout.setOnClickListener(onClickListener);
	}
}
