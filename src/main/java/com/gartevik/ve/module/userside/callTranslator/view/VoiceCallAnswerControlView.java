/*
 * A LinearLayout that inflates the call-control layout and switches between two modes: an
 * incoming-call panel with answer and decline, and an in-call panel with end call plus a mute and
 * speaker row. Every button click goes through the single onClick, which forwards it to one of two
 * listener interfaces. A click is dropped when the matching listener is null. The mute and speaker
 * buttons only report clicks; their selected look changes only when the owner calls toggleMute or
 * toggleSpeaker. show() replays the entry animation loaded during inflation.
 */
package com.gartevik.ve.module.userside.callTranslator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartevik.ve.R;

/**
 * 接听和挂断电话
 */
public class VoiceCallAnswerControlView extends LinearLayout implements View.OnClickListener {
    
    private View btnEndCall;              // 主动打电话挂断
    private View btnAnswer;               // 接听
    private View btnDeline;               // 接受拒绝            
    private View rlIncoming;              // 电话接听和拒绝容器
    /**
     * Loaded once in initView, attached with setAnimation there, and started again on each show()
     * call.
     */
    private Animation animation;
    
    private LinearLayout llCallControl;

    private CallTimeView callTimeView;
    private LinearLayout llControlView;

    private Button btnSpeaker,btnMute;

    /**
     * Either listener may be left unset; onClick checks for null before each callback.
     */
    private CallAnswerListener callAnswerListener;
    private CallControlListener callControlListener;

    public CallAnswerListener getCallAnswerListener() {
        return callAnswerListener;
    }

    public void setCallAnswerListener(CallAnswerListener callAnswerListener) {
        this.callAnswerListener = callAnswerListener;
    }

    public CallControlListener getCallControlListener() {
        return callControlListener;
    }

    public void setCallControlListener(CallControlListener callControlListener) {
        this.callControlListener = callControlListener;
    }

    public VoiceCallAnswerControlView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceCallAnswerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceCallAnswerControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors call this. The layout is inflated with this view as its root, so its
     * children become children of this LinearLayout. Every findViewById lookup below depends on
     * that inflation having happened first.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_view_voice_call_control, this);

        llCallControl = (LinearLayout) findViewById(R.id.llCallControl);


        callTimeView = (CallTimeView) findViewById(R.id.callTimeView);

        rlIncoming = findViewById(R.id.rlIncoming);
        btnEndCall = findViewById(R.id.btnEndCall);
        btnAnswer = findViewById(R.id.btnAnswer);
        btnDeline = findViewById(R.id.btnDeline);

        btnEndCall.setOnClickListener(this);
        btnAnswer.setOnClickListener(this);
        btnDeline.setOnClickListener(this);

        llControlView = (LinearLayout) findViewById(R.id.llControlView);

        btnMute = (Button) findViewById(R.id.btnMute);
        btnSpeaker = (Button) findViewById(R.id.btnSpeaker);

        btnMute.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);

        animation = AnimationUtils.loadAnimation(context, R.anim.call_control_view_animation);

        // Only attaches the animation to the view; show() is the method that restarts it with
        // startAnimation.
        setAnimation(animation);
    }

    public LinearLayout getLlControlView() {
        return llControlView;
    }

    public LinearLayout getLlCallControl() {
        return llCallControl;
    }

    public CallTimeView getCallTimeView() {
        return callTimeView;
    }

    public void show() {
        startAnimation(animation);
    }

    public Button getBtnMute() {
        return btnMute;
    }

    public void setBtnMute(Button btnMute) {
        this.btnMute = btnMute;
    }

    public Button getBtnSpeaker() {
        return btnSpeaker;
    }

    public void setBtnSpeaker(Button btnSpeaker) {
        this.btnSpeaker = btnSpeaker;
    }

    /**
     * 使能按钮
     * 
     * @param enabled
     */
    public void enableBtn(boolean enabled) {
        // Covers only the speaker and mute buttons; answer, decline and end call keep their
        // enabled state.
        btnSpeaker.setEnabled(enabled);
        btnMute.setEnabled(enabled);
    }

    /*
     * 扬声器开关
     */
    public void toggleSpeaker() {
        // Flips only the button's selected state; onClick never calls this, so the listener must
        // do it after handling the speaker change.
        btnSpeaker.setSelected(!btnSpeaker.isSelected());
    }

    /*
     * 静音功能
     */
    public void toggleMute() {
        btnMute.setSelected(!btnMute.isSelected());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each of the five buttons registered in initView has
        // its own case.
        switch (v.getId()) {

            case R.id.btnMute:
                if (callControlListener != null) {
                    callControlListener.onClickMute();
                }
                break;

            case R.id.btnSpeaker:
                if (callControlListener != null) {
                    callControlListener.onClickSpeader();
                }
                break;

            case R.id.btnDeline:
                if (callAnswerListener != null) {
                    callAnswerListener.onDeline();
                }
                break;
                
            case R.id.btnAnswer:   
                // Disabled before the callback so a second tap cannot fire onAnswer again. Nothing
                // in this class sets it enabled again.
                btnAnswer.setEnabled(false);
                if (callAnswerListener != null) {
                    callAnswerListener.onAnswer();
                }
                break;
                
            case R.id.btnEndCall:
                if (callAnswerListener != null) {
                    callAnswerListener.onEndCall();
                }
                break;

            default:
                break;

        }
    }

    /**
     * 显示接听和拒绝界面
     */
    public void showInCallControl() {
        // Incoming mode: the whole view is made visible, the answer and decline container is
        // shown, and the mute/speaker row and end-call button are hidden.
        setVisibility(View.VISIBLE);
        llControlView.setVisibility(View.GONE);
        rlIncoming.setVisibility(View.VISIBLE);
        btnEndCall.setVisibility(View.GONE);
    }

    /**
     * 显示扬声器界面
     */
    public void showOutCallControl() {
        // In-call mode, the reverse of showInCallControl: the mute/speaker row and end-call button
        // are shown and the incoming container is hidden.
        setVisibility(View.VISIBLE);
        llControlView.setVisibility(View.VISIBLE);
        rlIncoming.setVisibility(View.GONE);
        btnEndCall.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏或显示控制页面
     * @param b 为true时隐藏
     */
    public void hideControlView(boolean b) {
        // Affects only the mute/speaker row; the incoming container and end-call button keep their
        // visibility.
        if (b) {
            llControlView.setVisibility(View.GONE);
        } else {
            llControlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接听电话接口
     */
    public interface CallAnswerListener {
        /**
         * onAnswer is reached only once per view instance, because the answer button disables
         * itself on click.
         */
        public void onAnswer();
        public void onDeline();
        public void onEndCall();    // 主动点击电话 挂断
    }

    /**
     * Receives the raw mute and speaker clicks; the selected state of the buttons is left to the
     * implementer.
     */
    public interface CallControlListener {
        public void onClickSpeader();

        public void onClickMute();
    }
}
