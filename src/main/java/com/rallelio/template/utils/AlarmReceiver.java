/*
 * On each alarm broadcast unlocks at most one image, posts a notification that opens
 * SplashActivity, and adds one to a badge count kept in AppsPrefs before pushing it to the
 * launcher.
 */
package com.rallelio.template.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rallelio.template.R;
import com.rallelio.template.preferences.AppsPrefs;
import com.rallelio.template.screens.SplashActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The daily alarm: unlocks the lowest-numbered locked image, tells the user and raises the
 * launcher badge.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "daily_gift";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Walks img_0, img_1 and on until getImageSRC finds no drawable (0), unlocking the first
		// locked number and stopping; with everything unlocked nothing changes, but the
		// notification and badge still follow.
		for (int number = 0; Image.getImageSRC(context, number) != 0; number++) {
			if (!AppsPrefs.getBckgrdState(context, number)) {
				AppsPrefs.setBckgrdState(context, number, true);
				break;
			}
		}

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from Android 8.0; creating the same channel again on each
		// alarm is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent openApp = PendingIntent.getActivity(context, 0,
				new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// The fixed id 1 makes each day's notification replace the previous one; auto-cancel
		// removes it once tapped.
		notificationManager.notify(NOTIFICATION_ID,
				new NotificationCompat.Builder(context, CHANNEL_ID)
						.setSmallIcon(android.R.drawable.ic_popup_reminder)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(context.getString(R.string.gift))
						.setContentIntent(openApp)
						.setAutoCancel(true)
						.build());

		// The count is kept in preferences, e.g. a stored 1 becomes 2 and the badge shows 2.
		int badgeCount = AppsPrefs.getShortcutBadgeCount(context) + 1;
		AppsPrefs.setShortcutBadgeCount(context, badgeCount);
		ShortcutBadger.applyCount(context, badgeCount);
	}
}
