package com.gartevik.ve.common.view.drag;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side panel of the main screens. The first child is the panel, the second the main view lying
 * over it; dragging the main view to the right, or open(), slides it aside to show the panel.
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	/**
	 * The side the panel comes from.
	 */
	public enum Direction {
		Left, Right
	}

	public interface OnDragListener {
		void onOpen();

		void onClose();

		/**
		 * @param percent
		 *            how far the panel is open, 0 closed to 1 open
		 */
		void onDrag(float percent);

		void onStartOpen(Direction direction);
	}

	private ViewDragHelper dragHelper;
	private View mainView;
	/** How far the main view slides: 60% of the width. */
	private int range;
	private int mainLeft;
	private Status status = Status.Close;
	private OnDragListener dragListener;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mainView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(0, Math.min(left, range));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				dispatchDragEvent();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A fling decides by its direction; a slow release by the half-way mark.
				if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
					open();
				} else {
					close();
				}
			}
		});
	}

	public void setDragListener(OnDragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	public void open() {
		open(true);
	}

	public void open(boolean animate) {
		slideTo(range, animate);
	}

	public void close() {
		slideTo(0, true);
	}

	private void slideTo(int left, boolean animate) {
		if (mainView == null) {
			return;
		}
		if (animate && dragHelper.smoothSlideViewTo(mainView, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			dragHelper.abort();
			mainLeft = left;
			mainView.layout(left, 0, left + mainView.getWidth(), mainView.getHeight());
			dispatchDragEvent();
		}
	}

	private void dispatchDragEvent() {
		Status last = status;
		if (mainLeft == 0) {
			status = Status.Close;
		} else if (mainLeft == range) {
			status = Status.Open;
		} else {
			status = Status.Drag;
		}
		if (dragListener == null) {
			return;
		}
		if (last == Status.Close && status != Status.Close) {
			dragListener.onStartOpen(Direction.Left);
		}
		dragListener.onDrag(range == 0 ? 0 : (float) mainLeft / range);
		if (last != status) {
			if (status == Status.Open) {
				dragListener.onOpen();
			} else if (status == Status.Close) {
				dragListener.onClose();
			}
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainView = getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A relayout keeps the panel as open as it was.
		if (mainView != null) {
			mainView.layout(mainLeft, 0, mainLeft + mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		return true;
	}
}
