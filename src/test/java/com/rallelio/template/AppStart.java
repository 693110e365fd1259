/*
 * Starts the manifest's launcher activity under Robolectric, lets five seconds of main-looper time
 * pass, then paints the activity's window and any DialogFragment it holds onto one bitmap saved as
 * target/screen.png, and prints what was showing.
 */
package com.rallelio.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric (see README): the launcher activity after the splash's 5 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The class comes from the MAIN/LAUNCHER entry the package manager resolves, so the test
		// follows whatever the manifest names; setup() runs create, start and resume.
		Activity screen = Robolectric.buildActivity(Class.forName(app.getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
		// Runs every task posted to the main looper that falls due within five seconds of virtual
		// time, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		View decor = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		decor.draw(canvas);
		String shown = screen.getClass().getSimpleName();
		// A dialog draws in its own window, which the activity's decor does not include, so each
		// DialogFragment's window is drawn separately on top.
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager()
				.getFragments()) {
			if (fragment instanceof DialogFragment) {
				View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
				// Black at alpha 0x99 over the whole picture dims the screen beneath the dialog.
				canvas.drawColor(0x99000000);
				// Centres the dialog, e.g. a 1080-pixel-wide picture and a 900-pixel dialog give
				// an x offset of 90.
				canvas.translate((picture.getWidth() - dialog.getWidth()) / 2f,
						(picture.getHeight() - dialog.getHeight()) / 2f);
				dialog.draw(canvas);
				shown += " with the dialog " + fragment.getClass().getSimpleName();
			}
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app shows " + shown + "; picture: target/screen.png");
	}
}
