package com.rallelio.template.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one interstitial: shown on every 3rd showInterstitialAd() since its creation, reloaded
 * after each close.
 */
public class Ads {

	private static final int SHOW_EVERY = 3;

	private static InterstitialAd mInterstitialAd;
	private static int adCounter = 0;

	public static void createInterstitialAd(Context context) {
		adCounter = 0;
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}
		});
		loadInterstitialAd();
	}

	private static void loadInterstitialAd() {
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public static boolean isInterstitialLoaded() {
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

	public static void showInterstitialAd() {
		adCounter++;
		if (adCounter % SHOW_EVERY == 0 && isInterstitialLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * Takes back one call of showInterstitialAd(), for a visit that is not to count.
	 */
	public static void decrementAdCounter() {
		adCounter--;
	}
}
