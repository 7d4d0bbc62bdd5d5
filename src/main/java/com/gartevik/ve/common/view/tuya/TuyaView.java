/*
 * Finger-drawing view that keeps two full-screen ARGB bitmaps: a floor layer that holds committed
 * strokes and a surface layer that pen strokes are drawn on. Touch events build one DrawBS stroke
 * per gesture, a DrawScrawl for the pen or a DrawPath for the eraser. On release the stroke is
 * appended to the shared savePath list and the surface is merged into the floor. onDraw paints the
 * floor, then the surface, and lets the current stroke draw itself on the matching layer. Undo and
 * redo move strokes between savePath and canclePath and replay the remaining list onto newly
 * allocated layers; nothing works until init has allocated both bitmaps.
 */
package com.gartevik.ve.common.view.tuya;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片涂鸦类，提供画笔，橡皮擦示例使用
 * 
 */
public class TuyaView extends View {
	private static final String TAG = "TuyaView";

	private Bitmap floorBitmap;// 源图像缓存
	/**
	 * floorCanvas and surfaceCanvas stay the same objects for the view's life; undo, redo and
	 * clear rebind them to new bitmaps with setBitmap.
	 */
	private Canvas floorCanvas;// 重绘图形底部图层
	private Bitmap surfaceBitmap;// 最上层画布缓存
	private Canvas surfaceCanvas;// 涂鸦画笔
	/**
	 * Set to null after undo, redo and clear, so onDraw stops redrawing a stroke that is already
	 * in the history.
	 */
	private DrawBS drawBS = null; // 当前绘图状态
	private boolean isEraser = false;// 是否启用橡皮檫
	/**
	 * A single Point is reused for every touch event and handed to the stroke's onTouchDown,
	 * onTouchMove and onTouchUp.
	 */
	private Point evevtPoint; // 保留的上一次绘画事件坐标
	/**
	 * Static, so all TuyaView instances share one history, and each init replaces it with an empty
	 * list.
	 */
	public static List<DrawBS> savePath;// 从图片装载完毕后，全部的绘图集合.
	/**
	 * Serves as the redo stack: undo pushes onto its end, redo pops from its end, and every new
	 * ACTION_DOWN replaces it with an empty list.
	 */
	public static List<DrawBS> canclePath;// 撤销操作的绘图集合.
	private int drawableLeft = 0; // drawable距离view左边的距离
	private int drawableTop = 0;// drawable距离view顶部的距离
	private int screenWidth;// 屏幕宽
	private int screenHeight;// 屏幕高
	public static int srokeWidth = 15;// 画笔宽度
	public static int color = 0xFF000000;// 画笔颜色
	/**
	 * Private and static; when it is not 1.0, only the surface layer is drawn scaled and the floor
	 * layer is not.
	 */
	private static float adjustedScale = 1.0f;
	/**
	 * True only after init has allocated both bitmaps and both lists; touch, draw, undo, redo and
	 * clear check it first.
	 */
	public boolean init = false;

	/**
	 * 自定义绘图类构造函数，绘制区域取屏幕尺寸
	 * 
	 * @param context
	 *            父类的Activity
	 * @param width
	 *            未使用
	 * @param height
	 *            未使用
	 */
	public TuyaView(Context context, int width, int height) {
		super(context);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The context must be an Activity, because it is cast to reach the default display; the
		// drawing area becomes the full display in pixels with zero offsets.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		init(displayMetrics.widthPixels, displayMetrics.heightPixels, 0, 0);
	}

	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The layout-inflated form sizes itself from the display in the same way.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		init(displayMetrics.widthPixels, displayMetrics.heightPixels, 0, 0);
	}

	public TuyaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// defStyle is only passed on to View; sizing is the same display-based sizing as in the
		// other constructors.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		init(displayMetrics.widthPixels, displayMetrics.heightPixels, 0, 0);
	}

	/**
	 * 初始化控件及参数
	 */
	public void init(final int width, final int height, final int left,
			final int top) {
		// Sizes are stored before allocation, so onMeasure still reports them if the allocation
		// below fails.
		screenWidth = width;
		screenHeight = height;
		drawableLeft = left;
		drawableTop = top;
		// A pen stroke exists before any touch, so onDraw has a non-null stroke from the start.
		drawBS = new DrawScrawl();
		evevtPoint = new Point();

		// Two ARGB_8888 bitmaps cost 4 bytes per pixel each; at 1080x1920 that is 2,073,600 pixels
		// x 4 x 2 = 16,588,800 bytes, about 16.6 MB.
		try {
			floorBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			surfaceBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			floorCanvas = new Canvas(floorBitmap);
			surfaceCanvas = new Canvas(surfaceBitmap);
			surfaceCanvas.drawColor(Color.TRANSPARENT);
			savePath = new ArrayList<DrawBS>();
			canclePath = new ArrayList<DrawBS>();
			// Reached only if every allocation succeeded, so a failure leaves init false and the
			// view inert.
			init = true;
		} catch (OutOfMemoryError error) {
			Log.w(TAG, "OutOfMemoryError1");
			System.gc();
		} catch (Exception e) {
			Log.w(TAG, "error:" + e.getLocalizedMessage());
			System.gc();
		}
	}

	/**
	 * 手势事件，按下，放开，滑动事件驱动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed before init as well, but then ignored.
		if (init) {
			float x = event.getX();
			float y = event.getY();
			// Coordinates are truncated to whole pixels, so 10.7 becomes 10.
			evevtPoint.set((int) event.getX(), (int) event.getY());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "MotionEvent.ACTION_DOWN x:" + x + ";y:" + y);
				// 启用橡皮檫
				if (isEraser)
					drawBS = new DrawPath();
				else
					drawBS = new DrawScrawl();
				// The tool is fixed at touch-down, so switching tools mid-gesture affects only the
				// next gesture.
				drawBS.onTouchDown(evevtPoint);
				// Starting a new stroke discards everything that could have been redone.
				canclePath = new ArrayList<DrawBS>();
				break;
			case MotionEvent.ACTION_UP:// no break here!
			case MotionEvent.ACTION_CANCEL:
				// UP and CANCEL both commit the stroke, so an interrupted gesture enters the
				// history like a finished one.
				Log.i(TAG, "MotionEvent.ACTION_UP x:" + x + ";y:" + y);
				drawBS.onTouchUp(evevtPoint);
				// 保存
				savePath.add(drawBS);
				floorCanvas.drawBitmap(surfaceBitmap, 0, 0, null);// 合并两个图层组成一个
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "MotionEvent.ACTION_MOVE x:" + x + ";y:" + y);
				drawBS.onTouchMove(evevtPoint);
				// 若启用橡皮檫，先清除surface图层
				if (isEraser)
					surfaceBitmap.eraseColor(Color.TRANSPARENT);
				// Only moves request a redraw; in eraser mode the surface was wiped just before,
				// and onDraw then lets the eraser path draw onto the floor layer.
				invalidate();
				break;
			}
		}
		// Returning true for ACTION_DOWN makes Android deliver the later MOVE and UP events of the
		// same gesture to this view.
		return true;
	}

	/**
	 * 重写ondraw事件 drawBS.draw在两个canvas上画
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (init) {
			// The floor is drawn first, so the surface layer with pen strokes sits on top of it.
			canvas.drawBitmap(floorBitmap, 0, 0, null);
			Log.i(TAG, "onDraw floorBitmap");

			// 画笔或者橡皮檫 的情形下
			if (null != drawBS) {
				// The stroke paints onto a backing layer rather than the screen canvas; its marks
				// appear through the bitmaps drawn to the screen.
				if (drawBS instanceof DrawScrawl) {// 画笔
					drawBS.draw(surfaceCanvas);
					Log.i(TAG, "onDraw surfaceCanvas");
				} else if (drawBS instanceof DrawPath) {// 橡皮檫
					drawBS.draw(floorCanvas);
					Log.i(TAG, "onDraw floorCanvas");
				}
			}
			if (adjustedScale != 1.0f) {
				Log.e("adjustedScale != 1.0f", "adjustedScale" + adjustedScale);
				canvas.scale(adjustedScale, adjustedScale);
			}
			canvas.drawBitmap(surfaceBitmap, 0, 0, null);
			Log.i(TAG, "onDraw surfaceBitmap");
		}
	}

	/**
	 * 撤销操作
	 * 
	 * @return 当前操作的序列number
	 */
	public int undo() {
		// Returns -1 both before init and when there is nothing left to undo.
		if (!init) {
			return -1;
		} else {
			// 清空原有图形
			if (floorBitmap != null && !floorBitmap.isRecycled()) {
				floorBitmap.recycle();
				System.gc();
			}
			// setBitmap rebinds the existing canvases, so floorCanvas and surfaceCanvas remain
			// usable after the old bitmaps are recycled.
			floorBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			floorCanvas.setBitmap(floorBitmap);

			// 清空涂鸦图层内容
			if (surfaceBitmap != null && !surfaceBitmap.isRecycled()) {
				surfaceBitmap.recycle();
				System.gc();
			}
			surfaceBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			surfaceCanvas.setBitmap(surfaceBitmap);
			surfaceCanvas.drawColor(Color.TRANSPARENT);

			// Rebuilds from blank layers: every remaining stroke, eraser paths included, is
			// replayed onto the surface layer, which is then merged into the floor layer.
			if (savePath != null && savePath.size() > 0) {
				// Example: with strokes A, B and C saved, C moves to canclePath, A and B are
				// replayed, and the result is 2.
				DrawBS dPath = savePath.get(savePath.size() - 1);
				canclePath.add(dPath);
				savePath.remove(savePath.size() - 1);
				Iterator<DrawBS> iter = savePath.iterator();
				while (iter.hasNext()) {
					DrawBS drawPath = iter.next();
					if (drawPath instanceof DrawScrawl) {
						drawPath.draw(surfaceCanvas);
					} else if (drawPath instanceof DrawPath) {
						drawPath.draw(surfaceCanvas);
					}
				}
				floorCanvas.drawBitmap(surfaceBitmap, 0, 0, null);
				// Clearing drawBS keeps onDraw from drawing the removed stroke again.
				drawBS = null;
				invalidate();
			} else {
				return -1;// 表示不能继续撤销
			}
			return savePath.size();
		}
	}

	/**
	 * 重做
	 * 
	 * @return 当前操作的序列number
	 */
	public int redo() {
		if (!init) {
			return -1;
		} else {
			// With nothing to redo the result is 0, unlike undo's -1.
			if (canclePath.size() < 1) {
				return canclePath.size();
			}

			// 清空原有图形
			if (floorBitmap != null && !floorBitmap.isRecycled()) {
				floorBitmap.recycle();
				System.gc();
			}
			floorBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			floorCanvas.setBitmap(floorBitmap);

			// 清空涂鸦图层内容
			if (surfaceBitmap != null && !surfaceBitmap.isRecycled()) {
				surfaceBitmap.recycle();
				System.gc();
			}
			surfaceBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			surfaceCanvas.setBitmap(surfaceBitmap);
			surfaceCanvas.drawColor(Color.TRANSPARENT);
			if (canclePath != null && canclePath.size() > 0) {
				// Example: with D and then E undone, E returns to savePath, the full list is
				// replayed, and the result is 1, the number of strokes still redoable.
				DrawBS dPath = canclePath.get(canclePath.size() - 1);
				savePath.add(dPath);
				canclePath.remove(canclePath.size() - 1);
				Iterator<DrawBS> iter = savePath.iterator();
				while (iter.hasNext()) {
					DrawBS drawPath = iter.next();
					if (drawPath instanceof DrawScrawl) {
						drawPath.draw(surfaceCanvas);
					} else if (drawPath instanceof DrawPath) {
						drawPath.draw(surfaceCanvas);
					}
				}
				floorCanvas.drawBitmap(surfaceBitmap, 0, 0, null);
				drawBS = null;
				invalidate();
			}
			return canclePath.size();
		}
	}

	/**
	 * 设置当前画笔 0为橡皮檫;其他为笔划
	 */
	public void setDrawTool(int tool) {
		// Only 0 selects the eraser; any other value, negative ones included, selects the pen.
		if (tool == 0)
			isEraser = true;
		else
			isEraser = false;
		// Whatever is on the surface layer is merged into the floor when the tool is set.
		floorCanvas.drawBitmap(surfaceBitmap, 0, 0, null);
	}

	/**
	 * 设置画笔颜色
	 */
	public void setColorTool(int color) {
		// Writes the static color on DrawBS, not this class's own color field.
		DrawBS.color = color;
	}

	/**
	 * 清空按钮事件
	 */
	public void clear() {
		if (!init) {
			return;
		} else {
			// 清空原有图形
			if (floorBitmap != null && !floorBitmap.isRecycled()) {
				floorBitmap.recycle();
				System.gc();
			}
			floorBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			floorCanvas.setBitmap(floorBitmap);

			// 清除涂鸦图形
			if (surfaceBitmap != null && !surfaceBitmap.isRecycled()) {
				surfaceBitmap.recycle();
				System.gc();
			}
			surfaceBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Config.ARGB_8888);
			surfaceCanvas.setBitmap(surfaceBitmap);
			surfaceCanvas.drawColor(Color.TRANSPARENT);

			drawBS = null;
			invalidate();
			// Both histories are emptied, so afterwards undo returns -1 and redo returns 0.
			savePath.clear();
			canclePath.clear();
		}

	}

	/**
	 * View控件的OnMeasure函数
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is the full display size measured at construction.
		int desiredWidth = screenWidth;
		int desiredHeight = screenHeight;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int height;
		int width;

		// 根据模式不同对幕宽和高进行处理。

		// 未指定大小。使用desiredWidth
		// desiredHeight
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Example with a 1080-pixel display width: AT_MOST 800 gives 800, EXACTLY 800 gives
			// 800, and UNSPECIFIED gives 1080.
			width = Math.min(desiredWidth, widthSize);
		} else {
			width = desiredWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(desiredHeight, heightSize);
		} else {
			height = desiredHeight;
		}

		// The bitmaps keep their construction size whatever is measured here.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
