package com.gartevik.ve.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * String helpers.
 */
public class StringUtil {

	public static String mergeMultiString(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}

	/**
	 * 0 for null or text that is not a whole number.
	 */
	public static Long String2Long(String text) {
		try {
			return Long.valueOf(text.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Turns two character ranges [start, end) of the TextView's text into links that call the
	 * given listeners. A range is cut to the text's length.
	 */
	public static void addHyperlinks(TextView textView, int start1, int end1, View.OnClickListener listener1,
			int start2, int end2, View.OnClickListener listener2) {
		SpannableString text = new SpannableString(textView.getText());
		setLink(text, start1, end1, listener1);
		setLink(text, start2, end2, listener2);
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void setLink(SpannableString text, int start, int end, final View.OnClickListener listener) {
		end = Math.min(end, text.length());
		if (start < 0 || start >= end) {
			return;
		}
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
