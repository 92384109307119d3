package com.evrinix.doctor.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evrinix.doctor.R;

/**
 * 通知栏提醒
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "doctor_notification";

	/**
	 * Each call gets its own notification id and PendingIntent request code, so notifications do
	 * not replace one another.
	 */
	private static int notificationId = 0;

	/**
	 * Posts a notification with title and content that opens intent when tapped and then goes
	 * away. From API 26 it is posted on the app's channel, named after the app, made on first use.
	 */
	public static synchronized void showNotification(Context context, Intent intent, String title, String content) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
		}
		notificationId++;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(notificationId, builder.build());
	}
}
