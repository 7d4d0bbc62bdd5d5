/*
 * A date picker popup that rises from the bottom of an activity's window, with one wheel each for
 * the year, the month and the day. The Builder collects button texts, colours and the year range.
 * The constructor inflates the layout, styles the buttons and fills the wheels at today's date. On
 * confirm, the wheel positions are turned back into a date (year offset by minYear, month and day
 * one-based, day clamped to the month's length) and handed to the listener. Both buttons then
 * dismiss the popup.
 */
package com.gartevik.ve.common.view.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gartevik.ve.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date picker that rises from the bottom of the screen, with a wheel each for the year, the month
 * and the day. Confirm hands the chosen date to the listener; cancel closes it.
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

	public interface OnDatePickedListener {
		/**
		 * @param month
		 *            1 to 12
		 * @param dateDesc
		 *            the date as yyyy-MM-dd
		 */
		void onDatePickCompleted(int year, int month, int day, String dateDesc);
	}

	/**
	 * Defaults are the confirm and cancel texts from resources, both colours, and a year range
	 * from 1900 to one past the current year. Each setter returns the Builder so calls can be
	 * chained before passing it to the constructor.
	 */
	public static class Builder {
		private Context context;
		private OnDatePickedListener listener;
		private String textConfirm;
		private String textCancel;
		private int colorConfirm = Color.parseColor("#303F9F");
		private int colorCancel = Color.parseColor("#999999");
		private int minYear = 1900;
		private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

		public Builder(Context context, OnDatePickedListener listener) {
			this.context = context;
			this.listener = listener;
			textConfirm = context.getString(R.string.common_dialog_confirm);
			textCancel = context.getString(R.string.common_dialog_cancel);
		}

		public Builder textConfirm(String textConfirm) {
			this.textConfirm = textConfirm;
			return this;
		}

		public Builder textCancel(String textCancel) {
			this.textCancel = textCancel;
			return this;
		}

		public Builder colorConfirm(int colorConfirm) {
			this.colorConfirm = colorConfirm;
			return this;
		}

		public Builder colorCancel(int colorCancel) {
			this.colorCancel = colorCancel;
			return this;
		}

		public Builder minYear(int minYear) {
			this.minYear = minYear;
			return this;
		}

		public Builder maxYear(int maxYear) {
			this.maxYear = maxYear;
			return this;
		}
	}

	private OnDatePickedListener listener;
	/**
	 * Kept because confirm rebuilds the year by adding the year wheel's position to it.
	 */
	private int minYear;
	private LoopView yearLoopView;
	private LoopView monthLoopView;
	private LoopView dayLoopView;

	public DatePickerPopWin(Builder builder) {
		// Full width, as tall as its content; the last argument makes the popup focusable.
		super(LayoutInflater.from(builder.context).inflate(R.layout.common_popwin_date_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.listener = builder.listener;
		this.minYear = builder.minYear;
		View contentView = getContentView();
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
		btnCancel.setText(builder.textCancel);
		btnCancel.setTextColor(builder.colorCancel);
		btnConfirm.setText(builder.textConfirm);
		btnConfirm.setTextColor(builder.colorConfirm);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		yearLoopView = (LoopView) contentView.findViewById(R.id.picker_year);
		monthLoopView = (LoopView) contentView.findViewById(R.id.picker_month);
		dayLoopView = (LoopView) contentView.findViewById(R.id.picker_day);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		// Each wheel starts at today's date, the year kept within minYear..maxYear.
		Calendar today = Calendar.getInstance();
		List<String> years = new ArrayList<String>();
		for (int y = builder.minYear; y <= builder.maxYear; y++) {
			years.add(String.valueOf(y));
		}
		yearLoopView.setNotLoop();
		yearLoopView.setArrayList(years);
		// The year index is the current year minus minYear, clamped to the list, so a current year
		// outside the range starts at the first or last year.
		yearLoopView.setInitPosition(Math.max(0, Math.min(today.get(Calendar.YEAR) - builder.minYear, years.size() - 1)));
		monthLoopView.setArrayList(numbers(12));
		// Calendar.MONTH counts from 0, matching the index of "01" in the month list.
		monthLoopView.setInitPosition(today.get(Calendar.MONTH));
		dayLoopView.setArrayList(numbers(31));
		dayLoopView.setInitPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Builds count labels from "01" up, zero-padded; Locale.US keeps the digits ASCII whatever the
	 * device locale.
	 */
	private static List<String> numbers(int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			list.add(String.format(Locale.US, "%02d", i));
		}
		return list;
	}

	/**
	 * Shows only some wheels: 1 the year alone, 2 the month alone; any other value all three.
	 */
	public void showView(int type) {
		// Hidden wheels still keep their positions, and confirm reads all three.
		yearLoopView.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
		monthLoopView.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
		dayLoopView.setVisibility(type == 1 || type == 2 ? View.GONE : View.VISIBLE);
	}

	public void showPopWin(Activity activity) {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm && listener != null) {
			// For example, with minYear 1900 a year wheel at position 5 gives 1905.
			int year = minYear + yearLoopView.getSelectedItem();
			int month = monthLoopView.getSelectedItem() + 1;
			// A day past the month's end, such as 31 April, becomes its last day.
			Calendar calendar = Calendar.getInstance();
			// Clearing drops the current time fields, and day 1 of the chosen month makes
			// getActualMaximum give that month's length. For February 1900 the day wheel at
			// position 30 gives min(31, 28) = 28.
			calendar.clear();
			calendar.set(year, month - 1, 1);
			int day = Math.min(dayLoopView.getSelectedItem() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			String dateDesc = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
			listener.onDatePickCompleted(year, month, day, dateDesc);
		}
		// Runs after the listener for confirm, and alone for cancel.
		dismiss();
	}
}
