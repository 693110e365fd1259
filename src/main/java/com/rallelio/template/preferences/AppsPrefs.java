/*
 * Keeps the app's persistent counters and flags in one private preferences file named "AppsPrefs",
 * each getter returning a default when its key has never been written.
 */
package com.rallelio.template.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsPrefs {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("AppsPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Takes the stored count, 0 when absent, and saves one more, so the first call stores 1;
	 * apply() updates the in-memory value at once and writes to disk in the background.
	 */
	public static void incrementNumSettingWallpapers(Context context) {
		getPrefs(context).edit()
				.putInt("NumSettingWallpapers", getNumSettingWallpapers(context) + 1).apply();
	}

	public static int getNumSettingWallpapers(Context context) {
		return getPrefs(context).getInt("NumSettingWallpapers", 0);
	}

	public static void setShortcutBadgeCount(Context context, int count) {
		getPrefs(context).edit().putInt("ShortcutBadgeCount", count).apply();
	}

	public static int getShortcutBadgeCount(Context context) {
		return getPrefs(context).getInt("ShortcutBadgeCount", 0);
	}

	/**
	 * True while the user's consent is pending.
	 */
	public static boolean isGDPR(Context context) {
		// Defaults to true, so a fresh install counts as pending; setGDPR only ever writes false,
		// so nothing here sets it back.
		return getPrefs(context).getBoolean("GDPR", true);
	}

	public static void setGDPR(Context context) {
		getPrefs(context).edit().putBoolean("GDPR", false).apply();
	}

	/**
	 * True until the first launch's set-up is done.
	 */
	public static boolean isFTUE(Context context) {
		return getPrefs(context).getBoolean("FTUE", true);
	}

	public static void setFTUE(Context context) {
		getPrefs(context).edit().putBoolean("FTUE", false).apply();
	}

	/**
	 * State true, the default, is an unlocked image.
	 */
	public static void setBckgrdState(Context context, int number, boolean state) {
		// One key per image number, e.g. number 4 uses "BckgrdState_4"; numbers never written read
		// as unlocked through the default in getBckgrdState.
		getPrefs(context).edit().putBoolean("BckgrdState_" + number, state).apply();
	}

	public static boolean getBckgrdState(Context context, int number) {
		return getPrefs(context).getBoolean("BckgrdState_" + number, true);
	}
}
