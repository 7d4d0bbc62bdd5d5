/*
 * Records audio into an MP3 file in the app's record directory through MP3Recorder. The
 * constructor fixes the output path and creates one recorder; start and stop then drive that
 * single recorder, and getAmplitude reads its current volume.
 */
package com.gartevik.ve.module.chat.util;

import android.content.Context;
import android.os.Environment;

import com.czt.mp3recorder.MP3Recorder;
import com.gartevik.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音 Utils.
 * 
 */
public class AudioRecorder {

    /**
     * 音频扩展名.
     */
    public static final String AUDIORECORDER_EXTENSION = ".mp3";

    /**
     * 录音保存文件夹.
     */
    public static final String AUDIORECORDER_PATH = "/GarteVik/Record/";

    private MP3Recorder recorder;

    private String mPath;

    private static int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * filePath is a file name joined under FileUtils.getRecordDir with the platform separator, not
     * a full path. If creating MP3Recorder throws IOException it is only logged and recorder stays
     * null, so later start or stop calls throw.
     */
    public AudioRecorder(Context context, String filePath) {

        mPath = initPath(context, filePath);
        if (recorder == null) {
            try {
                recorder = new MP3Recorder(mPath);
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String sanitizePath(String path) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdPath + AUDIORECORDER_PATH + path;
    }

    private String initPath(Context context, String name) {
        return FileUtils.getRecordDir(context) + File.separator + name;
    }

    /**
     * Fails with an IOException rather than a NullPointerException when construction produced no
     * recorder.
     */
    public void start() throws IOException {
        if (recorder == null) {
            throw new IOException("Recorder is not available");
        }
        recorder.start();
    }

    public void stop() throws IOException {
        if (recorder == null) {
            throw new IOException("Recorder is not available");
        }
        recorder.stop();
    }

    /**
     * Returns 0 when no recorder exists, so polling callers get silence instead of an exception.
     */
    public double getAmplitude() {
        return (recorder != null) ? (recorder.getVolume()) : 0;

    }
}
