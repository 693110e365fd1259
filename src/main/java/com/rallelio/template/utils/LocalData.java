/*
 * Holds the daily reminder's hour and minute in a private preferences file named "LocalData", each
 * read defaulting to 0 when never set.
 */
package com.rallelio.template.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The time of day (hour, minute) of the daily reminder.
 */
public class LocalData {

	private SharedPreferences prefs;

	public LocalData(Context context) {
		prefs = context.getSharedPreferences("LocalData", Context.MODE_PRIVATE);
	}

	public void set_hour(int hour) {
		prefs.edit().putInt("hour", hour).apply();
	}

	public int get_hour() {
		return prefs.getInt("hour", 0);
	}

	public void set_min(int min) {
		prefs.edit().putInt("min", min).apply();
	}

	public int get_min() {
		return prefs.getInt("min", 0);
	}
}
