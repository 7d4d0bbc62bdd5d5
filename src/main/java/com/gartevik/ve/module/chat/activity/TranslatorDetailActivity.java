/*
 * Shows a translator's profile screen with photo, name, ID, bio, language pair, an intern badge
 * and an optional voice introduction streamed from a network MP3. onCreate fills the views from
 * the Member passed in the launching intent, then requests fresh details from the server, and
 * httpResponse swaps in the returned Member and reruns initData. Scrolling fades in the navigation
 * bar's background and title. Voice playback shares one MediaPlayer, prepared asynchronously, with
 * a once-a-second handler loop that updates the progress bar and time text. onPause rewinds
 * playback, and onDestroy releases the player, stops the loop and unregisters the broadcast
 * receiver that closes the screen.
 */
package com.gartevik.ve.module.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.MemberSkill;
import com.gartevik.ve.common.util.DateUtils;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.NavigationView;
import com.gartevik.ve.common.view.ObservableScrollView;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.TranslateLangView;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.chat.po.Member;
import com.gartevik.ve.module.user.UserPhotoActivity;

import java.io.IOException;

/**
 * 译员详情
 */
public class TranslatorDetailActivity extends HttpActivity implements View.OnClickListener {

    /** 请求码 */
    public static final int TRANSLATOR_REQUEST_CODE = 0x0;
    /**
     * Extras key under which getIntent stores the Member and onCreate reads it back with
     * getSerializable.
     */
    public static final String TRANSLATOR_INFO = "translatorInfo";

    // 组件
    private NavigationView naviBar;
    private ObservableScrollView scrollView;
    private RDImageView ivPhoto;
    private TextView tvName;
    private TextView tvID;
    private TextView tvRate;
    private TextView tvGrade;
    private TranslateLangView includeCallLanguage;
    private TextView tvTranslatorInfo;
    private LinearLayout lv_play;
    private ImageButton iv_play;
    private ProgressBar pb_message;
    private TextView tv_message;

    /**
     * Created lazily by createMediaPlay and kept across repeated initData calls, so a second call
     * reuses it instead of preparing a new one.
     */
    private MediaPlayer mediaPlayer;
    private Thread updatethread;
    /**
     * One Runnable instance, reused so that postDelayed can reschedule the same object and
     * removeCallbacksAndMessages in onDestroy can drop it.
     */
    private upDateProgressBar update;
    /**
     * Set true by the completion listener and false when play is pressed, so the handler stops
     * moving the progress bar after playback ends.
     */
    private boolean isFinish = false;

    private Member translator;
    private BroadcastReceiver mBroadcastReceiver;

    // **************************************Activity生命周期**************************************

    public static Intent getIntent(Context context, Member translator) {
        Intent intent = new Intent(context, TranslatorDetailActivity.class);
        intent.putExtra(TRANSLATOR_INFO, translator);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.userside_activity_calltranslator_translator_detail);

        // The translator stays null if the extra is missing, and initData then returns without
        // filling any views.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(TRANSLATOR_INFO))
            translator = (Member) bundle.getSerializable(TRANSLATOR_INFO);

        initViews();
        initData();
        initBroadCast();

        // The server's reply arrives in httpResponse, which replaces the intent's Member with the
        // fuller record.
        startRequest(HttpManager.getOtherPartnerInfo(translator.getVe_sys_id()));
    }

    private void initBroadCast() {
        IntentFilter switchFilter = new IntentFilter();
        switchFilter.addAction("action_chat_finish");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_chat_finish".equals(action)) {
                    finish();
                }
            }
        };
        // On API 33 and later the receiver is not exported, so only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, switchFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, switchFilter);
        }
    }

    private void initViews() {
        setTitle(getString(R.string.Info));

        hiddenNavigationBar(true);

        naviBar = (NavigationView) findViewById(R.id.navBar);
        naviBar.setBackgroundColor(getResources().getColor(R.color.common_navi_bg));
        // Both the background and the title start fully transparent, and the scroll listener below
        // raises them as the page scrolls.
        naviBar.getBackground().setAlpha(0);
        naviBar.getTvNavTitle().setTextColor(getResources().getColor(R.color.white));
        naviBar.getTvNavTitle().setAlpha(0);
        naviBar.getImgBtnMenu().setVisibility(View.GONE);
        naviBar.getImgBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTranslatorLsit();
            }
        });

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            //scrollview的渐变功能
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Alpha is the scroll offset divided by the scrollable distance, which is content
                // height minus the visible height below the status bar. For example, with content
                // 3000, screen 1920 and status bar 60 the distance is 1140, so y = 570 gives 0.5
                // and a background alpha of 127.
                int screenheight = ViewUtil.getScreenHeight(TranslatorDetailActivity.this);
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                int measuredheight = scrollView.getChildAt(0).getMeasuredHeight();
                int height = measuredheight - (screenheight - statusBarHeight);
                float a = 0;
                if (y >= 0) {
                    a = (float) y / (float) height;
                }
                // Clamped so that scrolling past the computed distance keeps the bar fully opaque
                // instead of going past 255.
                if (a > 1) {
                    a = 1;
                }
                naviBar.getBackground().setAlpha((int) (a * 255));
                // View alpha ranges from 0 to 1, unlike the drawable's 0-255
                naviBar.getTvNavTitle().setAlpha(a);
                naviBar.invalidate();
            }
        });

        ivPhoto = (RDImageView) findViewById(R.id.ivPhoto);
        tvName = (TextView) findViewById(R.id.tvName);
        tvID = (TextView) findViewById(R.id.tvID);
        tvRate = (TextView) findViewById(R.id.tvRate);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        includeCallLanguage = (TranslateLangView) findViewById(R.id.includeCallLanguage);
        tvTranslatorInfo = (TextView) findViewById(R.id.tvTranslatorInfo);

        // ***** 播放音频相关 *****
        lv_play = (LinearLayout) findViewById(R.id.lv_play);
        iv_play = (ImageButton) findViewById(R.id.iv_play);
        pb_message = (ProgressBar) findViewById(R.id.pb_message);
        tv_message = (TextView) findViewById(R.id.tv_message);
        // The grade label only becomes visible for intern-grade translators, so this dialog can
        // only be opened from there.
        tvGrade.setOnClickListener(this);
    }

    private void initData() {
        if (translator == null)
            return;

        // The member's own small photo is preferred; the partner small photo is the fallback when
        // it is empty.
        String iconUrl = translator.getSmall_photo();
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = translator.getPartner_small_photo();
        }
        ivPhoto.setImageURL(iconUrl);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enlarging prefers the large partner photo and falls back to the small one.
                String photeUrl = translator.getPartner_large_photo();
                if (TextUtils.isEmpty(photeUrl))
                    photeUrl = translator.getPartner_small_photo();
                UserPhotoActivity.open(TranslatorDetailActivity.this, photeUrl);
            }
        });

        // 姓名
        String first_name = TextUtils.isEmpty(translator.getFirst_name()) ? "" :
                translator.getFirst_name();
        String last_name = TextUtils.isEmpty(translator.getLast_name()) ? "" : translator.getLast_name();
        // Without a display name, first and last name are joined with no separator, e.g. "Li" and
        // "Ming" become "LiMing"; empty parts become "", so a missing half leaves just the other.
        if (translator.getDisplay_name() == null || translator.getDisplay_name().length() == 0) {
            translator.setDisplay_name(first_name + last_name);
        }
        tvName.setText(translator.getDisplay_name());
        naviBar.setNavTitle(translator.getDisplay_name());

        //ID
        tvID.setText(translator.getPartner_login_id());

        //简介
        tvTranslatorInfo.setText(translator.getText_desc());

        //语言
        if (translator.getSkill() != null && translator.getSkill().size() > 0) {
            // Only the first skill entry is used, and both languages must be non-empty before the
            // language view is updated and shown.
            if (translator.getSkill().get(0).getLanguage_1() != null && translator.getSkill().get(0).getLanguage_2() != null
                    && translator.getSkill().get(0).getLanguage_1().length() > 0 && translator.getSkill().get(0).getLanguage_2().length() > 0) {
                includeCallLanguage.update(translator.getSkill().get(0).getLanguage_1(), translator.getSkill().get(0).getLanguage_2());
                includeCallLanguage.setVisibility(View.VISIBLE);
            }
            // Grade "5" is the one that shows the intern label and makes it tappable.
            if (translator.getSkill().get(0).getGrade() != null && translator.getSkill().get(0).getGrade().equals("5")) {
                tvGrade.setText(getString(R.string.translator_intern));
                tvGrade.setVisibility(View.VISIBLE);
            }
        } else {
            tvRate.setVisibility(View.GONE);
            includeCallLanguage.setVisibility(View.GONE);
        }

        // Voice playback is only set up when the description looks like an http(s) URL ending in
        // "mp3".
        if (translator.getVoice_desc() != null && !"".equals(translator.getVoice_desc()) && translator.getVoice_desc().startsWith("http")
                && translator.getVoice_desc().endsWith("mp3")) {
            // The player row stays invisible until onPrepared confirms the audio loaded and sets
            // the duration text.
            lv_play.setVisibility(View.INVISIBLE);
            iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is refused while the SIP manager reports an active call, i.e. any
                    // id other than -1.
                    if (VEApplication.getInstance().getSipManager().getCurrentCallId() != -1) {
                        showToast(getString(R.string.im_is_in_call));
                    } else {
                        // The button's selected state doubles as the playing flag: unselected
                        // means start or resume, selected means pause.
                        if (!iv_play.isSelected()) {
                            iv_play.setSelected(true);
                            isFinish = false;
                            if (mediaPlayer != null)
                                mediaPlayer.start();
                        } else {
                            iv_play.setSelected(false);
                            if (mediaPlayer != null)
                                mediaPlayer.pause();
                        }
                    }
                }
            });
            createMediaPlay();
        }
    }

    private void backToTranslatorLsit() {
        finish();
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here so the hardware key and the navigation back button both just
            // finish this screen.
            backToTranslatorLsit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void httpResponse(Response response) {
        try {
            // 查询译员详情接口
            if (response.match("/user/getotherpartnerinfo")) {
                // Any parse or UI exception is caught below, leaving the data already shown from
                // the intent on screen.
                Member temp = JSON.parseObject(response.getResultStr(), Member.class);
                translator = temp;
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGrade:
                final VEDialog dialog = new VEDialog(this);
                dialog.setTitle(getResources().getString(R.string.translator_intern));
                dialog.setMessage(Html.fromHtml(getResources().getString(R.string.translator_grade_alert)));
                dialog.setCancelBtnTitle(getResources().getString(R.string.dialog_confirm));
                dialog.setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Only sets the data source; the caller must still prepare the player. On any of the three
     * setDataSource failures the player is released and null is returned, which createMediaPlay
     * checks.
     */
    public MediaPlayer createNetMp3(String url) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
        } catch (IllegalArgumentException e) {
            mp.release();
            mp = null;
            return mp;
        } catch (IllegalStateException e) {
            mp.release();
            mp = null;
            return mp;
        } catch (IOException e) {
            mp.release();
            mp = null;
            return mp;
        }
        return mp;
    }

    public void createMediaPlay() {
        // initData runs again after the server reply, so this method can be called twice for the
        // same screen.
        if (translator.getVoice_desc() == null || "".equals(translator.getVoice_desc())) {
            return;
        }
        boolean isPrepare = false;
        // isPrepare is true only when a new player was just built here, which keeps prepareAsync
        // from being called a second time on an already prepared player.
        if (mediaPlayer == null) {
            mediaPlayer = createNetMp3(translator.getVoice_desc());
            isPrepare = true;
        }
        if (mediaPlayer == null) {
            return;
        }


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isFinish = true;
                // Completion resets the button to its play state and empties the progress bar so
                // the next tap starts over.
                iv_play.setSelected(false);
                pb_message.setProgress(0);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                lv_play.setVisibility(View.VISIBLE);
                tv_message.setText(DateUtils.generateTime(mediaPlayer.getDuration()));
            }
        });
        if (isPrepare) {
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (update == null) {
            update = new upDateProgressBar();
        }
        // The new thread's only job is the first run: it sends one tick and then posts the same
        // Runnable to mHandler, so every later tick runs on the handler's thread at one-second
        // intervals.
        updatethread = new Thread(update);
        updatethread.start();
    }

    class upDateProgressBar implements Runnable {
        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain());
            mHandler.postDelayed(update, 1000);
        }
    }

    /**
     * Maps the playback position in milliseconds onto the progress bar's range. With a bar max of
     * 100, a duration of 30000 and position 12000 it sets 100 * 12000 / 30000 = 40; the multiply
     * is done in long arithmetic, and a zero duration is skipped.
     */
    private void seekBar(long size) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            long mMax = mediaPlayer.getDuration();

            int sMax = pb_message.getMax();


            if (mMax != 0) {
                pb_message.setProgress((int) (sMax * size / mMax));
            }


        }
    }

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the activity,
     * which on Android is the main thread that owns the views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Ticks are ignored unless audio is actually playing and has not finished, so a paused
            // player leaves the bar where it stopped.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && !isFinish) {
                tv_message.setText(DateUtils.generateTime(mediaPlayer.getDuration()));
                seekBar(mediaPlayer.getCurrentPosition());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stop is only valid while playing; release always follows, and the field is nulled so
        // pending ticks see no player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (updatethread != null && updatethread.isAlive()) {
            updatethread.interrupt();
            updatethread = null;
        }
        // Clears the self-rescheduling progress Runnable and any queued tick messages, which
        // otherwise keep running after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        // The receiver registered in initBroadCast must be unregistered here, since registration
        // happens once per onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Tracer", "TranslatorDetailActivity onPause");

        // Leaving the screen pauses and rewinds to the start, resetting the bar and the button, so
        // returning requires a fresh tap to play from the beginning.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            pb_message.setProgress(0);
            iv_play.setSelected(false);
        }
    }

    @Override
    protected void onResume() {
        // The remaining lifecycle methods only add trace logging around the default behaviour.
        super.onResume();
        Log.i("Tracer", "TranslatorDetailActivity onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("Tracer", "TranslatorDetailActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Tracer", "TranslatorDetailActivity onStop");
    }
}
