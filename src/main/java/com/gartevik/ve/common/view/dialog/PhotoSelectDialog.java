package com.gartevik.ve.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartevik.ve.R;

/**
 * Asks where a new photo comes from: the camera or the album. The two choices are public so the
 * screen that shows the dialog handles their clicks; the layout is set up in the constructor, so
 * they can be wired before show().
 */
public class PhotoSelectDialog extends ReuseDialog {

	public TextView tvTakePhote;
	public TextView tvSelectPhote;

	public PhotoSelectDialog(Context context, int theme) {
		super(context, theme);
		initLayout(R.layout.common_dialog_photo_select);
		tvTakePhote = (TextView) findViewById(R.id.tvTakePhote);
		tvSelectPhote = (TextView) findViewById(R.id.tvSelectPhote);
		findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
