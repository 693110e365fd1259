/*
 * Shows one image full-screen with pinch zoom, lets the user toggle a cropped fullscreen view, and
 * shares the image with a text and store link. onCreate reads the position and side extras and
 * combines them into one image number, which picks the image shown and the image shared. Sharing
 * runs in ShareImageTask, which shows a wait dialog, decodes the image in the background, and then
 * opens either an image share chooser or a text-only one. Back, including the toolbar arrow, shows
 * a loaded interstitial ad when online before the screen closes.
 */
package com.rallelio.template.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallelio.template.R;
import com.rallelio.template.ads.Ads;
import com.rallelio.template.utils.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ScaleImgActivity extends AppCompatActivity {

	private PhotoViewAttacher mAttacher;
	/**
	 * mPosition and mRightOrLeft are read once in onCreate and combined as 2 * position + side,
	 * both for display and for sharing.
	 */
	private int mPosition;
	private int mRightOrLeft;
	/**
	 * Decides which menu onCreateOptionsMenu inflates; the fullscreen items flip it and invalidate
	 * the menu, so the opposite item is shown next.
	 */
	private boolean isFullscreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scale_img_view);

		// An interstitial is only attempted while a network connection is active.
		if (isNetworkAvailable()) {
			Ads.showInterstitialAd();
		}

		setUpToolbar();

		Intent intent = getIntent();
		mPosition = intent.getIntExtra("ImagePosition", 0);
		mRightOrLeft = intent.getIntExtra("ImageRightOrLeft", 0);

		ImageView img = findViewById(R.id.imgScale);
		if (img != null) {
			// For position 3 and side 1 the number is 2*3+1 = 7; startShareImg computes the same
			// value, so the shared image matches the one on screen.
			int number = 2 * mPosition + mRightOrLeft;

			Glide.with(getApplicationContext())
					.load(Image.getImageSRC(getApplicationContext(), number))
					.fitCenter()
					.into(img);

			// The attacher adds zoom and pan to the ImageView, starting at 1.5x; it is only
			// created when the view exists, and onDestroy and the fullscreen items expect it to be
			// set.
			mAttacher = new PhotoViewAttacher(img);
			mAttacher.setScale(1.5f);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isFullscreen) {
			//set full screen mode
			getMenuInflater().inflate(R.menu.fullscreen, menu);
		} else {
			//set exit from full screen mode
			getMenuInflater().inflate(R.menu.fullscreen_exit, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionShareImg:
				startShareImg();
				return true;
			case R.id.fullscreen:
				// CENTER_CROP fills the view and trims the edges; the exit item switches to CENTER
				// rather than back to the fitCenter used when loading.
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
				isFullscreen = true;
				supportInvalidateOptionsMenu();
				return true;
			case R.id.fullscreen_exit:
				mAttacher.setScaleType(ImageView.ScaleType.CENTER);
				isFullscreen = false;
				supportInvalidateOptionsMenu();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the attacher's hold on the ImageView; this needs onCreate to have found the
		// view.
		mAttacher.cleanup();
	}

	@Override
	public void onBackPressed() {
		// A loaded interstitial is shown before closing; without one the screen closes at once.
		if (needAds()) {
			setUpAds();
		} else {
			finishActivity();
		}
	}

	private void startShareImg() {
		if (isNetworkAvailable()) {
			int imgCode = 2 * mPosition + mRightOrLeft;
			WaitDialog wd = new WaitDialog();
			// The task keeps only a weak reference to the activity and shows and dismisses the
			// wait dialog around the background work.
			new ShareImageTask(this, wd, imgCode).execute();
		} else {
			Toast toast =
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_net),
							Toast.LENGTH_LONG);

			toast.setGravity(Gravity.CENTER, 0, 0);

			// Reaches into the toast's layout to enlarge and realign the message; this depends on
			// the first child of the default toast view being a TextView.
			TextView textView = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
			textView.setTextSize(16);
			textView.setGravity(Gravity.TOP);

			toast.show();
		}
	}

	private void setUpToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbarSIV);
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			// show the back button
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			toolbar.setTitle(R.string.preview);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private boolean needAds() {
		// Only checks that an ad is loaded; setUpAds checks the network separately before showing
		// it.
		return Ads.isInterstitialLoaded();
	}

	private void setUpAds() {
		if (isNetworkAvailable()) {
			Ads.showInterstitialAd();
		}

		finishActivity();
	}

	private void finishActivity() {
		// super.onBackPressed runs the default back handling, and finish is then called explicitly
		// as well.
		super.onBackPressed();
		finish();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * onPreExecute shows the wait dialog on the UI thread, doInBackground decodes the image and
	 * starts a share chooser, and onPostExecute dismisses the dialog.
	 */
	private static class ShareImageTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<ScaleImgActivity> activityReference;
		private WeakReference<WaitDialog> waitDialogReference;
		private WaitDialog swd;
		private int imgCode;

		ShareImageTask(ScaleImgActivity context, WaitDialog wd, int imgCode) {
			activityReference = new WeakReference<>(context);
			waitDialogReference = new WeakReference<>(wd);
			// swd keeps a strong hold on the dialog for the task's lifetime, so it is still there
			// for onPostExecute.
			swd = waitDialogReference.get();
			this.imgCode = imgCode;
		}

		@Override
		protected void onPreExecute() {
			ScaleImgActivity activity = activityReference.get();
			// The dialog is attached to the activity's fragment manager under the tag WaitDialog.
			swd.show(activity.getSupportFragmentManager(), "WaitDialog");
		}

		@Override
		protected Void doInBackground(Void... params) {
			shareImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swd.dismiss();
		}

		private void shareImage() {
			ScaleImgActivity activity = activityReference.get();
			// A null bitmap, from repeated memory errors or any other decode failure, falls back
			// to sharing text only.
			Bitmap bitmap = loadBitmapSafety(activity, Image.getImageSRC(activity, imgCode));
			if (null != bitmap) {
				shareWithImg(activity, bitmap);
			} else {
				shareWithoutImg(activity);
			}
		}

		// in case of OutOfMemoryError, bitmap will be resized
		private Bitmap loadBitmapSafety(Context context, int pic_id) {
			return loadBitmapSafety(context, pic_id, 1);
		}

		/**
		 * Each OutOfMemoryError retries with inSampleSize one higher, so 1, 2, 3, then 4; a
		 * failure at 4 returns null. Any other exception also returns null, with no retry.
		 */
		private Bitmap loadBitmapSafety(Context context, int pic_id, int inSampleSize) {
			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), pic_id, options);
			} catch (OutOfMemoryError e) {
				if (inSampleSize == 4) {
					return null;
				} else {
					return loadBitmapSafety(context, pic_id, ++inSampleSize);
				}
			} catch (Exception e) {
				bitmap = null;
			}
			return bitmap;
		}

		private void shareWithImg(Context context, Bitmap bitmap) {
			// The file goes in the external storage root; if that directory neither exists nor can
			// be created, nothing is shared.
			final String root = Environment.getExternalStorageDirectory().toString();
			// Create the storage directory if it does not exist
			File mediaStorageDir = new File(root);
			boolean isDirReady = true;
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					isDirReady = false;
				}
			}
			if (isDirReady) {
				// Create share image file
				File file = new File(mediaStorageDir, "share.jpg");

				// A write failure is only logged; the URI and share intent are still built for the
				// file.
				try {
					OutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// FileProvider turns the file into a content URI, so the receiving app reads it
				// without direct file access.
				Uri uri = FileProvider.getUriForFile(
						context,
						"com.rallelio.moneywallpapers.provider",
						file);
				Intent intentShareImg = new Intent(Intent.ACTION_SEND);

		        /* This allows the share dialog to display all relevant choices (e.g. Gmail, Hangouts,
		        Messenger, etc.) instead of only the apps desigend to handle jpeg images */
		        intentShareImg.setType("image/*");

				String appUrl = "https://play.google.com/store/apps/details?id="
						+ context.getPackageName();

				// The image goes in EXTRA_STREAM, and the share text followed by a store page link
				// built from the package name goes in EXTRA_TEXT.
				intentShareImg.putExtra(Intent.EXTRA_STREAM, uri);
				String textToShare = context.getResources().getString(R.string.share_text) + " "
						+ appUrl;
				intentShareImg.putExtra(Intent.EXTRA_TEXT, textToShare);
				context.startActivity(Intent.createChooser(intentShareImg,
						context.getResources().getString(R.string.share)));
			}
		}

		private void shareWithoutImg(Context context) {
			// Used when no bitmap could be decoded: the same text and link go out as plain text,
			// with the app name as the subject.
			Intent intentShareText = new Intent(Intent.ACTION_SEND);
			intentShareText.setType("text/plain");
			String appUrl = "https://play.google.com/store/apps/details?id="
					+ context.getPackageName();

			String textToShare = context.getResources().getString(R.string.share_text) + " "
					+ appUrl;
			intentShareText.putExtra(Intent.EXTRA_SUBJECT, context.getResources()
					.getString(R.string.app_name));
			intentShareText.putExtra(Intent.EXTRA_TEXT, textToShare);
			context.startActivity(Intent.createChooser(intentShareText,
					context.getResources().getString(R.string.share)));
		}
	}
}
