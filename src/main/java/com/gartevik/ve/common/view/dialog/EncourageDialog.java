package com.gartevik.ve.common.view.dialog;

import android.content.Context;
import android.view.View;

import com.gartevik.ve.R;

/**
 * Explains what a tip for the translator is; its button closes it.
 */
public class EncourageDialog extends ReuseDialog {

	public EncourageDialog(Context context) {
		super(context);
		initLayout(R.layout.user_dialog_encourage);
		findViewById(R.id.btn_i_see).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
