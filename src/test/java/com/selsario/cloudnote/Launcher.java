package com.selsario.cloudnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host (README, "Start"; not part of the test run): the
 * activity the manifest names for MAIN/LAUNCHER, then each activity the app starts, as Android
 * would. Prints what each screen shows and saves it as target/screens/NN-Activity.png. A launch
 * ends when the app starts nothing more, as when a screen waits for the user; then the app is
 * launched a second time, as from the home screen (a first launch stops at the guide).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		CloudNoteApp app = CloudNoteApp.getInstance();
		AppHost.bindSyncService();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File dir = new File("target/screens");
		dir.mkdirs();
		int n = 1;
		for (int launch = 0; launch < 2; launch++) {
			n = launch(new Intent(intent), dir, n);
		}
	}

	private int launch(Intent intent, File dir, int n) throws Exception {
		ActivityController<? extends Activity> prev = null;
		for (; intent != null; n++) {
			if (prev != null) prev.pause();
			ActivityController<? extends Activity> cur = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			if (prev != null) {
				prev.stop();
				if (prev.get().isFinishing()) prev.destroy();
			}
			Activity a = cur.get();
			String name = String.format("%02d-%s", n, a.getClass().getSimpleName());
			View root = a.getWindow().getDecorView();
			System.out.println("== " + name + ": " + AppHost.texts(root).replace('\n', ' '));
			Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bm));
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// the app's own timers (the splash) run out; then its next activity, if any
			for (int t = 0; t < 50 && (intent = shadowOf(a).getNextStartedActivity()) == null; t++)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			prev = cur;
		}
		return n;
	}
}
