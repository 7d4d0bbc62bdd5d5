/*
 * A dialog at 80% of screen width with a title, a message, a progress bar and one button. The
 * title and button label are string resource ids given to the constructor, and -1 leaves that view
 * as the layout sets it. The views exist only after onCreate, so setMessage and setProgress do
 * nothing before then, while setTitle needs the dialog created. The button's listener and enabled
 * state may be set at any time; they are stored in fields and applied in onCreate or read at click
 * time.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;

public class UpdateProgressiveDialog extends Dialog {
    private Context context;
    private TextView mDialogTitle;
    private TextView mDialogMessage;
    private int mTitle;
    private ProgressBar mUpdate;
    public Button mBtn2;
    /**
     * -1 means no label is set and the button keeps the layout's visibility.
     */
    private int btn2_title = -1;
    private View.OnClickListener mNegativeOnClickListener;
    private boolean btn2_clickable = true;


    public UpdateProgressiveDialog(Context context, int title, int btn2text) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.mTitle = title;
        this.btn2_title = btn2text;
    }


    public TextView getmDialogTitle() {
        return mDialogTitle;
    }

    public TextView getmDialogMessage() {
        return mDialogMessage;
    }

    public ProgressBar getmUpdate() {
        return mUpdate;
    }

    public Button getmBtn2() {
        return mBtn2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_view_update_dialog);

        // The width is 80% of the screen in pixels; for example, 1080 * 0.8 gives 864.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.8);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        mDialogTitle = (TextView) findViewById(R.id.title);
        mDialogMessage = (TextView) findViewById(R.id.tv_message);
        mUpdate = (ProgressBar) findViewById(R.id.pb_message);

        if (mTitle != -1) {
            mDialogTitle.setText(mTitle);
            mDialogTitle.setVisibility(View.VISIBLE);
        }

        mBtn2 = (Button) findViewById(R.id.btn2);
        // The wrapper reads the listener and the clickable flag when the click happens, so both
        // can change after creation without rebinding.
        mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeOnClickListener != null && btn2_clickable) {
                    mNegativeOnClickListener.onClick(v);
                }
            }
        });

        if (btn2_title != -1) {
            mBtn2.setText(btn2_title);
            mBtn2.setVisibility(View.VISIBLE);
        }

        // This applies a clickable state that was set before onCreate, when mBtn2 was still null
        // and only the flag was stored.
        setBtn2Clickable(btn2_clickable);
        Log.v("test", "create");
    }

    /**
     * Unlike setMessage there is no null check, so this must follow onCreate.
     */
    public void setTitle(String title) {
        mDialogTitle.setText(title);
        mDialogTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        if (mDialogMessage != null) {
            mDialogMessage.setText(message);
        }
    }

    public void setProgress(int progress) {
        if (mUpdate != null) {
            mUpdate.setProgress(progress);
        }
    }

    public void setBtn2OnClickListener(View.OnClickListener listener) {
        mNegativeOnClickListener = listener;
    }

    /**
     * When state is false the button is disabled and grayed, and the wrapper also drops clicks.
     * The flag is stored even before the button exists.
     */
    public void setBtn2Clickable(boolean state) {
        btn2_clickable = state;
        if (mBtn2 != null) {
            mBtn2.setClickable(state);
            mBtn2.setEnabled(state);
            if (state) {
                mBtn2.setTextColor(Color.BLACK);
            } else {
                mBtn2.setTextColor(Color.GRAY);
            }
        }
    }
}
