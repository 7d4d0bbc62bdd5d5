package com.gartevik.ve.common.view.ring;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a progress value as a percentage ("42%"); animated through its "progress" property.
 */
public class AnimTextView extends TextView {

	public AnimTextView(Context context) {
		super(context);
	}

	public AnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProgress(int progress) {
		setText(progress + "%");
	}
}
