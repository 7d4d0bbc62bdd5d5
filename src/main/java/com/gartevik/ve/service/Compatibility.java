package com.gartevik.ve.service;

import android.os.Build;

/**
 * Device quirks of in-call audio routing, as RingtoneHandler.setPlayoutSpeaker handles them:
 * Android 1.5 and 1.6 route between speaker and earpiece by the audio mode alone, and Samsung
 * devices on Android 2.0 to 2.1 do so with the two modes swapped.
 */
public class Compatibility {

	/**
	 * Whether the speaker is chosen through AudioManager.setMode rather than setSpeakerphoneOn.
	 */
	public static boolean shouldUseModeApi() {
		return Build.VERSION.SDK_INT <= 4 || needToneWorkaround();
	}

	/**
	 * Whether the speaker needs MODE_IN_CALL and the earpiece MODE_NORMAL, the reverse of the
	 * usual.
	 */
	public static boolean needToneWorkaround() {
		int apiLevel = Build.VERSION.SDK_INT;
		return "samsung".equalsIgnoreCase(Build.BRAND) && apiLevel >= 5 && apiLevel <= 7;
	}
}
