/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. It listens to its own focus and text changes, and both
 * paths call setClearIconVisible, which swaps only the right compound drawable. An optional
 * TextClearListener is notified after a tap has cleared the text.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;

/**
 * 带有clear图标的EditText
 */
public class VEClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher{
	
	/**
	 * Taken from the right compound drawable set in XML; if there is none, it stays null until the
	 * first touch loads the default selector.
	 */
	private Drawable mClearDrawable;
	private Context mContext;
	
	private TextClearListener clearListener;
	
	public interface TextClearListener{
		public void onClear();
	}

	public TextClearListener getClearListener() {
		return clearListener;
	}

	public void setClearListener(TextClearListener clearListener) {
		this.clearListener = clearListener;
	}

	public VEClearEditText(Context context, AttributeSet attrs) {
		this(context,attrs, android.R.attr.editTextStyle);
		
	}
	
	public VEClearEditText(Context context) {
		this(context,null);
	}
	
	public VEClearEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
		
		// Index 2 is the right drawable in left, top, right, bottom order; it is captured before
		// setClearIconVisible(false) removes it.
		mClearDrawable = getCompoundDrawables()[2];
		
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (null == mClearDrawable) {
			// 加载clear btn
			mClearDrawable = getResources().getDrawable(R.drawable.common_edittext_clear_btn_selector);
			// setCompoundDrawables expects the drawable to have bounds, so they are set to its
			// intrinsic size here.
			mClearDrawable.setBounds(0, 0,
					mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		
		// Acts only on release and only while the icon is shown.
		if (null != getCompoundDrawables()[2] && event.getAction() == MotionEvent.ACTION_UP) {
			// The hit zone is a strip as wide as the icon, just inside the right padding; e.g.
			// width 300, paddingRight 10 and icon width 40 accept x between 250 and 290.
			boolean touchable = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable
					.getIntrinsicWidth())
					&& (event.getX() < ((getWidth() - getPaddingRight())));

			if (touchable) {
				this.setText("");
				if(clearListener != null){
					clearListener.onClear();
				}
			}
		}

		// The event still reaches EditText, so cursor placement and focus keep working after a
		// clear.
		return super.onTouchEvent(event);
	}

	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置clear图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		Log.i("VEClearEditText", "onFocusChange:"+hasFocus);
		
		// Gaining focus shows the icon only when there is text; losing focus always hides it.
		if(hasFocus){
			setClearIconVisible(getText().length() > 0);
		}else{
			setClearIconVisible(false);
		}

	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 根据输入框内容是否为空，显示或隐藏clear图标
		setClearIconVisible(s.length() > 0);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		

	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}


	public void setShakeAnimation(){

		this.setAnimation(shakeAnimation(5));
	}

	/**
	 * The view shifts right by up to 10 pixels, and the CycleInterpolator repeats the swing counts
	 * times within 1000 ms; setShakeAnimation passes 5.
	 */
	public static Animation shakeAnimation(int counts){
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}
