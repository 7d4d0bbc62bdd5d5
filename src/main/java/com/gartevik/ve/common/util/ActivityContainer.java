package com.gartevik.ve.common.util;

import android.app.Activity;

import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The live screens of the app: the base activities add themselves in onCreate and pop themselves
 * in onDestroy, so login, logout and mode switches can close whole groups of screens at once.
 */
public class ActivityContainer {

	private static ActivityContainer instance;

	private final List<Activity> activities = new LinkedList<Activity>();

	private ActivityContainer() {
	}

	public static synchronized ActivityContainer getInstance() {
		if (instance == null) {
			instance = new ActivityContainer();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every screen.
	 */
	public void clearActivity() {
		finishAllExcept(null);
	}

	/**
	 * Finishes every screen but the user main screen.
	 */
	public void clearActivityExceptMain() {
		finishAllExcept(UserMainActivity.class);
	}

	/**
	 * Finishes every screen but the translator main screen.
	 */
	public void clearActivityExceptTranslatorMain() {
		finishAllExcept(TranslatorMainActivity.class);
	}

	/**
	 * Works on a copy, because a finishing activity pops itself from the list.
	 */
	private void finishAllExcept(Class<? extends Activity> keep) {
		List<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activities);
		}
		for (Activity activity : copy) {
			if (keep != null && keep.isInstance(activity)) {
				continue;
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
