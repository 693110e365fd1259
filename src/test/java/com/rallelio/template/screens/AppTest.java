/*
 * Drives the app's screens under Robolectric and checks what they start, store, schedule, notify
 * and draw. Helpers advance the main looper in virtual time, poll for work done off the main
 * thread, open screens with the extras the gallery sends, and compare rendered pixels with the
 * source images.
 */
package com.rallelio.template.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallelio.template.R;
import com.rallelio.template.ads.Ads;
import com.rallelio.template.preferences.AppsPrefs;
import com.rallelio.template.utils.AlarmReceiver;
import com.rallelio.template.utils.Image;
import com.rallelio.template.utils.NotificationAndDailyGiftScheduler;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make View.draw and bitmap decoding produce real pixels, which assertImage
 * compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Switching this manager's shadow to a null active network puts the app offline.
	 */
	private final ConnectivityManager network =
			(ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Advances the main looper's clock by millis and runs the tasks due by then; 0 runs only those
	 * already due.
	 */
	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Polls up to 500 times, each turn idling 20 ms of looper time and sleeping 20 ms of real time
	 * so other threads can post back; after about 10 s the assertion fails.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int turn = 0; !condition.call(); turn++) {
			assertTrue(turn < 500);
			idleFor(20);
			Thread.sleep(20);
		}
	}

	/**
	 * Removes and returns the oldest started intent not yet taken, or null when there is none.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertNextScreen(Class<? extends Activity> screen) {
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * setup() runs create, start and resume; five idle seconds let the splash move on.
	 */
	private ActivityController<SplashActivity> launch() {
		ActivityController<SplashActivity> splash =
				Robolectric.buildActivity(SplashActivity.class).setup();
		idleFor(5000);
		return splash;
	}

	/**
	 * The extras match what the gallery sends, so row 3 and side 1 stand for image 7 (3 × 2 + 1).
	 */
	private <T extends Activity> T open(Class<T> screen, int position, int side) {
		return Robolectric.buildActivity(screen, new Intent(app, screen)
				.putExtra("ImagePosition", position).putExtra("ImageRightOrLeft", side))
				.setup().get();
	}

	/**
	 * Compares the top-left pixel of image n's drawable with the centre of the rendered bitmap for
	 * blue, green and red (shifts 0, 8, 16), allowing up to 7 per channel; alpha is not compared.
	 */
	private void assertImage(int n, Bitmap bitmap) {
		int expected = BitmapFactory.decodeResource(app.getResources(), Image.getImageSRC(app, n))
				.getPixel(0, 0);
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 8);
		}
	}

	/**
	 * Waits until a drawable has been set, idles one more second of looper time, then renders the
	 * view at its laid-out size.
	 */
	private void assertShows(int n, ImageView view) throws Exception {
		waitFor(() -> view.getDrawable() != null);
		idleFor(1000);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertImage(n, bitmap);
	}

	private void select(Activity screen, int toolbar, int item) {
		screen.onOptionsItemSelected(((Toolbar) screen.findViewById(toolbar)).getMenu()
				.findItem(item));
		idleFor(0);
	}

	/**
	 * The started intent is a chooser; its EXTRA_INTENT holds the share intent the activity built.
	 */
	private Intent share(ScaleImgActivity preview) throws Exception {
		select(preview, R.id.toolbarSIV, R.id.actionShareImg);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	@Test
	public void firstLaunchOnlyLocksFiveImagesAndSetsTheReminder() {
		SplashActivity splash = launch().get();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		for (int n = 0; n < 28; n++) {
			// Exactly the numbers with n % 5 == 4 start locked: 4, 9, 14, 19 and 24, five of the
			// 28; e.g. 10 % 5 = 0, so image 10 is unlocked.
			assertEquals(n % 5 != 4, AppsPrefs.getBckgrdState(app, n));
		}
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
		assertTrue(Ads.isInterstitialLoaded());

		// Unlocking image 4 and launching again shows the locking happens on the first launch
		// only.
		AppsPrefs.setBckgrdState(app, 4, true);
		launch();
		assertTrue(AppsPrefs.getBckgrdState(app, 4));
	}

	@Test
	public void consentOkOpensTheOfferWallOnline() {
		// After a pause and resume the dialog is there exactly once, as the fragment count checks.
		SplashActivity splash = launch().pause().resume().get();
		idleFor(5000);
		assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
		GDPR_Dialog consent = (GDPR_Dialog) splash.getSupportFragmentManager()
				.findFragmentByTag("GDPR_Dialog");
		assertFalse(consent.isCancelable());
		((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idleFor(0);
		assertFalse(AppsPrefs.isGDPR(app));
		assertNextScreen(CrossPromoOfferWallActivity.class);
	}

	@Test
	public void laterLaunchOfflineSkipsTheConsentForTheGallery() {
		AppsPrefs.setGDPR(app);
		shadowOf(network).setActiveNetworkInfo(null);
		assertNull(launch().get().getSupportFragmentManager().findFragmentByTag("GDPR_Dialog"));
		assertNextScreen(MainActivity.class);
	}

	@Test
	public void offerWallOpensStorePageAndContinuesToTheGallery() {
		CrossPromoOfferWallActivity wall =
				Robolectric.buildActivity(CrossPromoOfferWallActivity.class).setup().get();
		shadowOf((ListView) wall.findViewById(R.id.listApps)).performItemClick(1);
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id="
				+ wall.getResources().getStringArray(R.array.company_apps)[1]), store.getData());
		wall.findViewById(R.id.btnContinue).performClick();
		assertNextScreen(MainActivity.class);
		assertTrue(wall.isFinishing());
	}

	@Test
	public void galleryOpensUnlockedImagesOnly() {
		// Locks image 4 only; image 9 stays unlocked through the default.
		AppsPrefs.setBckgrdState(app, 4, false);
		GridView grid = Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.gridImages);
		// Grid item 9 is row 4, right side (9 / 2 = 4, 9 % 2 = 1), for both the tap and the long
		// tap.
		shadowOf(grid).performItemClick(9);
		Intent crop = nextStarted();
		// The long tap goes straight to the listener; openImage never reads the view, so null
		// does.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 9, 9);
		Intent preview = nextStarted();
		assertEquals(SetWallpaperActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(ScaleImgActivity.class.getName(), preview.getComponent().getClassName());
		for (Intent intent : new Intent[]{crop, preview}) {
			assertEquals(4, intent.getIntExtra("ImagePosition", -1));
			assertEquals(1, intent.getIntExtra("ImageRightOrLeft", -1));
		}

		// Locked image 4 is drawn below full alpha, and tapping it starts nothing and shows the
		// locked toast.
		assertTrue(grid.getAdapter().getView(4, null, grid).getAlpha() < 1);
		shadowOf(grid).performItemClick(4);
		assertNull(nextStarted());
		assertEquals(app.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewShowsTheImageSwapsFullscreenAndSharesTheImage() throws Exception {
		ScaleImgActivity preview = open(ScaleImgActivity.class, 3, 1);
		assertShows(7, preview.findViewById(R.id.imgScale));
		Toolbar toolbar = preview.findViewById(R.id.toolbarSIV);
		int[] items = {R.id.fullscreen, R.id.fullscreen_exit, R.id.fullscreen};
		// Selecting fullscreen must replace it with fullscreen_exit and selecting that must bring
		// fullscreen back, the share item staying in the menu both times.
		for (int i = 0; i < 2; i++) {
			select(preview, R.id.toolbarSIV, items[i]);
			assertNull(toolbar.getMenu().findItem(items[i]));
			assertTrue(toolbar.getMenu().findItem(items[i + 1]) != null
					&& toolbar.getMenu().findItem(R.id.actionShareImg) != null);
		}

		// The shared stream comes from the provider authority shown, the text carries the store
		// link for this package, and share.jpg on external storage holds image 7.
		Intent send = share(preview);
		assertEquals("com.rallelio.moneywallpapers.provider",
				((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		assertEquals(app.getString(R.string.share_text)
				+ " https://play.google.com/store/apps/details?id=com.rallelio.template",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertImage(7, BitmapFactory.decodeFile(
				new File(Environment.getExternalStorageDirectory(), "share.jpg").getPath()));
	}

	@Test
	public void shareOfflineToastsAndWithNoImageSendsText() throws Exception {
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Row 14, side 0 is image 28 (14 × 2 + 0), one past img_27, so there is no image to attach
		// and only text is shared.
		ScaleImgActivity preview = open(ScaleImgActivity.class, 14, 0);
		select(preview, R.id.toolbarSIV, R.id.actionShareImg);
		assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		shadowOf(network).setActiveNetworkInfo(online);
		Intent send = share(preview);
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void setWallpaperThenWallpaperChangedOpensLoadingOncePerArming() throws Exception {
		SetWallpaperActivity crop = open(SetWallpaperActivity.class, 4, 1);
		assertShows(9, crop.findViewById(R.id.cropImageView));
		select(crop, R.id.toolbarSWA, R.id.set_wallpaper);
		// Setting the wallpaper saves wallpaper_0.jpg under Pictures/<company name>/<app name>,
		// which the test waits to see passed to the media scanner.
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), app.getString(R.string.company_name) + "/"
				+ app.getString(R.string.app_name_non_translatable) + "/wallpaper_0.jpg");
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
		assertImage(9, BitmapFactory.decodeFile(file.getPath()));

		// The first wallpaper-changed broadcast opens LoadingActivity with image 9, counts one
		// setting and finishes the crop screen; a second does nothing until the crop screen gets
		// an activity result, here cancelled, after which the next broadcast opens the loading
		// screen again and the count reaches 2.
		Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
		app.sendBroadcast(changed);
		idleFor(0);
		Intent loading = nextStarted();
		assertEquals(9, loading.getIntExtra("ImageCode", -1));
		assertEquals(1, AppsPrefs.getNumSettingWallpapers(app));
		assertTrue(crop.isFinishing());
		app.sendBroadcast(changed);
		idleFor(0);
		assertNull(nextStarted());
		crop.onActivityResult(7, Activity.RESULT_CANCELED, null);
		app.sendBroadcast(changed);
		idleFor(0);
		assertNextScreen(LoadingActivity.class);
		assertEquals(2, AppsPrefs.getNumSettingWallpapers(app));

		// Built from the captured intent, the loading screen shows image 9, then after its 2000 ms
		// returns to the gallery and finishes.
		LoadingActivity loadingScreen =
				Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		assertShows(9, loadingScreen.findViewById(R.id.imgLoading));
		idleFor(2000);
		assertNextScreen(MainActivity.class);
		assertTrue(loadingScreen.isFinishing());
	}

	@Test
	public void reminderRepeatsDailyFromTheNextTime() {
		// Two minutes ahead and two minutes back (already passed, so the next day) must both fire
		// within one day at the given hour and minute, repeating daily.
		for (int minutes : new int[]{2, -2}) {
			Calendar time = Calendar.getInstance();
			time.add(Calendar.MINUTE, minutes);
			NotificationAndDailyGiftScheduler.setReminder(app, AlarmReceiver.class,
					time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
			long wait = alarm().getTriggerAtMs() - System.currentTimeMillis();
			assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());
			Calendar trigger = Calendar.getInstance();
			trigger.setTimeInMillis(alarm().getTriggerAtMs());
			assertEquals(time.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
			assertEquals(time.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
		}
	}

	@Test
	public void dailyAlarmUnlocksTheLowestLockedImageNotifiesAndRaisesTheBadge() throws Exception {
		launch();
		NotificationManager notifications =
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int day = 1; day <= 2; day++) {
			// Firing the alarm's PendingIntent delivers the broadcast as AlarmManager would; day 1
			// unlocks 4 while 9 stays locked, day 2 unlocks 9 while 14 stays locked, and the badge
			// count matches the day.
			alarm().operation.send();
			idleFor(0);
			assertTrue(AppsPrefs.getBckgrdState(app, 5 * day - 1));
			assertFalse(AppsPrefs.getBckgrdState(app, 5 * day + 4));
			assertEquals(day, AppsPrefs.getShortcutBadgeCount(app));
		}
		assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(notifications)
				.getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent()
				.getClassName());
	}

	/**
	 * Counts the "InterstitialAd" log lines whose message equals event, the interstitial logging
	 * "loaded" on each load and "shown" on each show.
	 */
	private long logged(String event) {
		return ShadowLog.getLogsForTag("InterstitialAd").stream()
				.filter(log -> log.msg.equals(event)).count();
	}

	@Test
	public void interstitialShowsOnEveryThirdCallAndReloads() {
		// Creating loads once and resets the counter; clearing the log afterwards leaves only
		// later events.
		Ads.createInterstitialAd(app);
		ShadowLog.clear();
		Ads.showInterstitialAd();
		Ads.showInterstitialAd();
		assertEquals(0, logged("shown"));
		// Call 3 shows the ad, whose close reloads it, so one "loaded" follows.
		Ads.showInterstitialAd();
		assertEquals(1, logged("shown"));
		assertEquals(1, logged("loaded"));
		// Counter: call 4 makes 4, the decrement 3, calls 5 and 6 make 4 and 5, none a multiple of
		// 3; call 7 reaches 6 and shows the second ad.
		Ads.showInterstitialAd();
		Ads.decrementAdCounter();
		Ads.showInterstitialAd();
		Ads.showInterstitialAd();
		assertEquals(1, logged("shown"));
		Ads.showInterstitialAd();
		assertEquals(2, logged("shown"));
	}
}
