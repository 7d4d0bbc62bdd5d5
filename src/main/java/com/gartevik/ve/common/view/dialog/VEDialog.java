/*
 * A two-button confirm dialog at 80% of screen width, with a title, a message, cancel and done
 * buttons, and a separator view. The constructor sets the layout and looks up every view, so all
 * setters work before show. The title and the buttons become visible when their text is set. The
 * listeners go straight onto the buttons, and nothing here closes the dialog, so they must dismiss
 * it themselves.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;

public class VEDialog extends Dialog {

    Context context;

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private Button btnDone;
    private View view;

    public VEDialog(Context context) {
        super(context, R.style.common_dialog);
        this.context = context;
        init();
    }

    public VEDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.common_view_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 80% of the screen in pixels; for example, 1080 * 0.8 gives 864.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnDone = (Button) findViewById(R.id.btnDone);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This overrides Dialog.setTitle so the text goes into the layout's title view instead of the
     * window title. Once a title shows, the message's top margin is set to 0. The cast requires
     * tvMessage to sit in a LinearLayout.
     */
    @Override
    public void setTitle(CharSequence text) {
        tvTitle.setText(text);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
        layoutParams.topMargin = 0;
        tvMessage.setLayoutParams(layoutParams);
        tvMessage.requestLayout();

    }


    /**
     * The same as setCenterMessage.
     */
    public void setMessage(CharSequence text) {
        tvMessage.setText(text);
        tvMessage.setGravity(Gravity.CENTER);
    }

    /**
     * Unlike setTitle, this neither changes visibility nor clears the message's top margin, so the
     * title view stays as the layout sets it.
     */
    public void setCenterTitle(CharSequence text) {
        tvTitle.setText(text);
        tvTitle.setGravity(Gravity.CENTER);
    }

    public void setCenterMessage(CharSequence text) {
        tvMessage.setText(text);
        tvMessage.setGravity(Gravity.CENTER);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void setDoneOnClickListener(View.OnClickListener listener) {
        btnDone.setOnClickListener(listener);
    }

    public void setCancelBtnTitle(String title) {
        btnCancel.setText(title);
        btnCancel.setVisibility(View.VISIBLE);
    }

    public void setDoneBtnTitle(String title) {
        btnDone.setText(title);
        btnDone.setVisibility(View.VISIBLE);
    }

    /**
     * One color is applied to both buttons.
     */
    public void setBtnTextColor(int color) {
        btnDone.setTextColor(color);
        btnCancel.setTextColor(color);
    }

    public void hideView() {
        view.setVisibility(View.GONE);
    }


    /**
     * size is in sp. Otherwise this does what setTitle(CharSequence) does.
     */
    public void setTitle(CharSequence text, float size) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tvTitle.setText(text);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
        layoutParams.topMargin = 0;
        tvMessage.setLayoutParams(layoutParams);
        tvMessage.requestLayout();

    }


    /**
     * size is in sp, and the text is centered like in setMessage.
     */
    public void setMessage(CharSequence text, float size) {
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tvMessage.setText(text);
        tvMessage.setGravity(Gravity.CENTER);
    }
}
