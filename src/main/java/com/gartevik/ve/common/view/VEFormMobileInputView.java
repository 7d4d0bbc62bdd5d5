/*
 * A phone number input made of a country-code field and a number field, taken from a fixed layout.
 * onFinishInflate finds both fields, puts the hint on the number field, matches their backgrounds
 * to the current focus and attaches watchers. The code field is kept as "+" followed by at most
 * four characters, and each result is reported to a CodeChangeListener; the number field is cut to
 * 15 characters and a toast is shown. One shared focus listener switches both backgrounds
 * together, and isFocus keeps each field's padding across the background swap.
 */
package com.gartevik.ve.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.StringUtil;
import com.gartevik.ve.common.util.Utils;

public class VEFormMobileInputView extends LinearLayout {
	private Context mContext = null;

	private EditText etCodeEditText = null;
	private EditText etNumEditText = null;
	private CodeChangeListener codeChangelistener = null;

	private String hintString = null;

	private int[] paddingSize = null;

	/**
	 * The framework calls onFinishInflate only for views inflated from XML, so this constructor
	 * inflates the layout and then calls it itself.
	 */
	public VEFormMobileInputView(Context context) {
		super(context);
		this.mContext = context;
		inflate(context, R.layout.ve_form_mobile_input_view, this);
		onFinishInflate();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VEFormMobileInputView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VEformInput,defStyle, 0);
		// Only the hint, at index 1 of the styleable, is read here.
		hintString = typedArray.getString(1);
		typedArray.recycle();
		inflate(context, R.layout.ve_form_mobile_input_view, this);
	}
	
	public CodeChangeListener getCodeChangelistener() {
		return codeChangelistener;
	}

	public void setCodeChangelistener(CodeChangeListener codeChangelistener) {
		this.codeChangelistener = codeChangelistener;
	}

	public VEFormMobileInputView(Context context, AttributeSet attrs) {
		// -1 is passed on as the default style attribute.
		this(context, attrs, -1);
	}

	/**
	 * Saves a view's padding into paddingSize for the setPadding call that follows; the two are
	 * always used as a pair around a background change.
	 */
	private void getPadding(View view) {
		paddingSize = new int[] { view.getPaddingLeft(),
				view.getPaddingTop(), view.getPaddingRight(),
				view.getPaddingBottom() };
	}

	private void setPadding(View view) {
		if (paddingSize == null)
			return;
		view.setPadding(paddingSize[0], paddingSize[1], paddingSize[2],
				paddingSize[3]);
	}

	/**
	 * Returns the trimmed code text, or "" before the fields are found, so callers never get null.
	 */
	public final String getCountryCode() {
		return etCodeEditText != null ? 
				etCodeEditText.getText().toString().trim() : "";
	}

	public final String getNumber() {
		return etNumEditText != null ? etNumEditText.getText().toString().trim() : "";
	}

	public final EditText getCodeEditText() {
		return etCodeEditText;
	}
	
	public final EditText getNumEditText() {
		return etNumEditText;
	}

	/**
	 * Setting a background resource can replace a view's padding with the drawable's own, so each
	 * field's padding is saved first and restored afterwards; true selects the active drawables
	 * and false the normal ones.
	 */
	public final void isFocus(boolean isfocus) {
		if (isfocus) {
			getPadding(etCodeEditText);
			etCodeEditText.setBackgroundResource(R.drawable.input_bar_bg_active);
			setPadding(etCodeEditText);

			getPadding(etNumEditText);
			etNumEditText.setBackgroundResource(R.drawable.input_special_bar_bg_active);
			setPadding(etNumEditText);
		} else {
			getPadding(etCodeEditText);
			etCodeEditText.setBackgroundResource(R.drawable.input_bar_bg_normal);
			setPadding(etCodeEditText);

			getPadding(etNumEditText);
			etNumEditText.setBackgroundResource(R.drawable.input_special_bar_bg_normal);
			setPadding(etNumEditText);
		}
	};

	@Override
	public void onFinishInflate() {
		etCodeEditText = (EditText) findViewById(R.id.country_code);
		etNumEditText  = (EditText) findViewById(R.id.mobile_number);
		// The backgrounds start in the state that matches the current focus, so a field that
		// already has focus shows as active.
		if (etCodeEditText != null && etNumEditText != null) {
			if (hintString != null) {
				etNumEditText.setHint(hintString);
			}
			
			if(etCodeEditText.hasFocus() || etNumEditText.hasFocus()){
				this.isFocus(true);
			} else{
				this.isFocus(false);
			}
		}

		// One listener serves both fields, so moving focus between them updates both backgrounds
		// through isFocus.
		VEFormMobileInputFocusChangeListener eFormMobileInputFocusChangeListener = new VEFormMobileInputFocusChangeListener();
		etCodeEditText.setOnFocusChangeListener(eFormMobileInputFocusChangeListener);
		etNumEditText.setOnFocusChangeListener(eFormMobileInputFocusChangeListener);

		// The number field is limited to 15 characters and has no counter view.
		etNumEditText.addTextChangedListener(new VEFormNumTextWacher(etNumEditText, null, 15));
		etNumEditText.addTextChangedListener(new VEFormTextWacher(this));
		etCodeEditText.addTextChangedListener(new VEFormCodeTextWacher(etCodeEditText));

	}
	
    class VEFormCodeTextWacher implements TextWatcher {

        public EditText eInputView;

        public VEFormCodeTextWacher(EditText editText) {
            eInputView = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String ptext = s.toString();
            if (StringUtil.isEmpty(ptext)) {
                // An empty field is reset to "+" with the cursor after it; this setText runs the
                // watcher again, which then takes the "+" branch.
                eInputView.setText("+");
                eInputView.setSelection(1);
                
            } else if (!ptext.startsWith("+")) {
                // Every "+" is removed and a single one is put in front, e.g. "8+6" becomes "+86",
                // with the cursor at the end.
                ptext = "+" + ptext.replace("+", "");
                eInputView.setText(ptext);
                eInputView.setSelection(ptext.length());
                
            } else {
                String code = ptext.substring(1);
                int leng = code.length();
                
                // With more than four characters after the "+", the first four are kept without
                // the "+", e.g. "+12345" becomes "1234"; the nested watcher call then turns that
                // into "+1234".
                if (ptext.length() > 1 && leng > 4) {
                    code = code.substring(0, 4);
                    eInputView.setText(code);
                }
            }
            // setText re-enters this method, so one edit can reach the listener several times, and
            // each call sees the field's final text, e.g. "+1234" three times for "+12345".
            if (codeChangelistener != null ) {
                CharSequence chars = eInputView.getText().toString();
                codeChangelistener.onChange(chars.toString());
            }
        }

    }

	class VEFormTextWacher implements TextWatcher {

		public VEFormMobileInputView eInputView;

		public VEFormTextWacher(VEFormMobileInputView editText) {
			eInputView = editText;
		}

		@Override
		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

    class VEFormNumTextWacher implements TextWatcher {

        public ChangeListener listener;

        public void setListener(ChangeListener listener) {
            this.listener = listener;
        }

        public EditText eInputView;
        public TextView textView;

        /**
         * Maximum number of characters kept; the mobile view passes 15.
         */
        public int limit;

        public VEFormNumTextWacher(EditText editText, TextView textView, int limite) {
            eInputView = editText;
            this.textView = textView;
            this.limit = limite;
        }

        @Override
        public void onTextChanged(CharSequence str, int start, int before,
                                  int count) {
            // listener stays null unless setListener is called.
            if (listener != null) {
                listener.onTextChanged();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String com = s.toString();

            int lenlth = com.length();
            String ptext = "";
            boolean f = false;
            // Text longer than limit is rebuilt from its first limit characters, e.g. 16 digits
            // with limit 15 keep 15; the setText below runs this watcher again, and since the
            // length then equals the limit, nothing more happens.
            if (lenlth > limit) {
                f = true;
                for (int i = 0; i < limit; i++) {
                    ptext += com.charAt(i);
                }

            }

            if (f) {
                eInputView.setText(ptext);
                eInputView.setSelection(ptext.length());
                // The toast appears only when text was cut.
                Utils.showToast(eInputView.getContext().getString(R.string.call_error_number_limite));
            }

        }
    }

	/**
	 * Receives the country-code text after the code watcher has normalized it.
	 */
	public interface CodeChangeListener {
		public void onChange(String code);
	}
	
	/**
	 * Called by VEFormNumTextWacher.onTextChanged on every change to the number field, once it is
	 * registered through setListener.
	 */
	public interface ChangeListener {
		public void onTextChanged();
	}

	class VEFormMobileInputFocusChangeListener implements OnFocusChangeListener {

		public VEFormMobileInputFocusChangeListener() {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus events from other views are ignored.
			if (v == getCodeEditText() || v == getNumEditText()) {
				isFocus(hasFocus);
			}
		}

	}

}
