/*
 * Keeps an EditText's content in blocks of four characters split by single spaces, rewriting the
 * text after each edit. Its own TextWatcher does the rewrite and forwards edits to one optional
 * OnTextChangeListener. The formatting flag holds back every callback that the rewrite itself
 * causes, so afterTextChanged reaches the listener once per user edit, after the text is grouped.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field: the digits are shown in groups of four split by spaces ("4111 1111 1111"),
 * so callers remove the spaces before using the text.
 */
public class SplitEditText extends EditText {

	public interface OnTextChangeListener {
		void beforeTextChanged(CharSequence s, int start, int count, int after);

		void onTextChanged(CharSequence s, int start, int before, int count);

		void afterTextChanged(Editable s);
	}

	private OnTextChangeListener onTextChangeListener;
	/**
	 * True only while the watcher rewrites the text, so that the nested callbacks from that
	 * rewrite are ignored.
	 */
	private boolean formatting = false;

	public SplitEditText(Context context) {
		super(context);
		init();
	}

	public SplitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SplitEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
		this.onTextChangeListener = onTextChangeListener;
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!formatting && onTextChangeListener != null) {
					onTextChangeListener.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!formatting && onTextChangeListener != null) {
					onTextChangeListener.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatting) {
					return;
				}
				// Strips every space and regroups from the start, so "12345 6" becomes "1234 56".
				String digits = s.toString().replace(" ", "");
				StringBuilder split = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						split.append(' ');
					}
					split.append(digits.charAt(i));
				}
				// Rewrites only when the grouping differs, because replacing text that is already
				// grouped would start another pass for nothing.
				if (!split.toString().equals(s.toString())) {
					// The rewrite fires this watcher again; the flag keeps that pass silent.
					formatting = true;
					s.replace(0, s.length(), split);
					formatting = false;
				}
				if (onTextChangeListener != null) {
					onTextChangeListener.afterTextChanged(s);
				}
			}
		});
	}
}
