/*
 * Shows the image whose number arrives in the "ImageCode" extra, then after two seconds, if a
 * network is up, counts one call toward the Ads interstitial and returns to the gallery, finishing
 * itself.
 */
package com.rallelio.template.screens;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallelio.template.R;
import com.rallelio.template.ads.Ads;
import com.rallelio.template.utils.Image;

/**
 * Shown after a wallpaper is set: the image "ImageCode" under a spinner, then back to the gallery.
 */
public class LoadingActivity extends AppCompatActivity {

	private static final int DELAY_IN_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		// An absent extra gives 0, so img_0 is shown.
		int imgCode = getIntent().getIntExtra("ImageCode", 0);
		Glide.with(getApplicationContext())
				.load(Image.getImageSRC(getApplicationContext(), imgCode))
				.into((ImageView) findViewById(R.id.imgLoading));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Offline visits do not advance the Ads counter, so the every-third-call rule
				// counts only online returns.
				if (isNetworkAvailable()) {
					Ads.showInterstitialAd();
				}
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				// With CLEAR_TOP, when a MainActivity is already in the task the activities above
				// it are closed instead of a second gallery being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, DELAY_IN_MILLIS);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
