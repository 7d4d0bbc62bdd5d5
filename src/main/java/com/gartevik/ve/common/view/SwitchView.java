package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round knob, green with the knob on the right when on.
 * A tap toggles it and tells the listener. It starts on, the default of every setting it shows.
 */
public class SwitchView extends View implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View v, boolean checked);
	}

	private boolean checked = true;
	private OnCheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the state without telling the listener, as a programmatic change is no user choice.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		track.set(0, 0, w, h);
		paint.setColor(checked ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float radius = h / 2 - h / 15;
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, radius, paint);
	}
}
