/*
 * A toast with a custom layout showing a message, an optional type icon, and entry and exit
 * animations. getInstance keeps one shared instance, built with the first context it is given.
 * show displays the toast and then plays the in-animation on the root. cancel plays the
 * out-animation and then cancels. setType chooses the icon from three public type codes.
 */
package com.gartevik.ve.common.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.ve.R;

/**
 * 自定义toast，三种状态，只有显示和消失动画
 */

public class YPToast extends Toast {

    private TextView tvMessage;
    private View llRoot;
    private ImageView ivType;
    private Animation inAnim;
    private Animation outAnim;
    /**
     * The shared instance keeps the first context passed to getInstance; later contexts are
     * ignored.
     */
    private static YPToast m_instance = null;

    public static synchronized YPToast getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new YPToast(context);
        }
        return m_instance;
    }

    /**
     * These type codes are public non-final statics, and setType compares against their current
     * values.
     */
    public static int NOMAL = 0;
    public static int WARM = 1;
    public static int RIGHT = 2;

    private int type;

    public YPToast(Context context) {
        super(context);
        LinearLayout ll = new LinearLayout(context);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(p);
        LayoutInflater mInflate = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) mInflate.inflate(R.layout.common_view_comm_toast, null);
        llRoot = layout.findViewById(R.id.llRoot);
        ivType = (ImageView) layout.findViewById(R.id.ivType);
        tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
        // The toast is centered horizontally with no x or y offset.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_VERTICAL, 0, 0);
        setView(layout);
        inAnim = AnimationUtils.loadAnimation(context, R.anim.toast_in_animation);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.toast_out_animation);
    }

    @Override
    public void show() {
        super.show();
        // The in-animation starts only after the toast has been asked to show, so its root view is
        // attached.
        llRoot.startAnimation(inAnim);

    }

    @Override
    public void cancel() {
        llRoot.startAnimation(outAnim);
        super.cancel();

    }

    public void setMessage(CharSequence msg) {
        tvMessage.setText(msg);
    }

    @Override
    public void setText(CharSequence s) {
        tvMessage.setText(s);
    }

    /**
     * NOMAL hides the icon, and WARM and RIGHT show different drawables. Any other value leaves
     * the icon as it was.
     */
    public void setType(int type) {
        if (type == NOMAL) {
            ivType.setVisibility(View.GONE);
        } else if (type == WARM) {
            ivType.setVisibility(View.VISIBLE);
            ivType.setImageResource(R.drawable.ico_sign_white);
        } else if (type == RIGHT) {
            ivType.setVisibility(View.VISIBLE);
            ivType.setImageResource(R.drawable.ico_tick);
        }
    }

}
