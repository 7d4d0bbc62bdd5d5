/*
 * A recharge-waiting dialog that cannot be cancelled and animates a number and a progress bar
 * together. startAnimation runs from 0 to 80 over 8 seconds. endAnimation cancels that run and
 * finishes from the value reached up to 100 in 400 ms; the copied listener then calls
 * OnWaittingFinish. endNum is the shared state that separates the two runs. It is 80 while the
 * first run can end, so cancelling or finishing that run does not report completion, and 100 only
 * after endAnimation.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.gartevik.ve.R;
import com.gartevik.ve.common.view.ring.AnimTextView;
import com.gartevik.ve.common.view.ring.MagicProgressBar;

/**
 * 充值等待dialog
 */
public class WaittingRechargeDialog extends Dialog {

    Context context;

    private MagicProgressBar progressBar;
    private AnimTextView tv_anim;
    /**
     * startNum holds the last value shown by the number animation, so endAnimation continues from
     * where the first run stopped rather than jumping back.
     */
    private int startNum = 0;
    private int endNum = 80;
    private AnimatorSet animatior;
    private OnWaittingFinish onFinish;

    public WaittingRechargeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initLayout();
    }

    public WaittingRechargeDialog(Context context, OnWaittingFinish onWaittingFinish) {
        super(context, R.style.common_dialog);
        this.context = context;
        onFinish = onWaittingFinish;
        initLayout();
    }

    public void initLayout() {
        setContentView(R.layout.user_recharge_wait_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        progressBar = (MagicProgressBar) findViewById(R.id.progressBar);
        progressBar.setFillColor(context.getResources().getColor(R.color.user_primary_blue));
        progressBar.setBackgroundColor(Color.parseColor("#D6D9E0"));
        tv_anim = (AnimTextView) findViewById(R.id.tv_anim);
        // With setCancelable(false) the back key does not close the dialog while it waits.
        setCancelable(false);
        anim();

    }

    private void anim() {

    }

    /**
     * 启动动画
     */
    public void startAnimation() {

        animatior = new AnimatorSet();
        startNum = 0;
        endNum = 80;
        // The animator sets the named "progress" property on the text view; the update listener
        // records each value in startNum.
        ObjectAnimator intAnimatior = ObjectAnimator.ofInt(tv_anim, "progress", new int[]{startNum, endNum});
        intAnimatior.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startNum = (Integer) valueAnimator.getAnimatedValue();
            }
        });
        // The bar's percent is num / 100, so 0 to 80 becomes 0.0f to 0.8f.
        ObjectAnimator folatAnimatior = ObjectAnimator.ofFloat(progressBar, "percent", new float[]{startNum * 1.0f / 100, endNum * 1.0f / 100});
        animatior.playTogether(intAnimatior, folatAnimatior);
        animatior.setDuration(8000);
        animatior.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel() also triggers onAnimationEnd, and endAnimation cancels while
                // endNum is still 80. That end is therefore ignored, and only the second run,
                // ending with endNum at 100, calls back.
                if (onFinish != null && endNum == 100) {
                    onFinish.onWaittingFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatior.setInterpolator(new AccelerateInterpolator());
        animatior.start();

    }


    /**
     * 结束动画
     */
    public void endAnimation() {
        // startAnimation must have run first, because animatior is null before it. cancel comes
        // before endNum = 100 so that the first run's end callback is skipped.
        animatior.cancel();
        endNum = 100;
        AnimatorSet slowSet = animatior;
        animatior = new AnimatorSet();
        // The first run's listeners are copied so the finish callback fires when this short run
        // ends.
        if (slowSet.getListeners() != null) {
            for (Animator.AnimatorListener listener : slowSet.getListeners()) {
                animatior.addListener(listener);
            }
        }
        // For example, a run cancelled at 52 moves the text from 52 to 100 and the bar from 0.52f
        // to 1.0f in 400 ms.
        ObjectAnimator intAnimatior = ObjectAnimator.ofInt(tv_anim, "progress", new int[]{startNum, endNum});
        ObjectAnimator folatAnimatior = ObjectAnimator.ofFloat(progressBar, "percent", new float[]{startNum * 1.0f / 100, 1f});
        animatior.playTogether(intAnimatior, folatAnimatior);
        animatior.setDuration(400);
        animatior.setInterpolator(new AccelerateInterpolator());
        animatior.start();
    }


    /**
     * 等待充值界面动画完成的回调
     */
    public interface OnWaittingFinish {
        void onWaittingFinish();
    }


}
