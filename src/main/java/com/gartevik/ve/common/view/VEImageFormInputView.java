/*
 * The same single-field wrapper as the plain form input, plus an icon next to the EditText; the
 * icon's selected state and the container background follow the field's focus. The constructor
 * that takes attributes reads the hint, icon and layout, then inflates that layout into itself.
 * onFinishInflate sets up the icon and the focus listener only when it finds both R.id.image and
 * R.id.edittext.
 */
package com.gartevik.ve.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartevik.ve.R;

public class VEImageFormInputView extends LinearLayout {
	
	
	private Context mContext = null;
	private EditText etText = null;
	private ImageView imageView = null;
	
	private OnFocusChangeListener focusChangeListener = null;
	
	private String hintString = null;
	
	/**
	 * Icon resource from index 2 of the styleable, or -1 when it is absent.
	 */
	private int mDraw = -1;
	
	private int []paddingSize = null; 
	
	private int layout = -1;
	
	private OnFocusChangeListener focusListener = null;
	
	/**
	 * Inflates nothing, so etText and imageView stay null and the null-checked helpers have no
	 * effect.
	 */
	public VEImageFormInputView(Context context) {
		super(context);
		this.mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VEImageFormInputView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VEformInput,defStyle, 0);
		hintString = typedArray.getString(1);
		mDraw =  typedArray.getResourceId(2, -1);
		layout = typedArray.getResourceId(3, -1);
		typedArray.recycle();
		// Inflating into this view in the constructor is what lets onFinishInflate find the image
		// and text views.
		inflate(context, layout, this);
	}
	public VEImageFormInputView(Context context, AttributeSet attrs) {
		this(context,attrs, -1);
	}

	private void getPadding(View view){
		paddingSize= new int[]{view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom()};
	}
	
	private void setPadding(View view){
		if(paddingSize == null)return;
		view.setPadding(paddingSize[0],paddingSize[1],paddingSize[2],paddingSize[3]);
	}
	
	public final void setFocusChangeListener(OnFocusChangeListener client){
		this.focusChangeListener = client;
	}
	public OnFocusChangeListener getFocusChangeListener(){
		return this.focusChangeListener;
	}
	

	public final void setText(String text){
		if(etText!=null)
			etText.setText(text);
	}
	
	public final Editable getText(){
		return etText != null ? etText.getText() : null;
	}
	
	public final EditText getEditText(){
		return etText;
	}
	
	public final void setHasNext(){
		if(etText!=null)
			etText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}
	
	public final void setIsPhone(){
		if(etText!=null)
			etText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	public final void addTextChangedListener(TextWatcher watcher){
		if(etText!=null)
			etText.addTextChangedListener(watcher);
	}
	
	@Override
	public void onFinishInflate() {
		imageView = (ImageView) findViewById(R.id.image);
		etText = (EditText) findViewById(R.id.edittext);
		if(etText != null && imageView != null){
			if(imageView != null){
				imageView.setImageResource(mDraw);
			}
			// The icon starts unselected, to match the normal background.
			imageView.setSelected(false);
			if(hintString != null){
				etText.setHint(hintString);
			}
			// This replaces any focus listener the field set on itself, which is why a
			// VEClearEditText's own handler is called from here.
			etText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(getEditText() == v){
						// Gaining focus puts the active background on this container and selects
						// the icon; losing focus restores both, and this runs before the client
						// listener.
						if(hasFocus == true){
							setBackgroundResource(R.drawable.common_editview_bg_active);
							imageView.setSelected(true);
						}else{
							setBackgroundResource(R.drawable.common_editview_bg_normal);
							imageView.setSelected(false);
						}
						if(getFocusChangeListener() != null){
							getFocusChangeListener().onFocusChange(v, hasFocus);
						}
						
						if(v instanceof VEClearEditText){
							((VEClearEditText) v).onFocusChange(v, hasFocus);
						}
						
					}
				}
			});
		}
	}
}
