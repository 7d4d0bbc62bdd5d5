package com.gartevik.ve.common.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of items scrolled by dragging or flinging. When it comes to rest the item
 * in the middle row is the selected one and is reported to the LoopListener. The scroll and the
 * report run through MessageHandler: 1000 redraws, 2000 takes one step of the snap to the nearest
 * item, 3000 reports the selection.
 */
public class LoopView extends View {

	private static final int VISIBLE_ITEMS = 5;

	final Handler handler;
	private final GestureDetector gestureDetector;
	private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintLine = new Paint();

	private LoopListener loopListener;
	private List<String> items = new ArrayList<String>();
	private boolean loop = true;
	/** The item in the middle row while totalScrollY is 0. */
	private int initPosition = 0;
	/** Pixels scrolled from initPosition; positive moves towards later items. */
	private float totalScrollY = 0;
	/** Pixels still to go in the current snap. */
	private float snapOffset = 0;
	private float lastY;
	private float flingVelocity;

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// The speed drops by a tenth every 10 ms; below 20 px/s the wheel snaps into place.
			if (Math.abs(flingVelocity) < 20) {
				startSnap();
				return;
			}
			scrollBy(-flingVelocity / 100f);
			flingVelocity *= 0.9f;
			handler.sendEmptyMessage(1000);
			postDelayed(this, 10);
		}
	};

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new MessageHandler(this);
		float density = context.getResources().getDisplayMetrics().density;
		paintOuter.setColor(Color.parseColor("#AFAFAF"));
		paintOuter.setTextSize(16 * density);
		paintOuter.setTextAlign(Paint.Align.CENTER);
		paintCenter.setColor(Color.parseColor("#313131"));
		paintCenter.setTextSize(18 * density);
		paintCenter.setTextAlign(Paint.Align.CENTER);
		paintLine.setColor(Color.parseColor("#D5D5D5"));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flingVelocity = velocityY;
				removeCallbacks(flingRunnable);
				post(flingRunnable);
				return true;
			}
		});
	}

	public void setListener(LoopListener loopListener) {
		this.loopListener = loopListener;
	}

	public void setArrayList(List<String> items) {
		this.items = items;
		totalScrollY = 0;
		invalidate();
	}

	/**
	 * Keeps the wheel from wrapping around: it stops at the first and the last item.
	 */
	public void setNotLoop() {
		loop = false;
	}

	public void setInitPosition(int initPosition) {
		this.initPosition = initPosition;
		totalScrollY = 0;
		invalidate();
	}

	/**
	 * The item in the middle row.
	 */
	public int getSelectedItem() {
		if (items.isEmpty()) {
			return 0;
		}
		return indexAt(initPosition + Math.round(totalScrollY / itemHeight()));
	}

	/**
	 * One step of the snap, run from MessageHandler on 2000.
	 */
	static void smoothScroll(LoopView loopview) {
		loopview.snapStep();
	}

	/**
	 * Tells the listener which item was chosen, run from MessageHandler on 3000.
	 */
	void itemSelected() {
		if (loopListener != null) {
			loopListener.onItemSelect(getSelectedItem());
		}
	}

	private float itemHeight() {
		return paintCenter.getTextSize() * 2.2f;
	}

	private int indexAt(int position) {
		int size = items.size();
		return loop ? ((position % size) + size) % size : Math.max(0, Math.min(position, size - 1));
	}

	private void scrollBy(float dy) {
		totalScrollY += dy;
		if (!loop && !items.isEmpty()) {
			float min = -initPosition * itemHeight();
			float max = (items.size() - 1 - initPosition) * itemHeight();
			totalScrollY = Math.max(min, Math.min(totalScrollY, max));
		}
	}

	private void startSnap() {
		removeCallbacks(flingRunnable);
		float h = itemHeight();
		snapOffset = Math.round(totalScrollY / h) * h - totalScrollY;
		handler.removeMessages(2000);
		handler.sendEmptyMessage(2000);
	}

	private void snapStep() {
		// Each step covers a fifth of what is left, at least one pixel.
		float step = snapOffset / 5;
		if (Math.abs(step) < 1) {
			step = Math.abs(snapOffset) < 1 ? snapOffset : Math.signum(snapOffset);
		}
		totalScrollY += step;
		snapOffset -= step;
		invalidate();
		if (snapOffset == 0) {
			handler.sendEmptyMessage(3000);
		} else {
			handler.sendEmptyMessageDelayed(2000, 10);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items.isEmpty()) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		int steps = (int) Math.floor(totalScrollY / h);
		float offset = totalScrollY - steps * h;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paintLine);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paintLine);
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int position = initPosition + steps + i;
			if (!loop && (position < 0 || position >= items.size())) {
				continue;
			}
			float rowCenter = centerY + i * h - offset;
			Paint paint = Math.abs(rowCenter - centerY) < h / 2 ? paintCenter : paintOuter;
			float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(items.get(indexAt(position)), x, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(flingRunnable);
			handler.removeMessages(2000);
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(lastY - event.getRawY());
			lastY = event.getRawY();
			invalidate();
			break;
		default:
			startSnap();
			break;
		}
		return true;
	}
}
