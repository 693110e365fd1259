/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (see MobileAds): an ad loads at once, and
 * show() logs it and closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		Log.i(TAG, "loaded");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i(TAG, "shown");
			listener.onAdClosed();
		}
	}
}
