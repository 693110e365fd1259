/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves: only what
 * the app calls. It fetches and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
