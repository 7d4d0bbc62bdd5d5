package com.gartevik.ve.module.common.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.gartevik.ve.common.view.VEImageView;

/**
 * Photo view that can be zoomed and moved: the photo first fits the view; pinching zooms it up to
 * four times that, a double tap zooms it to twice or back, dragging and flinging move a zoomed
 * photo without uncovering its edges, and a single tap is a click. The double tap zoom and the
 * fling run as an Animation, one frame about every 16 ms.
 */
public class GestureImageView extends VEImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix drawMatrix;
	/** Current scale, and the scale at which the whole photo fits the view. */
	private float scale = 1f;
	private float fitScale = 1f;
	/** Where the photo's centre lies in the view. */
	private float centerX;
	private float centerY;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private FlingAnimation flingAnimation;
	private ZoomAnimation zoomAnimation;
	private Animation animation;
	private long lastFrameTime;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (animation != null && animation.update(GestureImageView.this, now - lastFrameTime)) {
				lastFrameTime = now;
				postDelayed(this, 16);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		drawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);

		flingAnimation = new FlingAnimation();
		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float transX, float transY) {
				moveBy(transX, transY);
			}

			@Override
			public void onComplete() {
			}
		});
		zoomAnimation = new ZoomAnimation();
		zoomAnimation.setListener(new ZoomAnimationListener() {
			@Override
			public void onZoom(float scale, float centerX, float centerY) {
				zoomTo(scale, centerX, centerY);
			}

			@Override
			public void onComplete() {
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomAnimation.reset();
				zoomAnimation.setZoom(scale > fitScale * 1.05f ? fitScale : fitScale * 2);
				zoomAnimation.setTouchX(e.getX());
				zoomAnimation.setTouchY(e.getY());
				animationStart(zoomAnimation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (scale > fitScale) {
					flingAnimation.setVelocityX(velocityX);
					flingAnimation.setVelocityY(velocityY);
					animationStart(flingAnimation);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		reset();
	}

	public float getScale() {
		return scale;
	}

	public void animationStart(Animation animation) {
		this.animation = animation;
		lastFrameTime = SystemClock.uptimeMillis();
		removeCallbacks(animator);
		post(animator);
	}

	public void animationStop() {
		animation = null;
		removeCallbacks(animator);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/**
	 * Fits the whole photo into the view, centred.
	 */
	private void reset() {
		// Runs from the super constructor too (android:src), before init has made the matrix.
		Drawable drawable = getDrawable();
		if (drawMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		animationStop();
		fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		scale = fitScale;
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
		applyMatrix();
	}

	/**
	 * Zooms about a point of the view, which keeps showing the same spot of the photo.
	 */
	private void zoomTo(float newScale, float focusX, float focusY) {
		newScale = Math.max(fitScale, Math.min(newScale, fitScale * MAX_ZOOM));
		centerX = focusX - (focusX - centerX) * newScale / scale;
		centerY = focusY - (focusY - centerY) * newScale / scale;
		scale = newScale;
		applyMatrix();
	}

	private void moveBy(float dx, float dy) {
		centerX += dx;
		centerY += dy;
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		float width = drawable.getIntrinsicWidth() * scale;
		float height = drawable.getIntrinsicHeight() * scale;
		// A side smaller than the view stays centred; a larger one may not uncover an edge.
		centerX = width <= getWidth() ? getWidth() / 2f
				: Math.max(getWidth() - width / 2, Math.min(centerX, width / 2));
		centerY = height <= getHeight() ? getHeight() / 2f
				: Math.max(getHeight() - height / 2, Math.min(centerY, height / 2));
		drawMatrix.setScale(scale, scale);
		drawMatrix.postTranslate(centerX - width / 2, centerY - height / 2);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new touch stops a fling or zoom still running; a double tap then starts its own zoom.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animationStop();
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
