/*
 * A dialog that uses the common_dialog style by default and whose layout the caller chooses
 * through initLayout, which also sets the window to 80% of screen width and wrap-content height.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.gartevik.ve.R;

public class ReuseDialog extends Dialog {

    Context context;

    public ReuseDialog(Context context) {
        super(context, R.style.common_dialog);
        this.context = context;
    }

    public ReuseDialog(Context context, int theme) {
        super(context, theme);
        this.context= context;
    }

    /**
     * Call this with a layout id before showing; onCreate adds nothing, so without this call the
     * dialog has no content.
     */
    public void initLayout(int layoutId){
        setContentView(layoutId);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width  = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
