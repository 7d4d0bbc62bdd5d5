/*
 * A dialog with a title, a message, a progress bar and two buttons, sized to 80% of the screen
 * width. The constructors and the button setters store state in fields. onCreate inflates the
 * layout, wires the buttons and applies the stored clickable flags and texts, so text ids set
 * after onCreate do not change the buttons. An id of -1 for the title, message or a button text
 * keeps that part hidden. The click handlers call the positive or negative listener only while the
 * matching button is marked clickable.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;

public class ProgressiveDialog extends Dialog{
	public Button mBtn1; // 确定按钮
	public Button mBtn2; // 取消按钮
	private View.OnClickListener mNegativeOnClickListener;
	private View.OnClickListener mPositiveOnClickListener;
	private TextView mDialogMessage;
	private TextView mDialogTitle;
	private ProgressBar mUpdate;
    private int mTitle;
    private int mMessage;

	public ProgressiveDialog(Context context, int title, int message) {
		super(context, R.style.common_dialog);
		// Kept for reading display metrics in onCreate.
		this.context = context;
		this.mTitle = title;
        this.mMessage = message;
	}

    private boolean btn1_clickable = true;
    private boolean btn2_clickable = true;
    /**
     * -1 hides the button; with the three-argument constructor both buttons stay hidden unless
     * setBtn1Text or setBtn2Text runs before onCreate.
     */
    private int btn1_title = -1;
    private int btn2_title = -1;

    private Context context;

    public ProgressiveDialog(Context context, int title, int message, int btn1text, int btn2text) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.mTitle = title;
        this.mMessage = message;
        this.btn1_title = btn1text;
        this.btn2_title = btn2text;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_view_dialog_gerneral);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080-pixel-wide display gives 864; the cast drops any fraction.
        lp.width  = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

		mDialogTitle = (TextView)findViewById(R.id.title);
		mDialogMessage = (TextView)findViewById(R.id.message);
		mUpdate = (ProgressBar) findViewById(R.id.progress);

		// Both start hidden and are shown below only for ids other than -1.
		mDialogTitle.setVisibility(View.GONE);
		mDialogMessage.setVisibility(View.GONE);

		mBtn1 = (Button) findViewById(R.id.btn1);
		mBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the stored flag as well as the enabled state set by setBtn1Clickable.
				if (mPositiveOnClickListener != null && btn1_clickable) {
					mPositiveOnClickListener.onClick(v);
				}
			}
		});
		mBtn2 = (Button) findViewById(R.id.btn2);
		mBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNegativeOnClickListener != null && btn2_clickable) {
					mNegativeOnClickListener.onClick(v);
				}
			}
		});

		// Applies flags that may have been set before the buttons existed.
		setBtn1Clickable(btn1_clickable);
		setBtn2Clickable(btn2_clickable);

        setButtonText(mBtn1, btn1_title);
        setButtonText(mBtn2, btn2_title);

        if (mTitle != -1) {
            mDialogTitle.setText(mTitle);
            mDialogTitle.setVisibility(View.VISIBLE);
        }
        if (mMessage != -1) {
        	mDialogMessage.setText(mMessage);
            mDialogMessage.setVisibility(View.VISIBLE);
		}
        Log.v("test", "create");
	}

    /**
     * Needs onCreate to have run, because mDialogMessage is bound there.
     */
    public void setMessage(String message) {
        mDialogMessage.setText(message);
        mDialogMessage.setVisibility(View.VISIBLE);
    }

	public void setTitle(String title) {
		mDialogTitle.setText(title);
		mDialogTitle.setVisibility(View.VISIBLE);
	}

	public void setBtn1OnClickListener(View.OnClickListener listener) {
		this.mPositiveOnClickListener = listener;
	}
	public void setBtn2OnClickListener(View.OnClickListener listener) {
		this.mNegativeOnClickListener = listener;
	}
	/**
	 * Ignored until onCreate binds the progress bar.
	 */
	public void setProgress(int progress){
		if (mUpdate!=null){
			mUpdate.setProgress(progress);
		}
	}

	/**
	 * Stores the flag for onCreate and, once the button exists, updates it at once: enabled with
	 * black text, or disabled with gray text.
	 */
	public void setBtn1Clickable(boolean state) {
		btn1_clickable = state;
		if (mBtn1 != null) {
			mBtn1.setClickable(state);
			mBtn1.setEnabled(state);
            if (state) {
                mBtn1.setTextColor(Color.BLACK);
            }
            else {
                mBtn1.setTextColor(Color.GRAY);
            }
		}
	}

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

    public void setBtn1Text(int resourceId) {
        btn1_title = resourceId;
	}

    public void setBtn2Text(int resourceId) {
        btn2_title = resourceId;
	}

    /**
     * -1 hides the button; any other value is used as a string resource id.
     */
    public void setButtonText(Button btn, int resourceId) {
        if (resourceId == -1)
            btn.setVisibility(View.GONE);
        else {
            btn.setText(resourceId);
            btn.setVisibility(View.VISIBLE);
        }
    }

}
