/*
 * Shows a running call timer. startCalculateTime resets the count to zero and schedules a
 * java.util.Timer that posts a Runnable to a Handler each second. That Runnable adds one to
 * callingTime, formats it through DateUtils.getTime, shows it and passes it to the listener.
 * clearCalculateTime stops the timer, drops pending posts, hides the text and sends the listener
 * an empty string.
 */
package com.gartevik.ve.module.userside.callTranslator.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示通话时长的view
 */
public class CallTimeView extends LinearLayout {
    private int callingTime;
    private String time;
    private Timer timer;
    /**
     * Created with the view, so it posts to the looper of the thread that builds the view, which
     * lets the Timer's background thread hand each tick back there to touch tvCallTime.
     */
    private Handler mHandler = new Handler();
    private TextView tvCallTime;
    private CallTimeChangeListener callTimeChangeListener;

    public CallTimeView(Context context) {
        super(context);
        initView(context);
    }

    public CallTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public CallTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_view_call_time, this);
        tvCallTime = (TextView) findViewById(R.id.tvCallTime);
    }

    public void startCalculateTime() {
        // An earlier timer is cancelled first so that repeated starts don't run two timers that
        // would each add a second.
        if (timer != null) timer.cancel();
        timer = null;
        callingTime = 0;
        if (mHandler != null) {
            // Queued runs are removed so that ticks the old timer already posted don't land after
            // the count was reset to 0.
            mHandler.removeCallbacks(run);
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                mHandler.post(run);
            }
        };
        // The first tick comes after one second and then one every second, so after three ticks
        // callingTime is 3.
        timer.schedule(task, 1000l, 1000l);
        tvCallTime.setVisibility(View.VISIBLE);
    }

    public void clearCalculateTime() {
        if (timer != null) timer.cancel();
        timer = null;
        callingTime = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(run);
        }

        tvCallTime.setVisibility(View.GONE);
        if (callTimeChangeListener != null) {
            callTimeChangeListener.onCallTimeChangeClick("");
        }
    }

    public String getTime() {
        return time;
    }

    public int getCallingTime() {
        return callingTime;
    }

    private Runnable run = new Runnable() {

        @Override
        public void run() {
            callingTime++;

            time = DateUtils.getTime(callingTime);
            tvCallTime.setText(time);

            if (callTimeChangeListener != null) {
                callTimeChangeListener.onCallTimeChangeClick(time);
            }
        }
    };

    public void setCallTimeChangeListener(CallTimeChangeListener callTimeChangeListener) {
        this.callTimeChangeListener = callTimeChangeListener;
    }

    public interface CallTimeChangeListener {
        void onCallTimeChangeClick(String time);
    }
}
