/*
 * A phone number input row made of a country-code field, a number field and a contacts icon
 * inflated from a layout. onFinishInflate looks up the three children and picks the number field's
 * background from isShowCorners and isShowContactsIcon. It then attaches one shared focus listener
 * and the text watchers. Every background swap sits between getPadding and setPadding, which save
 * the view's padding in paddingSize and put it back, because setting a background resource can
 * replace the padding with the drawable's. The watchers keep the code field starting with "+" and
 * cap the number at 15 characters. While codeChangeEnable is set, they report code edits to
 * CodeChangeListener.
 */
package com.gartevik.ve.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.StringUtil;
import com.gartevik.ve.common.util.Utils;

public class YPContactFormMobileInputView extends LinearLayout {
	private Context mContext = null;

	private EditText etCodeEditText;
	private EditText etNumEditText;
	private ImageView ivContacts;
	private boolean isShowCorners;
	private boolean codeChangeEnable;
	private boolean isShowContactsIcon;
	private String hintString;
	private int[] paddingSize;
	private CodeChangeListener codeChangelistener = null;
	private ContactsIconClickListener contactsIconClickListener = null;

	public YPContactFormMobileInputView(Context context) {
		super(context);
		mContext = context;
		// Inflating children into this layout does not trigger this view's own onFinishInflate, so
		// this constructor calls it directly to find the children and wire them up.
		inflate(context, R.layout.yp_contact_form_mobile_input_view, this);
		onFinishInflate();
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public YPContactFormMobileInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VEformInput, defStyle, 0);
		// Only the hint and the corner flag come from XML. isShowContactsIcon stays false, so
		// onFinishInflate hides the icon until setShowContactsIcon or setContactsIconClickListener
		// is called. The framework calls onFinishInflate after this constructor, so both values
		// are already set when it runs.
		hintString = ta.getString(1);
		isShowCorners = ta.getBoolean(4, false);
		ta.recycle();
		inflate(context, R.layout.yp_contact_form_mobile_input_view, this);
	}

	public boolean isCodeChangeEnable() {
		return codeChangeEnable;
	}

	public void setCodeChangeEnable(boolean codeChangeEnable) {
		this.codeChangeEnable = codeChangeEnable;
	}

	public boolean isShowContactsIcon() {
		return isShowContactsIcon;
	}

	/**
	 * @Title: setShowContactsIcon
	 * @Description: 是否显示联系人按钮
	 */
	public void setShowContactsIcon(boolean isShowContactsIcon) {
		this.isShowContactsIcon = isShowContactsIcon;
		// This needs onFinishInflate to have run so the children exist. It always applies the
		// unfocused background variant, whatever the current focus. The "right" variants are used
		// when the icon sits beside the number field.
		if (this.isShowContactsIcon) {
			ivContacts.setVisibility(View.VISIBLE);
			getPadding(etNumEditText);
			if (isShowCorners) {
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_right_normal);
			} else {
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_right_normal);
			}
			setPadding(etNumEditText);
		} else {
			ivContacts.setVisibility(View.GONE);
			getPadding(etNumEditText);
			if (isShowCorners) {
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_normal);
			} else {
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_normal);
			}
			setPadding(etNumEditText);
		}
	}

	public boolean isShowCorners() {
		return isShowCorners;
	}

	/**
	 * @Title: setShowCorners
	 * @Description: 是否显示圆角
	 */
	public void setShowCorners(boolean isShowCorners) {
		this.isShowCorners = isShowCorners;
		// Same background choice as setShowContactsIcon, driven here by the new corner flag.
		if (this.isShowContactsIcon) {
			ivContacts.setVisibility(View.VISIBLE);
			getPadding(etNumEditText);
			etNumEditText.setBackgroundResource(this.isShowCorners ? R.drawable.yp_contact_corner_editview_bg_right_normal
					: R.drawable.yp_contact_editview_bg_right_normal);
			setPadding(etNumEditText);
		} else {
			ivContacts.setVisibility(View.GONE);
			getPadding(etNumEditText);
			etNumEditText.setBackgroundResource(this.isShowCorners ? R.drawable.yp_contact_corner_editview_bg_normal
					: R.drawable.yp_contact_editview_bg_normal);
			setPadding(etNumEditText);
		}
	}

	public CodeChangeListener getCodeChangelistener() {
		return codeChangelistener;
	}

	public void setCodeChangelistener(CodeChangeListener codeChangelistener) {
		// Registering a listener also turns on notification.
		this.codeChangeEnable = true;
		this.codeChangelistener = codeChangelistener;
	}

	public ContactsIconClickListener getContactsIconClickListener() {
		return contactsIconClickListener;
	}

	public void setContactsIconClickListener(ContactsIconClickListener contactsIconClickListener) {
		// Registering a click handler also makes the icon visible.
		this.setShowContactsIcon(true);
		this.contactsIconClickListener = contactsIconClickListener;
	}

	public YPContactFormMobileInputView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	private void getPadding(View view) {
		// The snapshot is stored left, top, right, bottom in the shared paddingSize. setPadding
		// replays the last snapshot, so each pair must wrap a swap on a single view.
		int[] size = new int[] {
				view.getPaddingLeft(),
				view.getPaddingTop(),
				view.getPaddingRight(),
				view.getPaddingBottom() };
		paddingSize = size;
	}

	private void setPadding(View view) {
		// paddingSize is null until the first getPadding call, and until then nothing is
		// reapplied.
		if (paddingSize != null) {
			view.setPadding(paddingSize[0], paddingSize[1], paddingSize[2], paddingSize[3]);
		}
	}

	/**
	 * 取国家代码
	 * 
	 * @return 带"+"号的国家代码
	 */
	public final String getCountryCode() {
		// The result is trimmed and includes the leading "+" that the code watcher inserts. It is
		// empty if the children are not found yet.
		if (etCodeEditText != null) return etCodeEditText.getText().toString().trim();
		return "";
	}

	/**
	 * 取当前已输入的手机号
	 */
	public final String getNumber() {
		if (etNumEditText != null) return etNumEditText.getText().toString().trim();
		return "";
	}

	/**
	 * 区域编码编辑框
	 */
	public final EditText getCodeEditText() {

		return etCodeEditText;
	}

	public final void setCodeTextNoListerner(CharSequence text) {
		// The code watcher runs inside setText. Clearing codeChangeEnable for that call stops
		// onChange from firing, and the previous setting is then restored.
		boolean tmp = isCodeChangeEnable();

		setCodeChangeEnable(false);

		etCodeEditText.setText(text);

		setCodeChangeEnable(tmp);
	}

	public final void setCodeText(CharSequence text) {
		// Unlike setCodeTextNoListerner, this notifies CodeChangeListener when it is enabled.
		etCodeEditText.setText(text);
	}

	/**
	 * 手机号输入的编辑框
	 */
	public final EditText getNumEditText() {
		return etNumEditText;
	}

	public ImageView getIvContacts() {
		return ivContacts;
	}

	/**
	 * 根据焦点状态设置输入框的背景
	 */
	public final void isFocus(boolean isfocus) {
		// One focus flag drives all three children, which switch together between active and
		// normal backgrounds. The set is chosen by isShowCorners, and the number field also
		// depends on isShowContactsIcon.
		if (this.isShowCorners()) {
			if (isfocus) {
				getPadding(etCodeEditText);
				etCodeEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_code_bg_active);
				setPadding(etCodeEditText);

				getPadding(ivContacts);
				ivContacts.setBackgroundResource(R.drawable.yp_contact_corner_editview_contact_bg_active);
				setPadding(ivContacts);

				getPadding(etNumEditText);
				if (isShowContactsIcon) {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_right_active);
				} else {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_active);
				}
				setPadding(etNumEditText);

			} else {
				getPadding(etCodeEditText);
				etCodeEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_code_bg_normal);
				setPadding(etCodeEditText);

				getPadding(ivContacts);
				ivContacts.setBackgroundResource(R.drawable.yp_contact_corner_editview_contact_bg_normal);
				setPadding(ivContacts);

				getPadding(etNumEditText);
				if (isShowContactsIcon) {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_right_normal);
				} else {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_normal);
				}
				setPadding(etNumEditText);
			}
		} else {
			if (isfocus) {
				getPadding(etCodeEditText);
				etCodeEditText.setBackgroundResource(R.drawable.yp_contact_editview_code_bg_active);
				setPadding(etCodeEditText);

				getPadding(ivContacts);
				ivContacts.setBackgroundResource(R.drawable.yp_contact_editview_contact_bg_active);
				setPadding(ivContacts);

				getPadding(etNumEditText);
				if (isShowContactsIcon) {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_right_active);
				} else {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_active);
				}
				setPadding(etNumEditText);
			} else {
				getPadding(etCodeEditText);
				etCodeEditText.setBackgroundResource(R.drawable.yp_contact_editview_code_bg_normal);
				setPadding(etCodeEditText);

				getPadding(ivContacts);
				ivContacts.setBackgroundResource(R.drawable.yp_contact_editview_contact_bg_normal);
				setPadding(ivContacts);

				getPadding(etNumEditText);
				if (isShowContactsIcon) {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_right_normal);
				} else {
					etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_normal);
				}
				setPadding(etNumEditText);
			}
		}

	}

	@Override
	public void onFinishInflate() {

		ivContacts = (ImageView) findViewById(R.id.ivContacts);
		etCodeEditText = (EditText) findViewById(R.id.country_code);
		etNumEditText = (EditText) findViewById(R.id.mobile_number);

		getPadding(etNumEditText);
		// The number field's background follows the same four-way choice as in
		// setShowContactsIcon.
		if (isShowCorners()) {
			if (isShowContactsIcon) {
				ivContacts.setVisibility(View.VISIBLE);
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_right_normal);
			} else {
				ivContacts.setVisibility(View.GONE);
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_corner_editview_bg_normal);
			}
		} else {
			if (isShowContactsIcon) {
				ivContacts.setVisibility(View.VISIBLE);
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_right_normal);
			} else {
				ivContacts.setVisibility(View.GONE);
				etNumEditText.setBackgroundResource(R.drawable.yp_contact_editview_bg_normal);
			}
		}
		setPadding(etNumEditText);

		if (etCodeEditText != null && etNumEditText != null) {
			if (null != hintString) {
				etNumEditText.setHint(hintString);
			}

			// The starting look matches whether either field already holds focus.
			if (etCodeEditText.hasFocus() || etNumEditText.hasFocus()) {
				isFocus(true);
			} else {
				isFocus(false);
			}
		}

		// One listener instance serves all three children, so focus moving between them repaints
		// the whole row.
		YPFormMobileInputFocusChangeListener listener = new YPFormMobileInputFocusChangeListener();
		etCodeEditText.setOnFocusChangeListener(listener);
		etNumEditText.setOnFocusChangeListener(listener);
		ivContacts.setOnFocusChangeListener(listener);

		// Numbers longer than 15 characters are cut back. No TextView or ChangeListener is passed,
		// so this watcher only truncates.
		etNumEditText.addTextChangedListener(new YPFormNumTextWacher(etNumEditText, null, 15));

		etNumEditText.addTextChangedListener(new YPFormTextWacher(this));

		etCodeEditText.addTextChangedListener(new YPFormCodeTextWacher(etCodeEditText));

		ivContacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the icon flag is false, even if a handler is
				// registered.
				if (contactsIconClickListener != null && isShowContactsIcon) {
					contactsIconClickListener.onContactsIconClick();
				}
			}
		});

	}

	public interface CodeChangeListener {
		public void onChange(String code);
	}

	public interface ContactsIconClickListener {
		public void onContactsIconClick();
	}

	public interface ChangeListener {
		public void onTextChanged();
	}

	class YPFormMobileInputFocusChangeListener implements OnFocusChangeListener {
		public YPFormMobileInputFocusChangeListener() {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// This compares against the current children, so it only reacts to views owned by this
			// row.
			if (v == getCodeEditText() || v == getNumEditText() || v == getIvContacts()) {
				isFocus(hasFocus);
			}
		}
	}

	class YPFormTextWacher implements TextWatcher {
		public YPContactFormMobileInputView eInputView;

		public YPFormTextWacher(YPContactFormMobileInputView inputView) {
			this.eInputView = inputView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	class YPFormCodeTextWacher implements TextWatcher {
		public EditText eInputView;

		public YPFormCodeTextWacher(EditText etInputView) {

			this.eInputView = etInputView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each setText below re-enters this method, so one edit can trigger nested passes that
			// each may call onChange. Examples: "" becomes "+" with the cursor after it, "86"
			// becomes "+86", and "8+6" becomes "+86".
			String num = s.toString();

			if (StringUtil.isEmpty(num)) {
				eInputView.setText("+");
				eInputView.setSelection(1);
			} else if (!num.startsWith("+")) { // 如果不以+号开头就在最前面补上
				num = "+" + num.replace("+", "");
				eInputView.setText(num);
				eInputView.setSelection(num.length());
			} else {
				// When more than four characters follow "+", the first four of them are kept
				// without the "+". For example, "+86123" becomes "8612", and the nested pass then
				// turns it into "+8612".
				String tmp = num.substring(1);
				if (num.length() > 1 && tmp.length() > 4) {
					eInputView.setText(tmp.substring(0, 4));
				}
			}

			// The reported code includes the "+".
			if (codeChangelistener != null && codeChangeEnable) {
				codeChangelistener.onChange(eInputView.getText().toString());
			}
		}
	}

	class YPFormNumTextWacher implements TextWatcher {

		public EditText eInputView;

		public TextView textView;

		public ChangeListener listener;

		public void setListener(ChangeListener listener) {
			this.listener = listener;
		}

		public int limit;

		public YPFormNumTextWacher(EditText etInputView, TextView textView2, int limite) {
			this.eInputView = etInputView;
			this.textView = textView2;
			this.limit = limite;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// listener is only set through setListener, so it is null for the watcher created in
			// onFinishInflate.
			if (listener != null) {
				listener.onTextChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();

			// The first limit characters are kept and the cursor goes to the end. The nested call
			// from setText sees exactly limit characters and stops. For example, pasting 18 digits
			// keeps the first 15 and shows the limit message.
			if (temp.length() > limit) {
				String xx = "";
				for (int i = 0; i < limit; i++) {
					xx += temp.charAt(i);
				}

				eInputView.setText(xx);
				eInputView.setSelection(xx.length());
				Utils.showToast(eInputView.getContext().getString(R.string.call_error_number_limite));
			}

		}

	}

}
