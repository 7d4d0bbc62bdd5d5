/*
 * Manages in-call audio routing and local tones: one bundled ringtone resource that is made to
 * loop by reaching into the Ringtone's internal MediaPlayer through reflection, two ToneGenerators
 * on the voice-call stream, plus speaker, mute and routing state. Most routing methods first put
 * the AudioManager into communication mode (in-call mode before Honeycomb), then set the
 * speakerphone, and several then return to normal mode. isSpeakerOn and isMuteOn cache the last
 * requested values, and their setters return early when a request matches the cache. currentMode
 * records which of speaker, headset or earpiece was chosen last, and the volume helpers act on the
 * music stream.
 */
package com.gartevik.ve.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;

import com.gartevik.ve.service.tool.Log;
import com.gartevik.ve.service.tool.SameThreadException;
import com.gartevik.vecommon.R;

import java.lang.reflect.Field;

public class RingtoneHandler {
	static private String TAG = "RingtoneHandler";
	/**
	 * These values are what currentMode holds and what getCurrentMode returns.
	 */
	public static final int MODE_SPEAKER = 0;
	public static final int MODE_HEADSET = 1;
	public static final int MODE_EARPIECE = 2;

	private AudioManager audioManager;
	private Context context;
	private ToneGenerator mToneGenerator, callendTone;
	private Ringtone ringtone;
	
	/**
	 * These caches are compared against requests rather than against the AudioManager, so a change
	 * made elsewhere can make a setter skip work it should repeat.
	 */
	private boolean isSpeakerOn = false;
	private boolean isMuteOn = false;
	private int currVolume;
	private int currentMode = 0;
	private boolean samsung;

	public RingtoneHandler(Context aContext) {
		context = aContext;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Enters communication mode, turns the speaker off, then returns to normal mode, so the
		// handler starts with the speakerphone off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode((AudioManager.MODE_IN_CALL));
		}

		isSpeakerOn = false;
		audioManager.setSpeakerphoneOn(isSpeakerOn);
		audioManager.setMode(AudioManager.MODE_NORMAL);

		// Both generators play on the voice-call stream at volume 80 on ToneGenerator's 0 to 100
		// scale.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
		callendTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);

		// Points at the app's own raw sound resource, addressed by package name and resource id.
		Uri ringtoneUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone_sound);
		if (ringtoneUri != null) {
			ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
			setRingtoneRepeat(ringtone);
		}
		
		samsung = Build.MODEL.contains("SAMSUNG") || Build.MODEL.contains("SPH-")
				|| Build.MODEL.contains("SGH-") || Build.MODEL.contains("GT-");
	}

	/**
	 * Reads the private mLocalPlayer field from the Ringtone class; where that field is missing or
	 * cannot be read, the exception is printed and the ringtone keeps its default non-looping
	 * playback.
	 */
	private void setRingtoneRepeat(Ringtone ringtone) {
		Class<?> ringtoneClass = Ringtone.class;
		try {
			// Reach the ringtone's internal player to make it loop
			Field localPlayerField = ringtoneClass.getDeclaredField("mLocalPlayer");
			localPlayerField.setAccessible(true);
			MediaPlayer target = (MediaPlayer) localPlayerField.get(ringtone);
			// With no local player present, looping is left unset.
			if (target != null)
				target.setLooping(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public int getCurrentMode() {
		return currentMode;
	}
	
	public void playRingtone() {
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		if(ringtone != null)
			ringtone.play();
	}
	
	/**
	 * Plays the same bundled ringtone as playRingtone, with the same audio mode switch.
	 */
	public void playRingback() {
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		if(ringtone != null)
			ringtone.play();
	}
	
	public void calledTone() {
		if (callendTone != null) {
			// calledTone uses only callendTone, which stopAllRingtone stops and stopRingtone does
			// not.
			callendTone.startTone(ToneGenerator.TONE_PROP_PROMPT);
		}
	}
	
	public void stopRingtone() {
		if(ringtone != null)
			ringtone.stop();
		
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}

	public void stopAllRingtone() {
		if(ringtone != null)
			ringtone.stop();
		
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
		
		if (callendTone != null) {
			callendTone.stopTone();
		}
	}
	
	public void adjustStreamVolume(int streamType, int direction, int flags) {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(streamType, direction, flags);
		}
	}
	
	public static int getInCallStream() {
		// Archos G7A uses the music stream
		if (Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a")) {
			return AudioManager.STREAM_MUSIC;
		} else {
			return AudioManager.STREAM_VOICE_CALL;
		}
	}

	/**
	 * Repeats the constructor's routing reset: communication mode, speaker off, then normal mode;
	 * the isSpeakerOn cache is not changed.
	 */
	public void resetMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode((AudioManager.MODE_IN_CALL));
		}

		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	public boolean toggleSpeaker() {
		setSpeakerphoneOn(!isSpeakerOn);
		// Returns the speaker state as reported by AudioManager, not the cached request.
		return audioManager.isSpeakerphoneOn();
	}
	
	public void setSpeakerphoneOn(boolean state) {
		if (state == isSpeakerOn)
			return;

		isSpeakerOn = state;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode((AudioManager.MODE_IN_CALL));
		}

		audioManager.setSpeakerphoneOn(isSpeakerOn);
		// Turning the speaker on leaves the device in communication mode; turning it off goes back
		// to normal mode.
		if (!isSpeakerOn) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	/**
	 * Re-applies the cached speaker state with no early return, for cases where the system route
	 * drifted from the cache.
	 */
	public void resetSpeakerphoneOn() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode((AudioManager.MODE_IN_CALL));
		}

		audioManager.setSpeakerphoneOn(isSpeakerOn);
		if(!isSpeakerOn) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	public boolean toggleMute() throws SameThreadException {
		setMicrophoneMute(!isMuteOn);
		// Like toggleSpeaker, returns the mute state as reported by AudioManager.
		return audioManager.isMicrophoneMute();
	}

	public void setMicrophoneMute(boolean on) {
		if (on == isMuteOn)
			return;

		isMuteOn = on;
		Log.i("Varden",  ""+ audioManager.getMode());
		audioManager.setMicrophoneMute(isMuteOn);
	}

	/**
	 * Chooses routing steps by API level and device brand, raises the voice-call volume to its
	 * maximum whenever the loudspeaker is requested, and returns 0 on every path.
	 */
	private int setPlayoutSpeaker(boolean loudspeakerOn) {
		int apiLevel = android.os.Build.VERSION.SDK_INT;

		if (loudspeakerOn) {
			// Ensure that the audio-mixing volume is at its maximum.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0 /* flags */);
		}

		if ((3 == apiLevel) || (4 == apiLevel)) {
			// 1.5 and 1.6 devices	
			if (loudspeakerOn) {
				// route audio to back speaker
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
				// route audio to earpiece
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} else if((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) 
				&& ((5 == apiLevel) || (6 == apiLevel) || (7 == apiLevel))) {
			// Samsung 2.0, 2.0.1 and 2.1 devices
			if (loudspeakerOn) {
				// route audio to back speaker
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				// On this branch the mode is set before enabling the speaker, and when disabling
				// it the mode is changed afterwards.
				audioManager.setSpeakerphoneOn(loudspeakerOn);
			} else {
				// route audio to earpiece
				audioManager.setSpeakerphoneOn(loudspeakerOn);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} else {
			// other devices
			audioManager.setSpeakerphoneOn(loudspeakerOn);
		}

		return 0;
	}

	private int setPlayoutVolume(int volume) {
		// -1 signals that no AudioManager is available; 0 means the volume was set.
		int retVal = -1;

		if (null != audioManager) {
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,volume, 0 /* flags */);
			retVal = 0;
		}

		return retVal;
	}

	private int getPlayoutVolume() {
		// Returns -1 when there is no AudioManager, otherwise the current voice-call stream level.
		int level = -1;

		if (null != audioManager) {
			level = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}

		return level;
	}

	/**
	 * Acts only for one brand at API level 8 and does nothing elsewhere; it reads the mode back to
	 * log a failure when the device refused the change.
	 */
	private void setAudioMode(boolean startCall) {
		int apiLevel = android.os.Build.VERSION.SDK_INT;

		if ((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) 
				&& ((8 == apiLevel))) {
			// Samsung 2.2 devices
			int mode = startCall ? 4 : AudioManager.MODE_NORMAL;
			audioManager.setMode(mode);
			if (audioManager.getMode() != mode) {
				Log.e(TAG,"Could not set audio mode for Samsung device");
			}
		}
	}

	

	/**
	 * Unlike changeToSpeakerMode, this leaves the device in communication or in-call mode, and it
	 * also raises the music stream to its maximum.
	 */
	public void changeToEarpieceMode() {
		Log.i("Varden", "SIPService changeToEarpieceMode");
		currentMode = MODE_EARPIECE;

		isSpeakerOn = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode((AudioManager.MODE_IN_CALL));
		}
		audioManager.setSpeakerphoneOn(isSpeakerOn);

		// Both branches do the same thing: the music stream is set to its maximum volume with no
		// UI flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0 /* flags */);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0 /* flags */);
		}
	}

	/**
	 * Only turns the speaker off and records headset mode; the audio mode is left as it is.
	 */
	public void changeToHeadsetMode() {
		Log.i("Varden","SIPService changeToHeadsetMode");

		currentMode = MODE_HEADSET;
		isSpeakerOn = false;
		audioManager.setSpeakerphoneOn(isSpeakerOn);
	}

	/**
	 * Ends in normal mode with the speakerphone on, and records speaker mode.
	 */
	public void changeToSpeakerMode() {
		Log.i("Varden", "SIPService changeToSpeakerMode");

		currentMode = MODE_SPEAKER;
		isSpeakerOn = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode((AudioManager.MODE_IN_CALL));
		}
		audioManager.setSpeakerphoneOn(isSpeakerOn);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	

	/**
	 * Picks headset routing when a wired headset is reported and speaker routing otherwise; it
	 * never chooses the earpiece.
	 */
	public void resetPlayMode() {
		Log.i("Varden", "SIPService resetPlayMode");
		if (audioManager.isWiredHeadsetOn()) {
			changeToHeadsetMode();
		} else {
			changeToSpeakerMode();
		}
	}

	public void raiseVolume() {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		
		// Raises the music stream by one step only while it is below its maximum, showing the
		// system volume UI.
		if (currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
	}

	public void lowerVolume() {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		
		// Lowers the music stream by one step only while it is above 0, so it never goes below
		// mute.
		if (currentVolume > 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
		}
	}
	
}
