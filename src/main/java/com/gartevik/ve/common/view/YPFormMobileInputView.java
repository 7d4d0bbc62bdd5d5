/*
 * A compound input row made of a country-code field, a phone-number field and an optional contacts
 * icon, inflated from one layout into this LinearLayout. onFinishInflate binds the three children,
 * sets their backgrounds and attaches focus, text and click listeners. The one-argument
 * constructor calls it itself, while creation from XML relies on the layout inflater to call it.
 * One shared focus listener redraws all three children in active or normal style together, and
 * every background swap saves and then restores padding through the shared paddingSize array. Text
 * watchers keep the code prefixed with "+" and the number at most 15 characters, and report code
 * changes to an optional listener gated by codeChangeEnable.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.StringUtil;
import com.gartevik.ve.common.util.Utils;

/**
 * @Description 系统-控件-输入框<br>
 *              包括：–国家代码，手机号码<br>
 *              对外接口：getCountryCode() //获取国家代码<br>
 *              getNumber() //获取手机号码<br>
 *              getCodeEditText() //获取国家代码EditText对象<br>
 *              getNumEditText() //获取手机号码EditText对象<br>
 *              如需监听其中一个输入框的输入变化，可构造TextWacher，并调用<br>
 *              getNumEditText().addTextChangedListener(TextWatcher watcher) <br>
 */
public class YPFormMobileInputView extends LinearLayout {
    private Context mContext = null;
    private EditText etCodeEditText ;
    private EditText etNumEditText;
    private CodeChangeListener codeChangelistener =null;  // 国家代码输入的监听
    private ContactsIconClickListener contactsIconClickListener =null;  // 联系人按钮的点击监听

    public boolean isCodeChangeEnable() {
        return codeChangeEnable;
    }

    public void setCodeChangeEnable(boolean codeChangeEnable) {
        this.codeChangeEnable = codeChangeEnable;
    }

    /**
     * Gates CodeChangeListener callbacks; setCodeChangelistener sets it to true and
     * setCodeTextNoListerner clears it for the length of one setText.
     */
    private boolean codeChangeEnable;
    private ImageView ivContacts;

    public boolean isShowContactsIcon() {
        return isShowContactsIcon;
    }

    /**
     * Shows or hides the contacts icon and gives the number field the matching background, using
     * the right-edge style while the icon is visible; it must run after onFinishInflate has bound
     * the child views.
     */
    public void setShowContactsIcon(boolean isShowContactsIcon) {
        this.isShowContactsIcon = isShowContactsIcon;
        // Setting a background resource can replace the view's padding with the drawable's
        // padding, so the padding is saved first and restored afterwards.
        getPadding(etNumEditText);
        if(isShowContactsIcon){
            ivContacts.setVisibility(VISIBLE);
            etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_right_normal);
        }else{
            ivContacts.setVisibility(GONE);
            etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_normal);
        }
        setPadding(etNumEditText);
    }

    /**
     * Read by onFinishInflate, isFocus and the icon click handler to pick the number field's
     * drawable and to gate icon clicks.
     */
    private boolean isShowContactsIcon;

    /**
     * Hint for the number field, read from the VEformInput styleable at index 1 by the attribute
     * constructor; it stays null with the one-argument constructor, and then no hint is set.
     */
    private String hintString;
    public YPFormMobileInputView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.yp_form_mobile_input_view, this);
        // A view built in code gets no onFinishInflate call from an inflater, so it is invoked
        // here to bind and style the children.
        onFinishInflate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public YPFormMobileInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VEformInput, defStyle, 0);
        hintString = a.getString(1);
        a.recycle();
        // onFinishInflate is not called here; when this view is inflated from XML, the inflater
        // calls it after construction.
        inflate(context, R.layout.yp_form_mobile_input_view, this);
    }

    public YPFormMobileInputView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    // 记录并恢复控件的内边距
    private int[] paddingSize;
    /**
     * Stores left, top, right and bottom padding in paddingSize, overwriting the previous
     * snapshot; setPadding restores only the latest snapshot, so each pair must wrap a single
     * background change on the same view.
     */
    private void getPadding(View view){
         paddingSize= new int[] {view.getPaddingLeft(),
         view.getPaddingTop(),
         view.getPaddingRight(),
         view.getPaddingBottom()};
    }
    private void setPadding(View view){
        // Does nothing until a snapshot has been taken.
        if (paddingSize!=null){
            view.setPadding(paddingSize[0], paddingSize[1], paddingSize[2], paddingSize[3]);
        }
    }

    /**
     * 获取国家代码<br>
     */
    public final String getCountryCode() {
        // Returns the trimmed text, or an empty string before the fields are bound; with the code
        // watcher attached the text normally starts with "+", for example "+86".
        return etCodeEditText != null ? etCodeEditText.getText().toString().trim() : "";
    }

    /**
     * 获取电话号码<br>
     */
    public final String getNumber() {
        return etNumEditText != null ? etNumEditText.getText().toString().trim() : "";
    }

    /**
     * 获取国家代码EditText控件<br>
     */
    public final EditText getCodeEditText() {
        return etCodeEditText;
    }

    /**
     * The code watcher still rewrites the text inside setText, but because codeChangeEnable is
     * false during that call no CodeChangeListener callback fires; the earlier value is then
     * restored.
     */
    public final void setCodeTextNoListerner(CharSequence s) {
        boolean iscodeChangeEnable = isCodeChangeEnable() ;
        setCodeChangeEnable(false);
        etCodeEditText.setText(s);
        setCodeChangeEnable(iscodeChangeEnable);
    }
    public final void setCodeText(CharSequence s) {
        // Goes through the code watcher and notifies the CodeChangeListener when codeChangeEnable
        // is true.
        etCodeEditText.setText(s);
    }

    /**
     * 获取电话号码EditText控件<br>
     */
    public final EditText getNumEditText() {
        return etNumEditText;
    }

    public ImageView getIvContacts() {
        return ivContacts;
    }

    /**
     * Switches all three children to the active or normal background together so they read as one
     * field. Each swap is wrapped in getPadding/setPadding to keep the view's padding, and the
     * number field's drawable also depends on isShowContactsIcon.
     */
    public final void isFocus(boolean isfocus) {
        if (isfocus) {
            getPadding(etCodeEditText);
            etCodeEditText.setBackgroundResource(R.drawable.yp_common_editview_code_bg_active);
            setPadding(etCodeEditText);

            getPadding(ivContacts);
            ivContacts.setBackgroundResource(R.drawable.yp_common_editview_contact_bg_active);
            setPadding(ivContacts);


            getPadding(etNumEditText);
            if(isShowContactsIcon){
                etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_right_active);
            }else{
                etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_active);
            }
            setPadding(etNumEditText);
        } else {
            getPadding(etCodeEditText);
            etCodeEditText.setBackgroundResource(R.drawable.yp_common_editview_code_bg_normal);
            setPadding(etCodeEditText);

            getPadding(ivContacts);
            ivContacts.setBackgroundResource(R.drawable.yp_common_editview_contact_bg_normal);
            setPadding(ivContacts);

            getPadding(etNumEditText);
            if(isShowContactsIcon){
                etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_right_normal);
            }else{
                etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_normal);
            }
            setPadding(etNumEditText);
        }

    }

    @Override
    public void onFinishInflate() {
        ivContacts = (ImageView) findViewById(R.id.ivContacts);
        etCodeEditText = (EditText) findViewById(R.id.country_code);
        etNumEditText = (EditText) findViewById(R.id.mobile_number);
        // Same background choice as setShowContactsIcon, applied at bind time.
        getPadding(etNumEditText);
        if(isShowContactsIcon){
            ivContacts.setVisibility(VISIBLE);
            etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_right_normal);
        }else{
            ivContacts.setVisibility(GONE);
            etNumEditText.setBackgroundResource(R.drawable.yp_common_editview_bg_normal);
        }
        setPadding(etNumEditText);


        // The hint is applied only if the attribute constructor read one.
        if (etCodeEditText != null && etNumEditText != null) {
            if (hintString != null) {
                etNumEditText.setHint(hintString);
            }
            if (etCodeEditText.hasFocus() || etNumEditText.hasFocus()) {
                // 当国家码，电话号码输入框有一个获得焦点时，三个控件都显示为获得焦点的背景
                this.isFocus(true);
            }else{
                this.isFocus(false);
            }
        }

        // One listener instance serves all three children and passes the new focus state of
        // whichever child changed to isFocus.
        YPFormMobileInputFocusChangeListener focusChangeListener = new YPFormMobileInputFocusChangeListener();
        etCodeEditText.setOnFocusChangeListener(focusChangeListener);
        etNumEditText.setOnFocusChangeListener(focusChangeListener);
        ivContacts.setOnFocusChangeListener(focusChangeListener);

        // 限制电话番号的字数
        etNumEditText.addTextChangedListener(new YPFormNumTextWacher(etNumEditText, null, 15));
        etNumEditText.addTextChangedListener(new YPFormTextWacher(YPFormMobileInputView.this));
        // Keeps the code field prefixed with "+" and notifies the CodeChangeListener.
        etCodeEditText.addTextChangedListener(new YPFormCodeTextWacher(etCodeEditText));


        ivContacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are forwarded only while a listener is set and the icon is marked as
                // shown.
                if(contactsIconClickListener !=null && isShowContactsIcon){
                    contactsIconClickListener.onContactsIconClick();
                }
            }
        });

    }

    /**
     * 限制电话番号的输入<br>
     */
    class YPFormNumTextWacher implements TextWatcher {
        /**
         * Field whose text is cut back to limit characters.
         */
        public EditText eInputView;
        public TextView textView;
        /**
         * Maximum character count; onFinishInflate passes 15.
         */
        public int limit;
        public void setListener(ChangeListener listener) {
            this.listener = listener;
        }

        public ChangeListener listener;
        public YPFormNumTextWacher(EditText eInputView, TextView textView, int limit) {
            this.eInputView = eInputView;
            this.textView = textView;
            this.limit = limit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every edit, including the one made by the truncating setText in
            // afterTextChanged.
            if(listener!=null){
                listener.onTextChanged();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            String src = s.toString();

            // Keeps the first limit characters: with limit 15, pasting 17 digits leaves the first
            // 15, puts the cursor at the end and shows a toast. The setText re-enters this
            // watcher, but the text is then exactly limit long, so the loop stops.
            if (src.length() > this.limit) {
                String re = "";
                for (int i = 0; i < this.limit; i++){
                    re+=src.charAt(i);
                }
                eInputView.setText(re);
                eInputView.setSelection(re.length());
                com.gartevik.ve.common.util.Utils.showToast(eInputView.getContext().getString(R.string.call_error_number_limite));
            }
        }
    }

    /**
     * 电话号码输入框的文本监听（无处理）
     * <br>
     */
    class YPFormTextWacher implements TextWatcher {
        public YPFormMobileInputView eInputView;

        public YPFormTextWacher(YPFormMobileInputView eInputView) {
            this.eInputView = eInputView;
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


    /**
     * 控件内部的做国家代码输入方式的修改<br>
     * 1-保证国家代码以加号开头，加号后最多4位
     * <br>
     */
    class YPFormCodeTextWacher implements TextWatcher {
        public EditText eInputView;

        public YPFormCodeTextWacher(EditText eInputView) {
            this.eInputView = eInputView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
              String str = s.toString();

            // 没有加号时，在开头补上加号
            if (StringUtil.isEmpty(str)){
                // Empty text becomes "+" with the cursor after it; the setText re-enters this
                // watcher, which takes the last branch and finds nothing to trim.
                eInputView.setText("+");
                eInputView.setSelection(1);
            } else if (!str.startsWith("+")){
                // Removes every "+" and puts a single one in front, so "8+6" becomes "+86".
                str= "+"+str.replace("+", "");
                eInputView.setText(str);
                eInputView.setSelection(str.length());
            }else{
                // Characters after the leading plus, capped at four below.
                String subString = str.substring(1);
               if (str.length() > 1&&subString.length()>4) {
                   // Sets the first four characters after the plus, without the plus. That setText
                   // re-enters this watcher, and its second branch restores the prefix: "+12345"
                   // becomes "1234", then "+1234" with the cursor at the end.
                   eInputView.setText(subString.substring(0, 4));
               }
            }


            // 如果监听已设置，且监听是有效的
            if (codeChangelistener !=null&&codeChangeEnable ==true){
                // Reports the field's text after any rewrite above; because setText re-enters this
                // method, a single edit that is rewritten can produce more than one callback.
                codeChangelistener.onChange(eInputView.getText().toString());
            }

        }

    }

    /**
     * 控件内部的做国家代码输入变更监听的触发 监听接口
     * <br>
     */
    public interface CodeChangeListener {
        void onChange(String eInputView);
    }

    public CodeChangeListener getCodeChangelistener() {
        return codeChangelistener;
    }

    /**
     * Registering a listener also turns callbacks on.
     */
    public void setCodeChangelistener(CodeChangeListener codeChangelistener) {
        this.codeChangeEnable =true;
        this.codeChangelistener = codeChangelistener;
    }


    public ContactsIconClickListener getContactsIconClickListener() {
        return contactsIconClickListener;
    }

    /**
     * Registering a listener also shows the icon, so the child views must already be bound.
     */
    public void setContactsIconClickListener(ContactsIconClickListener contactsIconClickListener) {
        setShowContactsIcon(true);
        this.contactsIconClickListener = contactsIconClickListener;
    }



    /**
     * 联系人按钮的点击监听接口<br>
     */
    public interface ContactsIconClickListener{
        void onContactsIconClick();
    }

    /**
     * 控件内部的做文本输入框变更监听的触发 监听接口
     * <br>
     */
    public interface ChangeListener{
        /**
         * Called from YPFormNumTextWacher.onTextChanged when it is set through setListener.
         */
        void onTextChanged();
    }

    /**
     *  焦点变化时，切换各控件的背景<br>
     */
    class YPFormMobileInputFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean b) {
            // Only the three children of this view drive the background change.
            if (view == getCodeEditText() || view == getNumEditText() ||
                    view == getIvContacts()) {

                isFocus(b);
            }
        }

    }

}
