/*
 * A dialog without a title that shows one text view; its layout is built in the constructor, so
 * setDescribe works before the dialog is shown, and clicks on the text go to the optional
 * listener.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;

public class CommonTextViewDialog extends Dialog {

	private TextView tvDescribe;
	private View.OnClickListener onClickListener;
	public CommonTextViewDialog(Context context,
			View.OnClickListener onClickListener) {
		super(context, R.style.send_email_dialog);
		this.onClickListener = onClickListener;

		// Requested before setContentView in initView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initLayout();
	}
	private void initLayout() {

	}
	private void initView() {
        View rootView = View.inflate(getContext(), R.layout.common_dialog_textview, null);
        setContentView(rootView);
		tvDescribe = (TextView)rootView.findViewById(R.id.tvDescribe);

		if (onClickListener!=null){
			tvDescribe.setOnClickListener(onClickListener);
		}
	}

	public void setDescribe(String describe){
		// Logs the text at error level before showing it.
		Log.e("setDescribe",describe);
		tvDescribe.setText(describe);
	}

}
