/*
 * Builds today's date at the given hour and minute, moves it to tomorrow if that moment is not in
 * the future, and registers a repeating daily broadcast to the given receiver class.
 */
package com.rallelio.template.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationAndDailyGiftScheduler {

	private static final int DAILY_REMINDER_REQUEST_CODE = 100;

	/**
	 * Repeats daily from the next hour:min, each time broadcasting to the receiver.
	 */
	public static void setReminder(Context context, Class<?> receiver, int hour, int min) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// E.g. at 10:30, hour 9 min 0 gives tomorrow 9:00 while hour 11 gives today 11:00; an
		// exact match also moves to tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DATE, 1);
		}

		// For the same receiver, the fixed request code and FLAG_UPDATE_CURRENT give back the same
		// PendingIntent, so a later call replaces the earlier alarm rather than adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				DAILY_REMINDER_REQUEST_CODE, new Intent(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
