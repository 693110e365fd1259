package com.rallelio.template.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The time of day (hour, minute) of the daily reminder.
 */
public class LocalData {

	private static final String PREFS_NAME = "LocalData";
	private static final String HOUR = "hour";
	private static final String MIN = "min";

	private SharedPreferences prefs;

	public LocalData(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void set_hour(int hour) {
		prefs.edit().putInt(HOUR, hour).apply();
	}

	public int get_hour() {
		return prefs.getInt(HOUR, 0);
	}

	public void set_min(int min) {
		prefs.edit().putInt(MIN, min).apply();
	}

	public int get_min() {
		return prefs.getInt(MIN, 0);
	}
}
