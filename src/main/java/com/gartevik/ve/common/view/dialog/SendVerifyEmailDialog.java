/*
 * A dialog without a title with two buttons that share one click listener, so the listener must
 * tell them apart by view id; with a null listener neither button is wired.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gartevik.ve.R;

public class SendVerifyEmailDialog extends Dialog {

	private View.OnClickListener onClickListener;

	public SendVerifyEmailDialog(Context context,
			View.OnClickListener onClickListener) {
		super(context, R.style.send_email_dialog);
		this.onClickListener = onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before initView sets the content view, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initLayout();
	}

	private void initLayout() {
	}

	private void initView() {
        View rootView = View.inflate(getContext(), R.layout.translatorside_dialog_send_email, null);
        setContentView(rootView);
		Button btnISee = (Button) rootView.findViewById(R.id.btn_i_see);
		Button btnSendEmail = (Button) rootView.findViewById(R.id.btn_send_email);
		if (onClickListener!=null){
			btnISee.setOnClickListener(onClickListener);
			btnSendEmail.setOnClickListener(onClickListener);
		}
	}

}
