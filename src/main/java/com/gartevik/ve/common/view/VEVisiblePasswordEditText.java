/*
 * A text field with a show/hide password icon as its right compound drawable. isText picks the
 * mode, and initIcon applies the matching input type and right icon. It keeps the left, top and
 * bottom drawables and the selection. A touch released over the right icon area flips isText and
 * calls initIcon again, so the field switches between masked and plain text.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.gartevik.ve.R;

public class VEVisiblePasswordEditText extends EditText {
	public final Drawable passDrawable = this.getResources().getDrawable(R.drawable.login_showpassword_icon);
	public final Drawable textDrawable = this.getResources().getDrawable(R.drawable.login_showpassword_icon_activa);
	public boolean isText = false;

	public VEVisiblePasswordEditText(Context context) {
		super(context);
		init();
	}

	public VEVisiblePasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VEVisiblePasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// setCompoundDrawables does not size drawables itself, so both icons get their intrinsic
		// bounds before either is attached.
		passDrawable.setBounds(0, 0, passDrawable.getIntrinsicWidth(), passDrawable.getIntrinsicHeight());
		textDrawable.setBounds(0, 0, textDrawable.getIntrinsicWidth(), textDrawable.getIntrinsicHeight());

		initIcon();

		// The field is made 5 pixels taller than the icon.
		this.setHeight(passDrawable.getIntrinsicHeight() + 5);

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right drawable, and taps are only checked while it is present.
				if (VEVisiblePasswordEditText.this.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The hit area runs from the icon's left edge to the view's right edge.
						// For example, with a width of 600, right padding of 20 and an icon 48
						// wide, any release at x ≥ 532 toggles.
						if (event.getX() >= (getWidth() - getPaddingRight() - textDrawable.getIntrinsicWidth())) {
							isText = (isText ? false : true);
							initIcon();
						}
					}
				}
				// Returning false leaves the touch to EditText, so focus and cursor placement
				// still work on the same tap.
				return false;
			}
		});
	}

	private void initIcon() {
		// The selection is saved before setInputType and restored after it, so switching modes
		// leaves the cursor where it was.
		int start = getSelectionStart();
		int end = getSelectionEnd();

		if (isText) {
			this.setInputType(InputType.TYPE_CLASS_TEXT);
			this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], textDrawable,
					this.getCompoundDrawables()[3]);
		} else {
			this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], passDrawable,
					this.getCompoundDrawables()[3]);
		}

		this.setSelection(start, end);
	}

}
