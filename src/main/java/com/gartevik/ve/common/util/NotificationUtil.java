/*
 * Posts three kinds of status-bar notifications, for orders, system notices and chat messages,
 * through one lazily created instance that keeps the application context and the
 * NotificationManager in static fields. Each send method builds a notification with nearly
 * identical builder settings and attaches a PendingIntent from one of the private helpers, which
 * opens the matching screen. Each then posts under a fixed id. Because the ids are fixed, a new
 * notification of one kind replaces the previous one of that kind, and cancelNotification takes
 * the same ids to remove it.
 */
package com.gartevik.ve.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.module.chat.activity.ChatMainActivity;
import com.gartevik.ve.module.chat.po.Order;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ReceiveUserActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.SystemNotificationActivity;

import java.io.Serializable;

/**
 * @category 通知工具类
 */
public class NotificationUtil {
    /**
     * Set to the application instance by the constructor; every helper uses it to build intents
     * and load strings.
     */
    private static Context context;
    private static NotificationUtil notificationUtil;
    /**
     * Fetched once and kept for the life of the process.
     */
    private static NotificationManager notificationManager;
    
    /**
     * Ids passed to notify and cancel; posting again with one id updates the existing notification
     * instead of adding a second.
     */
    public static final int ORDER_NOTIFICATION = 17;
    public static final int SYSTEM_NOTIFICATION = 18;
    public static final int MESSAGE_NOTIFICATION = 19;
  //消息传递使用key
  	private static final String WHAT = "what";
      
    private NotificationUtil() {
    	context = VEApplication.getInstance();
    	if (notificationManager == null) {
   	    	 notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
   	     }
    }
    
    /**
     * Creates the instance on first call, which also fills the static context and manager that the
     * send methods depend on.
     */
    public static NotificationUtil getInstance() {
    	if (notificationUtil == null) {
    		notificationUtil = new NotificationUtil();
    	}
    	return notificationUtil;
    }
    
    
    /**
     * 发送通知
     */
    public void sendOrderNotification(Order order) {
    	int icon = R.drawable.ic_launcher;
    	// Text comes from the application context's resources, so it follows whatever locale is
    	// configured on them.
    	String content = context.getString(R.string.tranlator_vie_hint);
        CharSequence tickerText = content;  //状态栏显示的通知文本提示
        long when = System.currentTimeMillis();
        
        CharSequence contentTitle = "GarteVik";//通知栏标题
        PendingIntent contentIntent = getActivityPendingIntent(order);
        NotificationCompat.Builder buiuder = new NotificationCompat.Builder(VEApplication.getInstance());
        buiuder.setSmallIcon(icon)
			   .setTicker(tickerText)
			   .setWhen(when)
			   .setAutoCancel(true)//在选中时间圈后，通知栏，这个通知会自动消失
			   .setOngoing(true)
			   .setPriority(NotificationCompat.PRIORITY_HIGH)
			   .setContentTitle(contentTitle)
			   .setContentText(content)
			   .setContentIntent(contentIntent);
        Notification notification = buiuder.build();
        // Assigning flags replaces every flag the builder set, including the ongoing flag from
        // setOngoing, so the posted notification carries only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL; 
        notificationManager.notify(ORDER_NOTIFICATION, notification);      
    }
    
    /**
     * 发送系统通知
     */
    public void sendSystemNotification() {
    	int icon = R.drawable.ic_launcher;
    	String content = context.getString(R.string.new_system_notification_hint);
        CharSequence tickerText = content;  //状态栏显示的通知文本提示
        long when = System.currentTimeMillis();
        
        CharSequence contentTitle = "GarteVik";//通知栏标题
        // 68 is used only as the PendingIntent request code, keeping it apart from codes 1 and 2
        // of the other activity intents.
        PendingIntent contentIntent = getNotifictionPendingIntent(68);
        NotificationCompat.Builder buiuder = new NotificationCompat.Builder(VEApplication.getInstance());
        // Unlike the order and message notifications, this one also sets DEFAULT_ALL, so it uses
        // the default sound, vibration and lights.
        buiuder.setSmallIcon(icon)
			   .setTicker(tickerText)
			   .setWhen(when)
			   .setAutoCancel(true)//在选中时间圈后，通知栏，这个通知会自动消失
			   .setOngoing(true)
			   .setPriority(NotificationCompat.PRIORITY_HIGH)
			   .setDefaults(Notification.DEFAULT_ALL)
			   .setContentTitle(contentTitle)
			   .setContentText(content)
			   .setContentIntent(contentIntent);
        Notification notification = buiuder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL; 
        notificationManager.notify(SYSTEM_NOTIFICATION, notification);      
    }
    
    /**
     * 发送留言通知
     */
    public void sendMessageNotification() {
    	int icon = R.drawable.ic_launcher;
    	String content = context.getString(R.string.chat_new_message);
        CharSequence tickerText = content;  //状态栏显示的通知文本提示
        long when = System.currentTimeMillis();
        
        CharSequence contentTitle = "GarteVik";//通知栏标题
        PendingIntent contentIntent = getMessagePendingIntent();
        NotificationCompat.Builder buiuder = new NotificationCompat.Builder(VEApplication.getInstance());
        buiuder.setSmallIcon(icon)
			   .setTicker(tickerText)
			   .setWhen(when)
			   .setAutoCancel(true)//在选中时间圈后，通知栏，这个通知会自动消失
			   .setOngoing(true)
			   .setPriority(NotificationCompat.PRIORITY_HIGH)
			   .setContentTitle(contentTitle)
			   .setContentText(content)
			   .setContentIntent(contentIntent);
        Notification notification = buiuder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL; 
        notificationManager.notify(MESSAGE_NOTIFICATION, notification);      
    }
    
    /**
     * 取消通知
     */
    public void cancelNotification(int notificationId) {
    	// Pass one of the three id constants to remove that kind of notification.
    	notificationManager.cancel(notificationId);
    }
    

    /**
     * @param order
     * @return PendingIntent
     * @Title: getActivityPendingIntent
     * @category 获取激活Activity的PendingIntent
     */
    private PendingIntent getActivityPendingIntent(Order order) {
        Intent intent = new Intent(context, ReceiveUserActivity.class);;
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast throws ClassCastException at runtime if Order does not implement Serializable.
        intent.putExtra("order", (Serializable)order);
        // Extras are not part of PendingIntent matching. FLAG_UPDATE_CURRENT puts this order into
        // an existing matching PendingIntent. FLAG_ONE_SHOT lets it fire
        // only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }
    
    /**
     * @param what
     * @return PendingIntent
     * @Title: getNotifictionPendingIntent
     * @category 获取激活Activity的PendingIntent
     */
    private PendingIntent getNotifictionPendingIntent(int what){
    	Intent intent = new Intent(context, SystemNotificationActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// FLAG_ONE_SHOT lets the intent fire once; it carries no extras, so reusing a matching
    	// PendingIntent changes nothing.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, what, intent, PendingIntent.FLAG_ONE_SHOT);
    	return contentIntent;
    }
    
    
    /**
     * @return PendingIntent
     * @Title: getMessagePendingIntent
     * @category 获取激活Activity的PendingIntent
     */
    private PendingIntent getMessagePendingIntent(){
    	Intent intent = new Intent(context, ChatMainActivity.class);
    	// REORDER_TO_FRONT brings an existing chat activity to the top of its task instead of
    	// starting another copy.
    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_ONE_SHOT);
    	return contentIntent;
    }

    /**
     * @param action
     * @return PendingIntent
     * @Title: getBroadcastPendingIntent
     * @category 获取激活Broadcast的PendingIntent
     */
    private PendingIntent getBroadcastPendingIntent(String action) {
        Intent intent = new Intent();
		intent.setAction(action);
        // Request code 1 is also used by the order intent, but a broadcast PendingIntent never
        // matches an activity one, so neither overwrites the other.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
        return contentIntent;
    }

}
