/*
 * Lets the user crop one image, hand it to the system as a wallpaper, and react once the wallpaper
 * actually changes. The image picked by the position and side extras is loaded as a bitmap into a
 * crop view. The menu item requests the crop asynchronously; the crop callback saves a JPEG under
 * the public Pictures folder, has it scanned, and opens a set-as chooser for a result. A receiver
 * on the application context listens for wallpaper-changed broadcasts, starts the loading screen,
 * counts the set and closes this screen, and isWallpaperSet stops that from running twice.
 */
package com.rallelio.template.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallelio.template.R;
import com.rallelio.template.ads.Ads;
import com.rallelio.template.preferences.AppsPrefs;
import com.rallelio.template.utils.Image;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SetWallpaperActivity extends AppCompatActivity
		implements CropImageView.OnGetCroppedImageCompleteListener {

	/**
	 * Identifies the set-as chooser when its result comes back to onActivityResult.
	 */
	private static final int REQUEST_CODE = 7;

	private CropImageView mCropImageView;
	private BroadcastReceiver receiver;
	private int imgCode;
	/**
	 * Makes the receiver handle one set only once; it is cleared again when the chooser is
	 * cancelled, so a later change is still handled.
	 */
	private boolean isWallpaperSet = false;
	/**
	 * Receives the bitmap from loadImageSimpleTarget and puts it in the crop view; mCropImageView
	 * must already have been found in onCreate.
	 */
	private SimpleTarget target =
			new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
					mCropImageView.setImageBitmap(resource);
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		Ads.decrementAdCounter();

		setUpToolbar();

		mCropImageView = findViewById(R.id.cropImageView);
		if (mCropImageView != null) {
			mCropImageView.setShowProgressBar(false);
			mCropImageView.setOnGetCroppedImageCompleteListener(this);
		}

		Intent intent = getIntent();
		int position = intent.getIntExtra("ImagePosition", 0);
		int rightOrLeft = intent.getIntExtra("ImageRightOrLeft", 0);
		// Same numbering as the preview screen: position 2 and side 0 give image 4.
		imgCode = 2 * position + rightOrLeft;

		loadImageSimpleTarget();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isWallpaperSet) {
					isWallpaperSet = true;
					Intent loadingIntent = new Intent(context, LoadingActivity.class);
					loadingIntent.putExtra("ImageCode", imgCode);
					// The flag is set because the start goes through the receiver's context, not
					// this activity.
					loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(loadingIntent);

					// Counting after a successful set makes the next crop write a new wallpaper_N
					// file; a cancelled attempt keeps the count, so its file name is reused and
					// overwritten.
					AppsPrefs.incrementNumSettingWallpapers(getApplicationContext());

					finish();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		getApplicationContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate; otherwise the application context would keep
		// sending broadcasts to this finished screen.
		getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Throws away everything super saved, so a recreated screen starts empty and loads the
		// image again from the intent.
		outState.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CANCELED) {
			isWallpaperSet = false;
		}
	}

	@Override
	public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
		// Create a path where we will place our image in the public pictures
		String root = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();

		File mediaStorageDir =
				new File(root + File.separator
						+ getResources().getString(R.string.company_name)
						+ File.separator
						+ getResources().getString(R.string.app_name_non_translatable));

		boolean isDirReady = true;
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				isDirReady = false;
			}
		}
		// A crop error or a missing directory ends the flow here without a chooser.
		if (isDirReady && error == null) {
			// Create wallpaper file
			File file = new File(mediaStorageDir, "wallpaper_" +
					AppsPrefs.getNumSettingWallpapers(getApplicationContext()) + ".jpg");

			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Tell the media scanner about the new file so that it is immediately available
			// to the user.
			MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
							setAs.setDataAndType(uri, "image/*");
							setAs.putExtra("mimeType", "image/*");
							startActivityForResult(Intent.createChooser(setAs,
									getApplicationContext().getResources().getString(R.string.set_as)),
									REQUEST_CODE);
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.set_wallpaper, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.set_wallpaper:
				// Starts the chain that ends in onGetCroppedImageComplete.
				mCropImageView.getCroppedImageAsync();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Unlike the preview screen, this tries an interstitial on every back press while online,
		// without first checking that one is loaded.
		if (isNetworkAvailable()) {
			Ads.showInterstitialAd();
		}

		super.onBackPressed();
		finish();
	}

	private void setUpToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbarSWA);
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			// show the back button
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			toolbar.setTitle(R.string.set_wlpr);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void loadImageSimpleTarget() {
		Glide.with(getApplicationContext())
				.load(Image.getImageSRC(getApplicationContext(), imgCode))
				.asBitmap()
				.into(target);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
