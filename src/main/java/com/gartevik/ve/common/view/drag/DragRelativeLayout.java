package com.gartevik.ve.common.view.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Main view inside a DragLayout. While the side panel is open its own children take no touches: a
 * tap on it closes the panel instead.
 */
public class DragRelativeLayout extends RelativeLayout {

	private DragLayout dragLayout;

	public DragRelativeLayout(Context context) {
		super(context);
	}

	public DragRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragLayout(DragLayout dragLayout) {
		this.dragLayout = dragLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragLayout != null && dragLayout.getStatus() != DragLayout.Status.Close) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragLayout != null && dragLayout.getStatus() != DragLayout.Status.Close) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dragLayout.close();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
