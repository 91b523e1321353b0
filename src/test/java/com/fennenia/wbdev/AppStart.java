/*
 * Boots MainActivity through create, start, resume and visible. It then lets the main looper run
 * one second of posted work before capturing the window. The screenshot is drawn from the decor
 * view at the window's size, and the latest dialog, if any, is drawn centred on top. The file path
 * is relative to the working directory.
 */
package com.fennenia.wbdev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs MainActivity as Android starts it, prints the engine
 * stand-in's log and saves a screenshot of the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		// Without advancing the looper, work posted during startup would not have run before the
		// capture.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenshot);
		window.draw(canvas);
		if (ShadowDialog.getLatestDialog() != null) {
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			// Shifts the canvas so the dialog's decor view lands in the middle of the window.
			canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FrameworkV3")) {
			System.out.println("FrameworkV3: " + item.msg);
		}
		System.out.println("MainActivity " + (com.fennenia.frameworkV3.DDMActivity.isPaused ? "paused" : "running") + ", screenshot: target/screenshot.png");
	}
}
