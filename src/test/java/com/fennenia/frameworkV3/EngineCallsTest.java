/*
 * Calls the static DDMCommon helpers and the activity methods the engine uses, then checks their
 * effects through Robolectric shadows. The shadows cover dialogs, started intents, the clipboard,
 * files, preferences and sockets. Engine calls are read from the FrameworkV3 log with engineCalls.
 * Each test runs on an app that AppTestBase has just started.
 */
package com.fennenia.frameworkV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineCallsTest extends AppTestBase {

	@Test
	public void confirmAlertReportsChoiceAndCancel() {
		DDMCommon.Alert("Note", "Saved");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Saved", shadowOf(alert).getMessage().toString());

		// The last two arguments are callback ids: 11 is reported for the positive button and 12
		// for a cancel, as the final assertion checks.
		DDMCommon.ConfirmAlert("Delete", "Delete the box?", "Delete", "Keep", 11, 12);
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Keep", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This runs whatever the click queued on the main looper, so its callback is logged before
		// the check at the end.
		shadowOf(Looper.getMainLooper()).idle();

		DDMCommon.ConfirmAlert("Delete", "Delete the box?", "Delete", "Keep", 11, 12);
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive click on the first dialog gives 11 and the back press on the second gives
		// 12, in that order.
		assertEquals(Arrays.asList("11", "12"), engineCalls("nativeDoCallback"));
	}

	@Test
	public void systemScreensAndClipboard() {
		DDMCommon.GotoSettings();
		assertEquals("com.android.settings.Settings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		DDMCommon.OpenAppInStore();
		assertEquals("market://details?id=com.fennenia.wbdev", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.SendEmail("Hi", "<b>Look</b>", "friend@mail.example", "/sdcard/box.jpg");
		// SendEmail starts a chooser; the email intent itself is the chooser's EXTRA_INTENT.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:friend@mail.example", email.getDataString());
		assertEquals("Look", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("file:///sdcard/box.jpg", email.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// With an empty address the intent carries no mailto data, and this three-argument form
		// adds no attachment.
		activity.SendEmail("Hi", "Look", "");
		email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(email.getData());
		assertFalse(email.hasExtra(Intent.EXTRA_STREAM));

		DDMCommon.CopyToClipboard("box 7");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("box 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void filesAndAssets() throws Exception {
		String files = activity.getFilesDir().getAbsolutePath();
		String pem = DDMCommon.LoadAsset("cacert.pem");
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----MII"));
		// A missing asset gives an empty string, not null or an exception.
		assertEquals("", DDMCommon.LoadAsset("missing.txt"));

		DDMCommon.CopyAssetToFile("cacert.pem", files + "/copy.pem");
		assertTrue(DDMCommon.CopyFile(files + "/copy.pem", files + "/copy2.pem"));
		assertTrue(DDMCommon.MoveFile(files + "/copy2.pem", files + "/moved.pem"));
		assertFalse(new File(files + "/copy2.pem").exists());
		// The moved file has the same length as the copy it came from.
		assertEquals(new File(files + "/copy.pem").length(), new File(files + "/moved.pem").length());

		// A failed copy keeps the source
		assertFalse(DDMCommon.MoveFile(files + "/moved.pem", files + "/no/such/folder/x.pem"));
		assertTrue(new File(files + "/moved.pem").exists());
		// CopyFile reports a missing source by returning false.
		assertFalse(DDMCommon.CopyFile(files + "/none.pem", files + "/x.pem"));

		String folder = DDMCommon.CreateExternalAppFolder("saves");
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/fennenia/saves", folder);
		assertTrue(new File(folder).isDirectory());
		DDMCommon.SetFullAccess(files + "/moved.pem");
		assertTrue(new File(files + "/moved.pem").canWrite());
		DDMCommon.IsPathExist(files + "/moved.pem");

		// A GUID in text form is 36 characters long: 32 hex digits and 4 hyphens.
		assertEquals(36, DDMCommon.CreateGuid().length());
		assertTrue(DDMCommon.IsMatchRegex("box-12", "box-\\d+"));
		// The whole string must match: "box-12a" fails even though it starts with "box-12".
		assertFalse(DDMCommon.IsMatchRegex("box-12a", "box-\\d+"));
		assertEquals("box-#", DDMCommon.RegexReplace("box-12", "\\d+", "#"));
	}

	@Test
	public void expansionLookupsPickHighestVersion() throws Exception {
		// External storage is not mounted yet, so no expansion file is looked for.
		assertNull(DDMCommon.GetLatestApkExpansionPathName(activity));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage is now mounted, but the obb folder does not exist yet.
		assertNull(DDMCommon.GetLatestApkExpansionPathName(activity));
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.fennenia.wbdev");
		for (String name : new String[] { "main.3.com.fennenia.wbdev.obb", "main.12.com.fennenia.wbdev.obb", "patch.20.com.fennenia.wbdev.obb" }) {
			write(new File(obb, name), "x");
		}
		// Only the file name is returned. Versions compare as numbers, so 12 beats 3 (as text "3"
		// would sort after "12"), and the patch file is ignored even though its version, 20, is
		// higher.
		assertEquals("main.12.com.fennenia.wbdev.obb", DDMCommon.GetLatestApkExpansionPathName(activity));
		// Asking for one version gives the full path, and only when that exact main file exists;
		// versions 4 and 0 give null.
		assertEquals(obb + "/main.3.com.fennenia.wbdev.obb", DDMCommon.GetMainApkExpansionPathName(activity, 3));
		assertNull(DDMCommon.GetMainApkExpansionPathName(activity, 4));
		assertNull(DDMCommon.GetMainApkExpansionPathName(activity, 0));
	}

	@Test
	public void preferencesKeepValues() {
		// A key that was never saved reads as an empty string.
		assertEquals("", DDMCommon.GetPreference("level"));
		DDMCommon.SavePreference("level", "7");
		assertEquals("7", DDMCommon.GetPreference("level"));

		PreferenceState state = PreferenceState.GetInstance();
		state.increaseUseCount();
		// The count reads 2 after one increase, so one use was already counted before the test
		// body ran.
		assertEquals(2, state.getUseCount());
		state.saveMaxKeyboardHeight(400);
		// Saving 300 after 400 leaves 400 stored, as the reread below shows.
		state.saveMaxKeyboardHeight(300);
		// Before any saveRateIt, the value reads 1.
		assertEquals(1, state.getRateIt());
		state.saveRateIt(0);
		state.saveLicenseCheckFailureTimes(2);
		state.saveMustHaveResourceDownloaded(true, 5);
		state.saveEventAnalysticData("opened");

		// A lower height kept by a new instance leaves the stored maximum
		new PreferenceState(activity).saveMaxKeyboardHeight(200);
		// The new instance reads back from stored preferences, so these checks prove each value
		// was persisted, not only held in the earlier object.
		PreferenceState reread = new PreferenceState(activity);
		assertEquals(400, reread.getMaxKeyboardHeight());
		assertEquals(0, reread.getRateIt());
		assertEquals(2, reread.getLicenseCheckFailureTimes());
		assertTrue(reread.isMustHaveResourceDownloaded(5));
		// The downloaded flag is tied to the number it was saved with: true for 5, false for 6.
		assertFalse(reread.isMustHaveResourceDownloaded(6));
		assertEquals("opened", reread.getEventAnalysticData());
	}

	@Test
	public void deviceTypesAndScales() {
		// MainActivity is portrait
		assertEquals(DeviceResolutionManager.DEVICE_TYPE_IPHONE, DeviceResolutionManager.FindDeviceType(640, 960));
		// FindDeviceType also sets the suffix that GetDeviceSuffix returns: "-ipad" after this
		// lookup, "" after the next one.
		assertEquals(DeviceResolutionManager.DEVICE_TYPE_IPAD, DeviceResolutionManager.FindDeviceType(1536, 2048));
		assertEquals("-ipad", DeviceResolutionManager.GetDeviceSuffix());
		assertEquals(DeviceResolutionManager.DEVICE_TYPE_IPHONE5, DeviceResolutionManager.FindDeviceType(1080, 1920));
		assertEquals("", DeviceResolutionManager.GetDeviceSuffix());
		assertEquals(640, DeviceResolutionManager.GetTypeWidth(DeviceResolutionManager.DEVICE_TYPE_IPHONE5));
		assertEquals(1136, DeviceResolutionManager.GetTypeHeight(DeviceResolutionManager.DEVICE_TYPE_IPHONE5));

		// The smaller of the two ratios is chosen so the game fits: 1920/1024 = 1.875 and 1080/768
		// = 1.40625, giving 1.40625.
		assertEquals(1.40625f, DDMCommon.getScaleFactor(null, new android.graphics.Point(1920, 1080), 1024, 768), 0);
		assertEquals(DDMActivity.scaleFactor, DDMCommon.GetScreenScale(), 0);
		float density = activity.getResources().getDisplayMetrics().density;
		// dip2px rounds to the nearest pixel: at density 2.625, 10 dip gives 26.25 + 0.5, which is
		// truncated to 26.
		assertEquals((int) (10 * density + 0.5f), DDMCommon.dip2px(activity, 10));
		assertEquals(35, DDMCommon.GetSystemSDKVersion());
		assertEquals(1, DDMCommon.GetAppVersionCode(activity));
		assertFalse(DDMCommon.IsAmazon());
		DDMCommon.HasHardwareBackButton();
		assertEquals("US", DeviceInfo.getCountry());
		assertEquals("en", DeviceInfo.getLanguage());
	}

	@Test
	public void networkChecksReachLocalServer() throws Exception {
		assertTrue(NetworkManager.isConnect());
		ServerSocket server = null;
		// Tries ports upward from 20000 on the loopback address until one binds; a port already in
		// use throws, and the loop moves on.
		for (int port = 20000; server == null; port++) {
			try {
				server = new ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress());
			} catch (IOException taken) {
			}
		}
		short port = (short) server.getLocalPort();
		assertTrue(NetworkManager.serverAvailable("127.0.0.1", port));
		server.close();
		// Once the socket is closed nothing listens on the port, so the check fails.
		assertFalse(NetworkManager.serverAvailable("127.0.0.1", port));
	}

	@Test
	public void callbacksReachEngine() {
		activity.DoCallback(1);
		activity.DoOneTimeCallback(2);
		activity.ReleaseCallback(3);
		activity.DoThreadCallback(4);
		activity.DoThreadOneTimeCallback(5);
		// Runs anything the thread variants queued on the main looper before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		// DoCallback and DoThreadCallback both reach nativeDoCallback, in the order they were
		// called.
		assertEquals(Arrays.asList("1", "4"), engineCalls("nativeDoCallback"));
		assertEquals(Arrays.asList("2", "5"), engineCalls("nativeDoOneTimeCallback"));
		assertEquals(Arrays.asList("3"), engineCalls("nativeReleaseCallback"));
	}

	@Test
	public void keyboardShownAndHiddenReachEngineAndListeners() throws Exception {
		final List<String> heard = new ArrayList<String>();
		activity.RegisteKeyboardVisibilityChangeListener((shown, height) -> heard.add(shown + " " + height));
		// The listener gets this stored maximum as the shown height.
		DDMActivity.maxKeyboardHeight = 400;
		activity.simulateKeyboardShown();
		assertEquals(Arrays.asList("true 400"), heard);
		// The engine gets the keyboard height in game units. For example, 400 + bottomOffset 0 -
		// viewportTop 0 at scaleFactor 2 gives 200. The width before it is gameRect's width
		// divided by the same factor, truncated.
		int expected = (int) ((400 + DDMActivity.bottomOffset - DDMActivity.viewportTop) / DDMActivity.scaleFactor);
		assertEquals((int) (DDMActivity.gameRect.width() / DDMActivity.scaleFactor) + " " + expected,
				engineCalls("nativeOnKeyboardShown").get(0));

		// Back closes the shown keyboard; the engine is not asked about the key
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("true 400", "false 0"), heard);
		assertEquals(1, engineCalls("nativeOnKeyboardHiden").size());
		assertTrue(engineCalls("nativeOnBackButton").isEmpty());

		// A hide with no keyboard shown still reaches the engine and raises the count to 2.
		activity.simulateKeyboardHidden();
		assertEquals(2, engineCalls("nativeOnKeyboardHiden").size());

		// The frame timer that checks the keyboard starts again after a stop
		((DDMActivity) activity).frameTimer.Stop();
		((DDMActivity) activity).frameTimer.Start();

		// A shown keyboard that no longer takes text is found gone once its first 500 ms are over
		android.widget.EditText field = new android.widget.EditText(activity);
		DDMActivity.rootViewGroup.addView(field);
		field.requestFocus();
		activity.simulateKeyboardShown();
		activity.checkKeyboard();
		// The third entry is the show just made; the check inside the delay adds nothing.
		assertEquals(3, heard.size());
		// Sleeping 100 ms beyond KEYBOARD_DELAY_MS puts the next check past the delay.
		Thread.sleep(DDMActivity.KEYBOARD_DELAY_MS + 100);
		activity.checkKeyboard();
		assertEquals("false 0", heard.get(3));
		assertEquals(3, engineCalls("nativeOnKeyboardHiden").size());

		int bottom = DDMActivity.gameRect.bottom;
		// Only a y strictly below the top of the largest keyboard counts. For example, with bottom
		// 1000 and viewportTop 0, 601 is below and 600 is not.
		assertTrue(activity.isBelowMaxKeyboard(bottom - 400 + DDMActivity.viewportTop + 1));
		assertFalse(activity.isBelowMaxKeyboard(bottom - 400 + DDMActivity.viewportTop));
	}
}
