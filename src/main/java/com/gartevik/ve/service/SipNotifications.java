/*
 * Shows the service's call state as a foreground notification. initforg maps a state code to an
 * icon and ticker, wraps the app's launch intent in a PendingIntent, and then either starts
 * foreground with notification id 10 or, for idle and disconnect, stops foreground and removes it.
 * The context must be the SIPService, because initforg casts it.
 */
package com.gartevik.ve.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gartevik.vecommon.R;

public class SipNotifications {
	
	/** Notifications Id */
	public static final int NOTIF_IDLE       = 0;
	/**
	 * These values match SIPService status codes 1, 2, 5 and 6 (and 0 above); codes 3 and 4 have
	 * no notification state of their own.
	 */
	public static final int NOTIF_OUTGOING   = 1;
	public static final int NOTIF_INCOMING   = 2;
	public static final int NOTIF_CALLING    = 5;
	public static final int NOTIF_DISSCONNET = 6;
	
	/** Intent for notif events */
	public static final String IN_COMING_ACTION = "com.gartevik.ve.module.chat.activity.ChatMainActivity"; 
	
	private static boolean isInit = false;
	
	private final NotificationManager notificationManager;
	public int currentState;
	private final Context context;

	public SipNotifications(Context aContext) {
		context = aContext;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!isInit) {
			isInit = true;
		}
	}
	public int getCurrentState() {
		return currentState;
	}

	public void initforg(int newState) {
		
		Intent callEventIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		
		callEventIntent.setFlags(269746176);
		callEventIntent.putExtra("Launch", "SipNotifications");
		int icon = android.R.drawable.stat_sys_phone_call;
		String ticker = "DISSCONNET";
		// A state outside the five constants keeps the default phone icon and the DISSCONNET
		// ticker but still starts foreground, since only 0 and 6 stop it.
		currentState = newState;
		switch(currentState) {
		case NOTIF_IDLE :
		case NOTIF_DISSCONNET:
			icon = R.drawable.ic_launcher;
			ticker = "DISSCONNET";
			break;
		case NOTIF_OUTGOING:
			icon = android.R.drawable.stat_sys_phone_call;
			ticker = "OUTGOING CALL";
			break;
		case NOTIF_INCOMING:
			icon = android.R.drawable.stat_sys_phone_call;
			ticker = "CALL INCOMING";
			break;
		case NOTIF_CALLING:
			icon = android.R.drawable.stat_sys_phone_call;
			ticker = "CALLING";
			break;
		}
		
		
		// With flags 0, an existing PendingIntent for request code 10 and an equal intent is
		// reused as is, without updating its extras.
		PendingIntent pendingNotifIntent = PendingIntent.getActivity(context, 10, callEventIntent, 0);
	 /* Creation de la notification*/
		CharSequence contentTitle = "GarteVik";
		CharSequence contentText = ticker;
		Notification notif = new Notification();
		notif.icon = icon;
		notif.setLatestEventInfo(context, contentTitle, contentText, pendingNotifIntent);

	 /* Affichage de la notification*/
		if (currentState != NOTIF_IDLE && currentState != NOTIF_DISSCONNET) {
			((SIPService)context).startForeground(10, notif);
		} else {
			((SIPService)context).stopForeground(true);
		}
		
	}
	
	public void cancelAll() {
		notificationManager.cancelAll();
	}
	
	/**
	 * Uses the same id 10 that startForeground uses in initforg.
	 */
	public void cancel(){
		notificationManager.cancel(10);
	}
}
