package com.gartevik.ve.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.gartevik.ve.service.tool.Log;
import com.gartevik.ve.service.tool.SameThreadException;

/**
 * Process-wide singleton tied to the first SIPService passed in. It backs up the device audio
 * state before a call takes over audio and restores it afterwards. The backup lives in the "audio"
 * preferences with the isSavedAudioState flag, so it outlives the process.
 */
public class MediaManager {

	private static final String TAG = "MediaManager";
	private static final String ACTION_SIP_MEDIA_CHANGED = "com.gartevik.service.MEDIA_CHANGED";

	
	
	private static final String ACTION_AUDIO_VOLUME_UPDATE = "org.openintents.audio.action_volume_update";
	private static final String EXTRA_STREAM_TYPE = "org.openintents.audio.extra_stream_type";
	private static final String EXTRA_VOLUME_INDEX = "org.openintents.audio.extra_volume_index";
	private static final String EXTRA_RINGER_MODE = "org.openintents.audio.extra_ringer_mode";
	/**
	 * Sentinel meaning "not known" in the volume-update broadcast extras.
	 */
	private static final int EXTRA_VALUE_UNKNOWN = -9999;
	private static final String PERMISSION_USE_SIP = "android.permission.USE_SIP";

	private SIPService service;
	private Ringer ringer;
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private Uri ringtoneUri;

	// Audio stack // settings wrapper
	private boolean isSetAudioMode = false;
	private boolean userWantSpeaker = false;
	private boolean userWantMicrophoneMute = false;
	// Audio intent to broadcast on mode changed
	private Intent mediaStateChangedIntent;

	private static final String SND_STREAM_LEVEL = "snd_stream_level";
	public static final String SIP_AUDIO_MODE = "sip_audio_mode";
	public static final String RESTART_AUDIO_ON_ROUTING_CHANGES = "restart_aud_on_routing_change";
	public static final String AUTO_CONNECT_SPEAKER = "auto_connect_speaker";
	private static int modeSipInCall = 0;

	private static MediaManager m_instance = null;

	private MediaManager(SIPService aService) {
		service = aService;
		ringer = new Ringer(service);
		ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(service,
				RingtoneManager.TYPE_RINGTONE);

		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		prefs = service.getSharedPreferences("audio", Context.MODE_PRIVATE);

		mediaStateChangedIntent = new Intent(ACTION_SIP_MEDIA_CHANGED);
		// A backup left behind when the process died mid-call is still flagged in preferences.
		// Restoring here puts the device back before anything else changes audio.
		restoreAudioState();

		startService();
	}

	/**
	 * Later calls ignore aService and return the first instance until stopService clears it.
	 */
	public static synchronized MediaManager getInstance(SIPService aService) {
		if (m_instance == null)
			m_instance = new MediaManager(aService);
		return m_instance;
	}

	public void startService() {
		String mode = service.getSharedPreferences().getString(SIP_AUDIO_MODE, null);
		try {
			// parseInt throws NumberFormatException on a missing (null) or non-numeric preference,
			// so either case falls back to MODE_NORMAL.
			modeSipInCall = Integer.parseInt(mode);
		} catch (NumberFormatException e) {
			Log.i(TAG, "In call mode " + mode + " not well formated");
			modeSipInCall = AudioManager.MODE_NORMAL;
		}

		userWantSpeaker = service.getSharedPreferences().getBoolean(AUTO_CONNECT_SPEAKER, false);
		userWantMicrophoneMute = false;
		
	}

	public void stopService() {
		if (m_instance != null)
			m_instance = null;
		Log.i(TAG, "Remove media manager....");
	}


	public void setAudioInCall() {
		actualSetAudioInCall();
	}

	public void unsetAudioInCall() {
		actualUnsetAudioInCall();
	}

	/**
	 * Set the audio mode to "In Call" mode. If already in this state, nothing
	 * is done.
	 */
	private synchronized void actualSetAudioInCall() {
		if (!isSetAudioMode) {

			stopRing();
			// Backup states we gonna modify
			saveAudioState();
			// Each call starts unmuted whatever the microphone was left at.
			audioManager.setMicrophoneMute(false);
			// Set mode
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// Connect to speaker accordingly
			audioManager.setSpeakerphoneOn(userWantSpeaker ? true : false);
			// Speaker could not be turned on, fall back to normal mode
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}

			// Restore volume
			int inCallStream = getInCallStream();
			Log.i(TAG,
					"Initial volume level : "
							+ (service.getSharedPreferences().getFloat(SND_STREAM_LEVEL, 8) / 10.0f));
			// SND_STREAM_LEVEL is kept on a 0–10 scale. For example, level 7 on a stream with max
			// 5 gives (int)(5 × 0.7) = 3. A missing level reads as 8, the same 80% that
			// restoreAudioState falls back to.
			setStreamVolume(
					inCallStream,
					(int) (audioManager.getStreamMaxVolume(inCallStream) * (service
							.getSharedPreferences().getFloat(SND_STREAM_LEVEL, 8) / 10.0f)), 0);

			// Set last, so a repeated call is a no-op and unset knows there is something to undo.
			isSetAudioMode = true;
		}
	}

	/**
	 * Unset audio in call mode and restore precedent mode.
	 */
	private synchronized void actualUnsetAudioInCall() {
		// Have we done something to backup & do we have to restore things
		if (prefs.getBoolean("isSavedAudioState", false) && isSetAudioMode) {
			Log.i(TAG, "Unset Audio In call");

			audioManager.setMicrophoneMute(false);

			restoreAudioState();

			isSetAudioMode = false;
		}
	}

	/**
	 * Save the audio state before changing it
	 */
	private synchronized void saveAudioState() {
		// Only the first backup is kept. Saving again before a restore would overwrite the real
		// pre-call state with the call's own settings.
		if (!prefs.getBoolean("isSavedAudioState", false)) {
			Editor ed = prefs.edit();

			int inCallStream = getInCallStream();
			ed.putInt("savedVolume", audioManager.getStreamVolume(inCallStream));
			ed.putInt("savedMode", audioManager.getMode());
			ed.putBoolean("savedSpeakerPhone", audioManager.isSpeakerphoneOn());
			ed.putBoolean("isSavedAudioState", true);
			// commit writes synchronously, so the flag is stored before the mode is changed.
			ed.commit();
		}
	}

	/**
	 * Restore the audio state after changing it
	 */
	private final synchronized void restoreAudioState() {
		// Restore audio state
		if (prefs.getBoolean("isSavedAudioState", false)) {
			// Restore volume
			int inCallStream = getInCallStream();
			// The 80% default applies only when savedVolume is absent. For example, a max of 7
			// gives (int)5.6 = 5.
			setStreamVolume(
					inCallStream,
					prefs.getInt("savedVolume",
							(int) (audioManager.getStreamMaxVolume(inCallStream) * 0.8)), 0);
			audioManager.setMode(prefs.getInt("savedMode", AudioManager.MODE_NORMAL));
			audioManager.setSpeakerphoneOn(prefs.getBoolean("savedSpeakerPhone", false));

			Editor ed = prefs.edit();
			// Clearing the flag lets the next call's saveAudioState take a fresh backup.
			ed.putBoolean("isSavedAudioState", false);
			ed.commit();
		}
	}

	// Ringer helpers

	/**
	 * Start the ring tone, saving the audio state first
	 */
	public synchronized void startRing(String remoteContact) {
		// Saving before ringing means the later restore returns to the state from before the ring,
		// not the ringing state.
		saveAudioState();
		if (!ringer.isRinging()) {
			// With no default ringtone on the device the address is null, and the ringer only
			// vibrates.
			ringer.ring(ringtoneUri != null ? ringtoneUri.toString() : null);
		} else {
			Log.i(TAG, "Already ringing ....");
		}
	}

	/**
	 * Stop the ringer if ringing
	 */
	public synchronized void stopRing() {
		if (ringer.isRinging()) {
			ringer.stopRing();
		}
	}

	// UI trigger of toggling sound
	public void toggleSpeaker() throws SameThreadException {
		setSpeakerphoneOn(!userWantSpeaker);
	}

	/**
	 * Unchanged values do nothing. Every real change ends in a MEDIA_CHANGED broadcast.
	 */
	public void setSpeakerphoneOn(boolean on) throws SameThreadException {
		if (on != userWantSpeaker) {

			// While ringing only the wish is kept, for setAudioInCall; during a call the route
			// switches now.
			if (service != null && ringer.isRinging()) {
				userWantSpeaker = on;

			} else {
				userWantSpeaker = on;
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(on);
				if (!userWantSpeaker) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			}

			broadcastMediaChanged();
		}
	}

	public void resetSettings() {
		userWantMicrophoneMute = false;
		userWantSpeaker = service.getSharedPreferences().getBoolean(AUTO_CONNECT_SPEAKER, false);
	}

	public void toggleMute() throws SameThreadException {
		setMicrophoneMute(!userWantMicrophoneMute);
	}

	/**
	 * Unchanged values do nothing, so no broadcast is sent for a repeated request.
	 */
	public void setMicrophoneMute(boolean on) {
		if (on != userWantMicrophoneMute) {
			userWantMicrophoneMute = on;
			audioManager.setMicrophoneMute(userWantMicrophoneMute);
			broadcastMediaChanged();
		}
	}

	/**
	 * Helper to send intent to be aware that the media state changed.
	 */
	public void broadcastMediaChanged() {
		// Only receivers holding USE_SIP get this intent.
		service.sendBroadcast(mediaStateChangedIntent, PERMISSION_USE_SIP);
	}

	/**
	 * Sent before every volume change. Fields that are not known carry EXTRA_VALUE_UNKNOWN.
	 */
	private void broadcastVolumeWillBeUpdated(int streamType, int index) {
		Intent intent = new Intent(ACTION_AUDIO_VOLUME_UPDATE);
		intent.putExtra(EXTRA_STREAM_TYPE, streamType);
		intent.putExtra(EXTRA_VOLUME_INDEX, index);
		intent.putExtra(EXTRA_RINGER_MODE, EXTRA_VALUE_UNKNOWN);
		// A null permission lets any receiver get the volume notice.
		service.sendBroadcast(intent, null);
	}

	public void setStreamVolume(int streamType, int index, int flags) {
		broadcastVolumeWillBeUpdated(streamType, index);
		audioManager.setStreamVolume(streamType, index, flags);
	}

	public void adjustStreamVolume(int streamType, int direction, int flags) {
		// The index is unknown here because the resulting level depends on the direction and the
		// current volume.
		broadcastVolumeWillBeUpdated(streamType, EXTRA_VALUE_UNKNOWN);
		audioManager.adjustStreamVolume(streamType, direction, flags);

		// Update ringer mode when the ring volume changes
		if (streamType == AudioManager.STREAM_RING) {
			// The ringer's mode follows the ring volume, so it is refreshed after each change to
			// that stream.
			ringer.updateRingerMode();
		}

		// Save new volume on side
		int inCallStream = getInCallStream();
		if (streamType == inCallStream) {
			int maxLevel = audioManager.getStreamMaxVolume(inCallStream);
			// Uses the same 0–10 scale that setAudioInCall reads. For example, volume 3 of max 5
			// stores 6.0.
			float modifiedLevel = ((float) audioManager.getStreamVolume(inCallStream)) / maxLevel
					* 10.0f;
			service.getSharedPreferences().edit().putFloat(SND_STREAM_LEVEL, modifiedLevel)
					.commit();
		}
	}

	// Accessors about settings of media
	public boolean doesUserWantMicrophoneMute() {
		return userWantMicrophoneMute;
	}

	public boolean doesUserWantSpeakerphoneOn() {
		return userWantSpeaker;
	}

	private int getAudioTargetMode() {
		int targetMode = modeSipInCall;
		Log.i(TAG, "User want speaker now..." + userWantSpeaker);
		if (Compatibility.shouldUseModeApi()) {
			if (!Compatibility.needToneWorkaround()) {
				targetMode = (userWantSpeaker) ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL;
			} else {
				targetMode = (userWantSpeaker) ? AudioManager.MODE_IN_CALL : AudioManager.MODE_NORMAL;
			}
		}
		Log.i(TAG, "Target mode... : " + targetMode);
		return targetMode;
	}

	public final static int TONE_NONE = 0;
	public final static int TONE_CALL_WAITING = 1;
	public final static int TONE_BUSY = 2;
	public final static int TONE_CONGESTION = 3;
	public final static int TONE_BATTERY_LOW = 4;
	public final static int TONE_CALL_ENDED = 5;

	/*
	 * InCallTonePlayer: plays a single in-call tone on its own thread, creating
	 * and releasing a ToneGenerator each time.
	 */
	private class InCallTonePlayer extends Thread {
		private int mToneId;

		// Tone volumes relative to other sounds in the stream
		private static final int TONE_RELATIVE_VOLUME_HIPRI = 80;
		private static final int TONE_RELATIVE_VOLUME_LOPRI = 50;

		InCallTonePlayer(int toneId) {
			mToneId = toneId;
		}

		@Override
		public void run() {
			Log.i(TAG, "InCallTonePlayer.run(toneId = " + mToneId + ")...");
			int toneType = 0; // passed to ToneGenerator.startTone()
			int toneVolume; // passed to the ToneGenerator constructor
			int toneLengthMillis;

			switch (mToneId) {
			case TONE_CALL_WAITING:
				toneType = ToneGenerator.TONE_SUP_CALL_WAITING;
				toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
				toneLengthMillis = 5000;
				break;
			case TONE_BUSY:
				toneType = ToneGenerator.TONE_SUP_BUSY;
				toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
				toneLengthMillis = 4000;
				break;
			case TONE_CONGESTION:
				toneType = ToneGenerator.TONE_SUP_CONGESTION;
				toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
				toneLengthMillis = 4000;
				break;
			case TONE_BATTERY_LOW:
				toneType = ToneGenerator.TONE_PROP_ACK;
				toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
				toneLengthMillis = 1000;
				break;
			case TONE_CALL_ENDED:
				toneType = ToneGenerator.TONE_PROP_PROMPT;
				toneVolume = TONE_RELATIVE_VOLUME_LOPRI;
				toneLengthMillis = 2000;
				break;
			// Unknown ids, TONE_NONE included, throw on the tone thread, not in the caller.
			default:
				throw new IllegalArgumentException("Bad toneId: " + mToneId);
			}

			ToneGenerator toneGenerator = null;
			try {
				// If the generator cannot be created, the exception is logged and the tone is
				// skipped.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, toneVolume);
			} catch (RuntimeException e) {
				Log.i(TAG, "InCallTonePlayer: Exception caught while creating ToneGenerator: " + e);
				toneGenerator = null;
			}
			if (toneGenerator != null) {
				toneGenerator.startTone(toneType);
				// The sleep blocks only this worker thread for the tone's length. The generator is
				// created and released on every play.
				SystemClock.sleep(toneLengthMillis);
				toneGenerator.stopTone();
				Log.i(TAG, "- InCallTonePlayer: done playing.");
				toneGenerator.release();
			}

		}
	}

	public void playInCallTone(int toneId) {
		// Each call starts a new thread, so tones requested close together can overlap.
		new InCallTonePlayer(toneId).start();
	}
	
	/**
	 * For the one device matched here, in-call audio uses the music stream. Volume save, restore
	 * and level tracking all follow this choice.
	 */
	public static int getInCallStream(){
		if(Build.BRAND.equalsIgnoreCase("archos")
			&&Build.DEVICE.equalsIgnoreCase("g7a")){
			return AudioManager.STREAM_MUSIC;
		}
		return AudioManager.STREAM_VOICE_CALL;
	}
}
