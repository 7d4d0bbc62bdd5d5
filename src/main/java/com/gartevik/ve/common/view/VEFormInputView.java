/*
 * Wraps a single EditText from a layout chosen by an XML attribute, adding an optional hint and a
 * focus listener that passes events on. The constructor that takes attributes reads the hint and
 * the layout and inflates that layout into itself. onFinishInflate then looks up R.id.edittext,
 * and the null-checked helpers below do nothing until that lookup finds a view.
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
import android.widget.LinearLayout;

import com.gartevik.ve.R;

public class VEFormInputView extends LinearLayout {

	private Context mContext = null;
	private EditText etText = null;
		
	private OnFocusChangeListener focusChangeListener = null;
	
	private String hintString = null;
	
	private int []paddingSize = null; 
	
	private int layout = -1;
	
	private OnFocusChangeListener focusListener = null;
	
	/**
	 * Inflates nothing, so etText stays null and the null-checked helpers have no effect.
	 */
	public VEFormInputView(Context context) {
		super(context);
		this.mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VEFormInputView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VEformInput,defStyle, 0);
		hintString = typedArray.getString(1);
		// Index 3 of the styleable is the layout resource, or -1 when it is absent.
		layout = typedArray.getResourceId(3, -1);
		typedArray.recycle();
		inflate(context, layout, this);
	}
	public VEFormInputView(Context context, AttributeSet attrs) {
		// -1 is passed on as the default style attribute.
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
		etText = (EditText) findViewById(R.id.edittext);
		if(etText != null){
			if(hintString != null){
				etText.setHint(hintString);
			}
			// This listener replaces any listener the EditText set on itself, so a
			// VEClearEditText's own focus handling is called from here to keep its clear icon in
			// step.
			etText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only events from the wrapped field are passed on: first to the client
					// listener, then to the clear-icon logic.
					if(getEditText() == v){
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
	
	public void setTextColor(int res){
		etText.setTextColor(res);
	}
	
	
}
