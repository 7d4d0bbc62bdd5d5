/*
 * Rings for an incoming call with a ringtone, a repeating vibration, or both, following the system
 * ringer mode, the ringer vibrate setting and the ring stream volume. The ringtone is driven on a
 * dedicated HandlerThread by RingWorkerHandler, which re-posts a message every 100 ms to restart
 * the sound whenever it has finished, until a stop flag is seen. Vibration runs on its own
 * VibratorThread, pulsing until it is interrupted. ring, stopRing and updateRingerMode synchronize
 * on the Ringer instance, and only ring hands a ringtone to the worker, so updateRingerMode can
 * start sound only after ring has set one.
 */
package com.gartevik.ve.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.gartevik.ve.service.tool.Log;

public class Ringer {
    private static final String THIS_FILE = "Ringer";

    Context context;
    Vibrator vibrator;
    /**
     * Non-null while a vibration loop has been started; ring and updateRingerMode check it so they
     * never start a second vibrator thread, and stopVibrator sets it back to null.
     */
    VibratorThread vibratorThread;

    HandlerThread ringerThread;
    Uri customRingtoneUri;

    /**
     * Because vibrate() returns at once, each VibratorThread cycle sleeps VIBRATE_LENGTH +
     * PAUSE_LENGTH = 2000 ms, giving 1000 ms of vibration followed by 1000 ms of stillness.
     */
    private static final int PAUSE_LENGTH = 1000;
    private static final int VIBRATE_LENGTH = 1000;

    private RingWorkerHandler ringerWorker;

    public Ringer(Context aContext) {
        context = aContext;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        
        // The thread must be started before getLooper(), which waits until the thread's looper
        // exists; all ringtone playback then happens on this thread.
        ringerThread = new HandlerThread("RingerThread");
        ringerThread.start();
        ringerWorker = new RingWorkerHandler(ringerThread.getLooper());
    }
    
    /*
     * Starts the ringtone and/or vibrator according to the ringer mode,
     * the vibrate setting and the ring stream volume.
     */
    public void ring(String defaultRingtone) {

    	Log.i("Varden", "==> ring() called...");
    	synchronized (this) {
	        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	
	        // A null defaultRingtone yields a null ringtone, and setRingtone still runs: it stops
	        // any previous ringtone and clears the stop flag, so each ring replaces the prior one.
	        Ringtone ringtone = getRingtone(defaultRingtone);
	        
	        ringerWorker.setRingtone(ringtone);
	
	        int ringerMode = audioManager.getRingerMode();
	        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
	        	Log.i("Varden", "skipping ring and vibrate because profile is Silent");
	        } else {
	            int vibrateOnSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	            
	            Log.i("Varden", "v=" + vibrateOnSetting + " rm=" + ringerMode);
	            
	            // Vibration starts when either the ringer vibrate setting is on or the phone is in
	            // vibrate mode, and only if no vibrator thread is already running.
	            if (vibratorThread == null
	                    && (vibrateOnSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
	                vibratorThread = new VibratorThread();
	                Log.i("Varden", "Starting vibrator...");
	                vibratorThread.start();
	            }
	
	            // Start the ringer.
	            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
	
	                // Reached only outside vibrate mode with a non-zero ring volume; for example,
	                // normal mode with the ring volume at 0 takes the else branch, so only the
	                // vibrator (if enabled) runs.
	                if (ringtone == null) {
	                	Log.i("Varden", "No ringtone available - do not ring");
	                } else {
	                    ringerWorker.startRinging(audioManager);
	                }
	            } else {
	                Log.i("Varden", "skipping ring because profile is Vibrate OR because volume is zero");
	            }
	        }
    	}
    }

    public boolean isRinging() {
        // Reports true as soon as askStop has run, even though the sound itself stops only on the
        // worker's next tick, up to 100 ms later.
        return !ringerWorker.isStopped() || vibratorThread != null;
    }

    public void stopRing() {
        synchronized (this) {
        	Log.i("Varden", "==> stopRing() called...");
        	
        	stopVibrator();
            stopRinger();
        }
    }

    private void stopRinger() {
        // Only raises a flag; the worker stops and releases the ringtone when it handles its next
        // PROGRESS_RING message.
        ringerWorker.askStop();
    }

    private void stopVibrator() {
        if (vibratorThread != null) {
            vibratorThread.interrupt();
            try {
                // Waits at most 250 ms for the loop to see the interrupt; the reference is cleared
                // either way, so a later ring may start a new thread.
                vibratorThread.join(250);
            } catch (InterruptedException e) {
                // We were interrupted while waiting for the thread to join.
                // There's nothing for us to do in the error case; we'll
                // just go ahead and set the thread variable to null
                // so that it can be freed.
            }
            vibratorThread = null;
        }
    }
    
    /**
     * Re-applies the current system settings to a ring in progress: silent mode stops everything,
     * and otherwise the vibrator is started if now required while the ringtone is started or
     * stopped by mode and ring volume.
     */
    public void updateRingerMode() {
    	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	synchronized (this) {
    		int ringerMode = audioManager.getRingerMode();
    		if(ringerMode == AudioManager.RINGER_MODE_SILENT) {
    			stopRing();
    		} else {
    			int vibrateOnSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	            
	            
    			if (vibratorThread == null
    					&& (vibrateOnSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
	                vibratorThread = new VibratorThread();
	                vibratorThread.start();
	            }
	
	            // Start the ringer.
	            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
	                // Plays nothing unless ring earlier gave the worker a non-null ringtone.
	                ringerWorker.startRinging(audioManager);
	            } else {
	                stopRinger();
	            }
    		}
    	}
    }

    private class VibratorThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    vibrator.vibrate(VIBRATE_LENGTH);
                    Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
                }
            } catch (InterruptedException e) {
            	Log.i("Varden", "Vibrator thread interrupt");
            } finally {
                // Cancelling in finally makes sure the motor is off even when the interrupt
                // arrives in the middle of a pulse.
                vibrator.cancel();
            }

            Log.i("Varden", "Vibrator thread exiting");
        }
    }
    
    /**
     * Turns the stored ringtone string into a Ringtone through RingtoneManager; a null string
     * gives null, which ring treats as nothing to play.
     */
    private Ringtone getRingtone(String defaultRingtone) {
        if (defaultRingtone == null) {
            return null;
        }
        Uri ringtone = Uri.parse(defaultRingtone);
        
        Log.i("Varden", "getRingtone Uri getPath:"+ringtone.getPath()+" Uri toString "+ringtone.toString());
        return RingtoneManager.getRingtone(context, ringtone);
    }
    
    /**
     * Lives on ringerThread and owns the current ringtone and the stop flag; its methods are
     * synchronized because the caller's thread and the handler thread both touch these fields.
     */
    private class RingWorkerHandler extends Handler {
        public static final int PROGRESS_RING = 0;
        private Boolean askedStopped = false;
        private Ringtone ringtone = null;
        public RingWorkerHandler(Looper looper) {
            super(looper);
        }
        
        public void startRinging(AudioManager audioManager) {
            if (ringtone != null) {
            	Log.i("Varden", "Starting ring with " + ringtone.getTitle(context));
            	
            	// arg1 carries the dispatch code that handleMessage switches on.
            	Message msg = ringerWorker.obtainMessage(PROGRESS_RING);
            	msg.arg1 = PROGRESS_RING;
            	
            	Log.i("Varden", "Starting ringer...");
                
                // The audio mode is switched to ringtone before the first tick is posted.
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                
                ringerWorker.sendMessage(msg);
            }
        }
        
        public synchronized void setRingtone(Ringtone ringtone) {
            if(this.ringtone != null) this.ringtone.stop();
            this.ringtone = ringtone;
            askedStopped = false;
        }
        
        public synchronized void askStop() {
            askedStopped = true;
        }

        public synchronized boolean isStopped() {
            // A worker with no ringtone counts as stopped, which is also the state after a stop
            // request has been handled.
            return askedStopped || ringtone == null;
        }
        
        @Override
        public synchronized void handleMessage(Message msg) {
        	// A null ringtone ends the message chain, since no further message is posted.
        	if(ringtone == null) return;
            switch (msg.arg1) {
                case PROGRESS_RING: {
                    // Detect stop condition and do not schedule anymore task
                    synchronized(this) {
                        if (askedStopped) {
                            // The ringtone is released after stopping, so any message still queued
                            // hits the null check; the flag stays true until the next setRingtone.
                            ringtone.stop();
                            ringtone = null;
                            return;
                        }
                    }
                    
                    // Restarting only when playback has ended keeps the sound going continuously
                    // without cutting off a ringtone that is still playing.
                    if(!ringtone.isPlaying()) {
                        ringtone.play();
                    }
                    // Schedule ring to stay on
                    Message msgBis = ringerWorker.obtainMessage(PROGRESS_RING);
                    msg.arg1 = PROGRESS_RING;
                    // The 100 ms delay sets both how quickly a finished ringtone restarts and the
                    // longest delay before a stop request takes effect.
                    ringerWorker.sendMessageDelayed(msgBis, 100);
                    
                }
            }
        }
    }
}
