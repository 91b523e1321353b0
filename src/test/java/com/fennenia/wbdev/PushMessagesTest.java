/*
 * Robolectric tests of push message handling for GCM and ADM. Each delivery goes through a
 * broadcast receiver, which starts an intent service that the test then builds and runs by hand.
 * While the activity is paused, a message becomes notification 1; while it runs, the message goes
 * to the engine as JSON. Further tests check ADM checksums and registration, and the JSON built
 * from both payload shapes.
 */
package com.fennenia.wbdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.PreferenceState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

public class PushMessagesTest extends AppTestBase {

	Application app;
	NotificationManager notifications;

	@Before
	public void findServices() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	void deliverGcm(Bundle extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
		new GcmBroadcastReceiver().onReceive(app, message);
		// The receiver only starts the service. Robolectric records the start, and the test runs
		// the service's handleIntent itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// Runs the tasks the service posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Notification notification) {
		// Throws NullPointerException if the notification has no EXTRA_TEXT.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void gcmMessageGoesToTrayWhilePausedAndToEngineWhileRunning() {
		Bundle extras = new Bundle();
		extras.putString("text", "Your box is ready");

		controller.pause();
		deliverGcm(extras);
		assertEquals("Your box is ready", text(shadowOf(notifications).getNotification(1)));
		// The tap intent is built immutable.
		assertTrue(shadowOf(notifications).getNotification(1).contentIntent.isImmutable());

		controller.resume();
		deliverGcm(extras);
		// Notification 1 is gone once the activity runs again, and the message reaches the engine
		// as JSON holding its text.
		assertNull(shadowOf(notifications).getNotification(1));
		assertTrue(engineCalls("nativeHandleNotification").get(0).contains("\"text\":\"Your box is ready\""));
	}

	@Test
	public void emptyGcmMessageBecomesNotification() {
		// GcmBroadcastReceiver adds its wake lock id, so only the service itself sees no extras
		Intent empty = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle());
		// The service is run directly, skipping the receiver, so its intent has no extras at all.
		Robolectric.buildIntentService(GcmIntentService.class, empty).create().handleIntent();
		assertEquals("Received empty message from GCM", text(shadowOf(notifications).getNotification(1)));
	}

	void deliverAdm(Intent intent) {
		// Takes the same path as GCM, but the started service is not checked by class.
		new ADMMessageHandler.MessageAlertReceiver().onReceive(app, intent);
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(ADMMessageHandler.class, started).create().handleIntent();
	}

	Intent admMessage(String checksum) {
		// The consolidation key's name comes from a string resource.
		return new Intent("com.amazon.device.messaging.intent.RECEIVE")
				.putExtra("text", "Hello").putExtra("data_id", "7")
				.putExtra(app.getString(R.string.json_data_consolidation_key), "news")
				.putExtra("adm_message_md5", checksum);
	}

	boolean checksumWarned() {
		// Any log line under this tag counts as a checksum warning.
		return !ShadowLog.getLogsForTag("verifyMD5Checksum").isEmpty();
	}

	@Test
	public void admMessageArrivesAndChecksumIsVerified() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("text", "Hello");
		data.put("data_id", "7");
		// The checksum covers only text and data_id, not the consolidation key, and it still
		// matches.
		String checksum = new ChecksumCalculator().calculate(data);

		controller.pause();
		deliverAdm(admMessage(checksum));
		assertFalse(checksumWarned());
		assertEquals("Hello", text(shadowOf(notifications).getNotification(1)));

		notifications.cancelAll();
		deliverAdm(admMessage("wrong"));
		assertTrue(checksumWarned());
		// A wrong checksum is logged, yet the message is still shown.
		assertEquals("Hello", text(shadowOf(notifications).getNotification(1)));
	}

	@Test
	public void admRegistrationStoresIdForVersionCode() {
		deliverAdm(new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("registration_id", "amzn1.adm-registration.42"));
		int versionCode = DDMCommon.GetAppVersionCode(app);
		assertEquals("amzn1.adm-registration.42", PreferenceState.GetInstance().getRegistrationIdForVersion(versionCode));
		// The id is stored for the current version code and returned as the registration id.
		assertEquals("amzn1.adm-registration.42", DDMCommon.GetRegistrationID());
	}

	@Test
	public void putNotificationJsonReadsBothPayloadShapes() throws Exception {
		Bundle nested = new Bundle();
		nested.putString("data", "{\"fromId\":\"12\",\"id\":\"34\"}");
		nested.putInt("badge", 3);
		nested.putString("text", "Hi");
		// The data value is a JSON string whose fields are lifted to the top level.
		JSONObject json = DDMCommon.GetPutnotificationJson(nested);
		assertEquals("12", json.getString("fromId"));
		assertEquals("34", json.getString("id"));
		assertEquals(3, json.getInt("badge"));
		assertEquals("Hi", json.getString("alert"));
		// The text fills both alert and text.
		assertEquals("Hi", json.getString("text"));

		Bundle flat = new Bundle();
		flat.putString("data_fromId", "56");
		flat.putString("data_id", "78");
		flat.putString("badge", "5");
		flat.putString("alert", "Look");
		json = DDMCommon.GetPutnotificationJson(flat);
		assertEquals("56", json.getString("fromId"));
		assertEquals("78", json.getString("id"));
		// A badge given as a string is read as the number 5.
		assertEquals(5, json.getInt("badge"));
		assertEquals("Look", json.getString("alert"));
		// With no text key, text falls back to a fixed default message.
		assertEquals("Unkonw message", json.getString("text"));
	}
}
