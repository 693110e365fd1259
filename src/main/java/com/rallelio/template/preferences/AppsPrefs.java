package com.rallelio.template.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: first launch, consent, locked images, launcher badge and wallpaper counts.
 */
public class AppsPrefs {

	private static final String PREFS_NAME = "AppsPrefs";
	private static final String NUM_SETTING_WALLPAPERS = "NumSettingWallpapers";
	private static final String SHORTCUT_BADGE_COUNT = "ShortcutBadgeCount";
	private static final String GDPR = "GDPR";
	private static final String FTUE = "FTUE";
	private static final String BCKGRD_STATE = "BckgrdState_";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void incrementNumSettingWallpapers(Context context) {
		getPrefs(context).edit()
				.putInt(NUM_SETTING_WALLPAPERS, getNumSettingWallpapers(context) + 1).apply();
	}

	public static int getNumSettingWallpapers(Context context) {
		return getPrefs(context).getInt(NUM_SETTING_WALLPAPERS, 0);
	}

	public static void setShortcutBadgeCount(Context context, int count) {
		getPrefs(context).edit().putInt(SHORTCUT_BADGE_COUNT, count).apply();
	}

	public static int getShortcutBadgeCount(Context context) {
		return getPrefs(context).getInt(SHORTCUT_BADGE_COUNT, 0);
	}

	/**
	 * True while the user's consent is pending.
	 */
	public static boolean isGDPR(Context context) {
		return getPrefs(context).getBoolean(GDPR, true);
	}

	public static void setGDPR(Context context) {
		getPrefs(context).edit().putBoolean(GDPR, false).apply();
	}

	/**
	 * True until the first launch's set-up is done.
	 */
	public static boolean isFTUE(Context context) {
		return getPrefs(context).getBoolean(FTUE, true);
	}

	public static void setFTUE(Context context) {
		getPrefs(context).edit().putBoolean(FTUE, false).apply();
	}

	/**
	 * State true is an unlocked image, the default.
	 */
	public static void setBckgrdState(Context context, int number, boolean state) {
		getPrefs(context).edit().putBoolean(BCKGRD_STATE + number, state).apply();
	}

	public static boolean getBckgrdState(Context context, int number) {
		return getPrefs(context).getBoolean(BCKGRD_STATE + number, true);
	}
}
