/*
 * Shows a full-screen splash, does one-time and per-launch setup, and then routes onward after
 * five seconds. onCreate requests storage permission, runs first-launch setup, starts ads when
 * online, resets the launcher badge and clears Glide's memory cache. The timed runnable is posted
 * in onResume and removed in onPause, so leaving the screen cancels it and returning starts the
 * full delay again. When it fires, it either shows the consent dialog, whose OK button calls back
 * into clickBtnOk, or goes straight on, and both paths end in OpenMainActivity.
 */
package com.rallelio.template.screens;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.rallelio.template.R;
import com.rallelio.template.ads.Ads;
import com.rallelio.template.preferences.AppsPrefs;
import com.rallelio.template.utils.AlarmReceiver;
import com.rallelio.template.utils.LocalData;
import com.rallelio.template.utils.NotificationAndDailyGiftScheduler;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressWarnings("ConstantConditions")
public class SplashActivity extends AppCompatActivity implements GDPR_DialogListener {

	private static final int WRITE_PERMISSION_CODE = 5;
	private static final int SPLASH_DELAY_IN_MILLIS = 5000;

	private Handler mHandler;
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash_activity);

		requestWritePermission();

		setUpSettingsForFTUE();

		if (isNetworkAvailable()) {
			MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

			Ads.createInterstitialAd(getApplicationContext());
		}

		// The badge count is stored as zero first, then read back and applied to the launcher
		// icon.
		AppsPrefs.setShortcutBadgeCount(getApplicationContext(), 0);
		ShortcutBadger
				.applyCount(
						getApplicationContext(),
						AppsPrefs.getShortcutBadgeCount(getApplicationContext()));

		Glide.get(getApplicationContext()).clearMemory();

		mHandler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				if (AppsPrefs.isGDPR(getApplicationContext())) {
					// The tag lookup keeps a second dialog from opening if the runnable fires
					// again after a resume while the first is still showing.
					if (getSupportFragmentManager().findFragmentByTag("GDPR_Dialog") == null) {
						GDPR_Dialog gdpr = new GDPR_Dialog();
						gdpr.show(getSupportFragmentManager(), "GDPR_Dialog");
					}
				} else {
					OpenMainActivity();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(runnable, SPLASH_DELAY_IN_MILLIS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(runnable);
	}

	/**
	 * Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing here in Splash
	}

	@Override
	public void clickBtnOk() {
		OpenMainActivity();
	}

	private void OpenMainActivity()
	{
		Intent intent;

		if (isNetworkAvailable()) {
			// Online launches go to the cross-promotion screen first and offline ones go straight
			// to the main screen; finish then removes the splash from the back stack.
			intent = new Intent(this, CrossPromoOfferWallActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}

		startActivity(intent);
		finish();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private void requestWritePermission() {
		// The runtime request is made only on Android 6.0 and above, only when the permission is
		// not yet granted, and only when the system says no rationale is due; otherwise nothing is
		// requested here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							WRITE_PERMISSION_CODE);
				}
			}
		}
	}

	private void setUpSettingsForFTUE() {
		// Runs only on the first launch; setFTUE at the end marks it as done.
		if (AppsPrefs.isFTUE(getApplicationContext())) {
			int imgQuantity = MainActivity.IMG_QUANTITY;
			// free on percent
			float free = 0.8f * imgQuantity;
			// With an image count of 10: free is 8.0, steps is round(8/2) = 4, quantity is 8, so i
			// runs from 1 to 8.
			int steps = Math.round(free / (imgQuantity - free));
			int quantity = (int) Math.floor(free);
			for (int i = 1; i < (quantity + 1); i++) {
				// number is steps*i + i - 1, so the chosen indices are steps+1 apart; for 10
				// images they are 4, 9, 14 and so on, and only 4 and 9 are below 10 and get set to
				// false.
				int number = steps * i + (i - 1);
				if (!(number >= imgQuantity)) {
					AppsPrefs.setBckgrdState(getApplicationContext(), number, false);
				}
			}

			LocalData data = new LocalData(getApplicationContext());

			// The current time of day becomes the stored reminder time, so the daily reminder is
			// scheduled for the time of the first launch.
			Calendar calendar = Calendar.getInstance();
			data.set_hour(calendar.get(Calendar.HOUR_OF_DAY));
			data.set_min(calendar.get(Calendar.MINUTE));

			NotificationAndDailyGiftScheduler.setReminder(this, AlarmReceiver.class,
					data.get_hour(), data.get_min());

			AppsPrefs.setFTUE(getApplicationContext());
		}
	}
}
