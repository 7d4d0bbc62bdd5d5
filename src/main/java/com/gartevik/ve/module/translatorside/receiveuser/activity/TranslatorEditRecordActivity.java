/*
 * Plays a remote audio clip named by the "url" extra, and can also record the microphone to a
 * local file with a two-minute cap. onCreate calls initplay, which sets the play button, starts
 * the UpDateProgressBar loop on mHandler and prepares the player asynchronously. Once onPrepared
 * has set isPrepared, a tap toggles start and pause. The flags isplay, isPrepared and isFinish are
 * shared by the tap handler, the player listeners and the progress loop, all on the main thread.
 * Recording has a Timer that posts the run counter to timemHandler once a second; onPause rewinds
 * playback and onDestroy releases the player.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevik.common.util.FileUtils;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.DateUtils;
import com.gartevik.ve.common.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TranslatorEditRecordActivity extends HttpActivity implements
        OnClickListener {
    /**
     * Request code that open passes to startActivityForResult, so the caller can match the result.
     */
    public static final int REQUEST_CODE = 1007;

    private TextView tv_message;
    private MediaPlayer mPlayer;
    private MediaRecorder mediaRecorder;
    private File myRecAudioFile;
    private String myRecAudioDir;
    /**
     * File name for recordings inside the app's disk directory; every recording reuses this same
     * path.
     */
    private String strTempFile = "ex07_11_";

    private boolean isrecording = false;
    private boolean isrecorded = false;
    private TextView tv_play;
    private boolean isplay = false;
    /**
     * Set only by onPrepared; until then a play tap cannot start the player.
     */
    private boolean isPrepared = false;
    /**
     * False from a play tap until onCompletion; the progress loop updates the time text and bar
     * only while it is false.
     */
    private boolean isFinish = true;
    /**
     * Seconds elapsed in the current recording, raised by run and set back to zero by
     * startCalculateTime and clearCalculateTime.
     */
    private int callingTime;
    /**
     * mHandler drives the once-a-second playback progress loop; timemHandler receives the
     * recording timer ticks from the Timer thread so that views are only touched on the main
     * thread.
     */
    private Handler mHandler = new Handler();
    private Handler timemHandler = new Handler();

    private Timer timer;

    private String time;

    private ProgressBar pb_message;

    private UpDateProgressBar update;

    /**
     * Starts this screen for a result, carrying the audio address in the "url" extra that
     * createMediaPlay reads.
     */
    public static void open(Activity act, String url) {
        Intent intent = new Intent(act, TranslatorEditRecordActivity.class);
        intent.putExtra("url", url);
        act.startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_edit_record);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        initViews();
        initEvents();
        initplay();
    }

    private void initViews() {
        setTitle(getString(R.string.translator_profile_lable_record));
        tv_message = (TextView) findViewById(R.id.tv_message);
        pb_message = (ProgressBar) findViewById(R.id.pb_message);
        tv_play = (TextView) findViewById(R.id.tv_play);
    }

    private void initEvents() {

    }

    /**
     * Sets the idle play button, resets the time text and bar, starts the progress loop and asks
     * createMediaPlay to build and prepare the player. The tap handler starts playback only when
     * the player exists and is prepared; otherwise it just retries createMediaPlay, so the user
     * must tap again once preparation ends.
     */
    public void initplay() {
        tv_play.setText(getString(R.string.translator_play_voice_intro));
        tv_play.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.translator_icon_play), null, null);
        tv_play.setCompoundDrawablePadding(ViewUtil.dip2px(this, 5));
        tv_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isplay false means idle or paused: start if ready and restart the progress loop,
                // otherwise try building again.
                if (!isplay) {
                    isFinish = false;
                    if (mPlayer != null && isPrepared) {
                        mPlayer.start();
                        isplay = true;
                        tv_play.setText(getString(R.string.translator_stop_voice_intro));
                        tv_play.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.translator_icon_pause), null, null);
                        tv_play.setCompoundDrawablePadding(ViewUtil.dip2px(TranslatorEditRecordActivity.this, 5));

                        mHandler.post(update);
                    } else {
                        // Reached when building the player failed before or it is not yet
                        // prepared. It retries the build if needed, but this tap does not start playback.
                        createMediaPlay();
                    }

                    return;
                } else {

                    if (mPlayer != null) {
                        mPlayer.pause();
                        isplay = false;
                        tv_play.setText(getString(R.string.translator_play_voice_intro));
                        tv_play.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.translator_icon_play), null, null);
                        tv_play.setCompoundDrawablePadding(ViewUtil.dip2px(TranslatorEditRecordActivity.this, 5));
                        // removeCallbacks drops every pending post of update, including the loop
                        // started in initplay, so progress stops until the next play tap posts it
                        // again.
                        mHandler.removeCallbacks(update);
                        return;
                    } else {

                        return;
                    }

                }
            }
        });

        pb_message.setProgress(0);
        tv_message.setText("00:00");
        if (update == null) {
            update = new UpDateProgressBar();
        }
        if (mHandler != null) {
            mHandler.post(update);
        }
        createMediaPlay();

    }

    /**
     * Builds the player from the "url" extra only when none exists, then attaches the completion
     * and prepared listeners on every call. prepareAsync runs only for a freshly built player,
     * since MediaPlayer rejects a second prepare with IllegalStateException. If createNetMp3
     * returns null, mPlayer stays null and the next tap tries again.
     */
    public void createMediaPlay() {
        boolean createState = false;
        if (mPlayer == null) {
            String url = getIntent().getStringExtra("url");
            mPlayer = createNetMp3(url);

            createState = true;
        }
        if (mPlayer == null) {
            return;
        }
        // On completion, flags, bar and button return to the play state; isPrepared stays true, so
        // a later tap starts the clip again from the beginning.
        mPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isFinish = true;
                isplay = false;
                pb_message.setProgress(0);
                tv_play.setText(getString(R.string.translator_play_voice_intro));
                tv_play.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.translator_icon_play), null, null);
                tv_play.setCompoundDrawablePadding(ViewUtil.dip2px(TranslatorEditRecordActivity.this, 5));
            }
        });
        // The duration is only known after preparation, so the time text changes from "00:00" to
        // the full length here.
        mPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                tv_message.setText(DateUtils.generateTime(mPlayer
                        .getDuration()));
                pb_message.setProgress(0);
            }
        });
        if (createState) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (update == null) {
            update = new UpDateProgressBar();

        }
    }
    
    /**
     * Returns a player with its data source set, or null when setDataSource throws; the failed
     * player is released first so it holds no native resources.
     */
    public MediaPlayer createNetMp3(String url) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
        } catch (IllegalArgumentException 
                | IllegalStateException | IOException e) {
            mp.release();
            mp = null;
        }
        return mp;
    }

    /**
     * Runs on mHandler and reposts itself every 1000 ms until it is removed, so one post keeps it
     * going until a pause tap or onDestroy. It redraws only while the player is playing and
     * isFinish is false.
     */
    class UpDateProgressBar implements Runnable {

        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                // 在这里手动判读文件播放完成需要跟MediaPlayer.OnCompletionListener结合使用
                // 1、先予播放的时候赋予 一个isFinish是false的值
                // 2、在OnCompletionListener播放结束的时候改变 isFinish的值 为true
                // 3、判读当前是否播放，以及isFinish的值决定是否播放完成，如果为true则播放完成，否则正在播放
                if (!isFinish) {
                    tv_message.setText(DateUtils.generateTime(mPlayer
                            .getDuration()));
                    seekBar(mPlayer.getCurrentPosition());
                }
            }
            if (mHandler != null) {
                mHandler.postDelayed(this, 1000);
            }

        }

    }

    /**
     * Scales the playback position to the bar's range using long arithmetic. With a bar max of
     * 100, a 60000 ms clip and a position of 15000 ms, 100 * 15000 / 60000 gives 25. The zero
     * check skips a clip whose duration is not known yet.
     */
    private void seekBar(long size) {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                long mMax = mPlayer.getDuration();
                int sMax = pb_message.getMax();
                if (mMax != 0)
                    pb_message.setProgress((int) (sMax * size / mMax));
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops playback if it is running and releases the player, then clears the field so no
        // callback keeps using it; the progress loop is removed before the superclass call.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(update);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.seekTo(0);
                pb_message.setProgress(0);
                isplay = false;
                tv_play.setText(getString(R.string.translator_play_voice_intro));
                tv_play.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.translator_icon_play), null, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void httpResponse(Response response) {
        if (response.match("/user/edituserinfo")) {

        }
    }

    /**
     * Switches the button to the stop look, starts the recorder, then starts the one-second timer
     * that counts toward the 120-second limit.
     */
    public void startRecording() {
        tv_play.setText(getString(R.string.translator_stop_voice_intro));
        tv_play.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.red_bg), null, null);
        tv_play.setCompoundDrawablePadding(ViewUtil.dip2px(this, 5));
        record();
        isrecording = true;
        startCalculateTime();
    }

    /**
     * The recorder is stopped and released only once record has set the output file; clearing the
     * timer afterwards also sets callingTime back to zero.
     */
    public void stopRecording() {

        if (myRecAudioFile != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        isrecording = false;
        isrecorded = true;
        tv_play.setText(getString(R.string.translator_play_voice_intro));
        tv_play.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.translator_icon_play), null, null);
        tv_play.setCompoundDrawablePadding(ViewUtil.dip2px(this, 5));
        clearCalculateTime();
    }

    /**
     * Records the microphone into a 3GPP file at strTempFile inside the app's disk directory. The
     * MediaRecorder setters follow the order its state machine requires (source, format, encoder,
     * output file) before prepare and start. A failure in prepare or start is only printed, and
     * the recorder is left unstarted.
     */
    private void record() {
        myRecAudioDir = FileUtils.getDiskFileDir(this);
        mediaRecorder = new MediaRecorder();
        myRecAudioFile = new File(myRecAudioDir, strTempFile);

        if (!myRecAudioFile.exists()) {
            try {
                myRecAudioFile.delete();
                myRecAudioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays a local file through the shared player field. prepareAsync runs only when this call
     * created the player, and the progress loop is posted again.
     */
    private void openFile(File f) {
        boolean createState = false;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            createState = true;
        }
        try {
            mPlayer.setDataSource(f.getAbsolutePath());
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isFinish = true;
                isplay = false;
                pb_message.setProgress(0);
            }
        });
        mPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                tv_message.setText(DateUtils.generateTime(mPlayer
                        .getDuration()));
                pb_message.setProgress(0);
            }
        });
        if (createState) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (update == null) {
            update = new UpDateProgressBar();

        }
        if (mHandler != null) {
            mHandler.post(update);
        }
    }

    /**
     * Cancels any earlier timer, resets the count and schedules a task whose first tick comes
     * after 1000 ms and then every 1000 ms. Each tick hops to timemHandler because a TimerTask
     * runs on the Timer's own thread.
     */
    public void startCalculateTime() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        callingTime = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(run);
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timemHandler.post(run);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Stops the timer and drops any tick that was posted but has not run yet, then sets the count
     * to zero.
     */
    public void clearCalculateTime() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        callingTime = 0;
        if (timemHandler != null) {
            timemHandler.removeCallbacks(run);
        }
    }

    /**
     * One recording tick adds a second, shows it and maps it onto the bar over a fixed 120-second
     * span: at 30 s with a bar max of 100, 30 * 100 / 120 gives 25. Recording stops once the count
     * passes 120, on the tick after the bar is full.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            callingTime += 1;
            time = DateUtils.getTime(callingTime);
            tv_message.setText(time);
            long mMax = 120;
            int sMax = pb_message.getMax();
            if (mMax != 0)
                pb_message.setProgress((int) (callingTime * sMax / mMax));
            if (callingTime > 120) {
                stopRecording();
            }

        }

    };

}
