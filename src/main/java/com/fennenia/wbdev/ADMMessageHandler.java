package com.fennenia.wbdev;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.PreferenceState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles ADM registration events and incoming ADM messages. Received
 * messages are passed on to DDMActivity as push notifications.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {

	/**
	 * Bundle key of the checksum sent with each message; it is excluded from its own computation.
	 */
	private static final String MD5_CHECKSUM_STRING = "adm_message_md5";

	/**
	 * The receiver that delivers ADM message intents to ADMMessageHandler.
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {

		/**
		 * This is the empty constructor of the MessageAlertReceiver class.
		 * It takes the handler class (ADMMessageHandler.class) as a parameter.
		 */
		public MessageAlertReceiver() {
			// Binds this receiver to ADMMessageHandler, which handles the intents it receives.
			super(ADMMessageHandler.class);
		}
	}

	/**
	 * This is the empty constructor of the ADMMessageHandler class.
	 * It takes the name of the class to super as a parameter.
	 */
	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * This function is called when a message is sent from the server.
	 * 
	 * @param intent
	 *            The intent passed when the message is sent from the server.
	 */
	@Override
	protected void onMessage(final Intent intent) {
		Log.i("onMessage", "received a message");

		final Bundle extras = intent.getExtras();

		/**
		 * Check for MD5 checksum to verify the presence of all the data
		 * received. A failed check is only logged; the message is still
		 * passed on.
		 */
		verifyMD5Checksum(extras);

		// Runs after the checksum check whatever its result, passing the extras on unchanged.
		DDMActivity.OnPushNotification(extras, this);
	}

	@Override
	protected void onRegistered(final String newRegistrationId) {
		Log.i("onRegistered", newRegistrationId);
		// The registration ID is stored against the current app version code.
		PreferenceState.GetInstance().saveRegistrationIdForVersion(DDMCommon.GetAppVersionCode(ADMMessageHandler.this), newRegistrationId);
	}

	@Override
	protected void onRegistrationError(final String error) {
		Log.e("onRegistrationError", error);
	}

	@Override
	protected void onUnregistered(final String oldRegistrationId) {
		Log.i("onUnregistered", oldRegistrationId);
	}

	/**
	 * This function verifies the MD5 checksum of the message received from ADM.
	 * Given a Bundle, it computes the MD5 checksum of the data values in the
	 * bundle and checks the result with the ADM computed checksum that was
	 * received as part of the bundle. In message checksum computation, the
	 * consolidationKey and the checksum values are not used.
	 * 
	 * @param extras
	 * 
	 *            the bundle containing message data.
	 */
	private void verifyMD5Checksum(final Bundle extras) {
		// The consolidation key name comes from a string resource, so it has to match the key the
		// server sends.
		final String consolidationKeyKey = getString(
				R.string.json_data_consolidation_key);

		/*
		 * Gather the list of all the keys being sent in the Bundle.
		 */
		Set<String> keys = extras.keySet();

		/*
		 * Filter out the consolidation key and the md5 checksum value from the
		 * computation of checksum.
		 */
		Map<String, String> messageData = new HashMap<String, String>();
		// The checksum and consolidation key are left out so the computed value covers only the
		// message data the server hashed.
		for (String key : keys) {
			if (!key.equals(MD5_CHECKSUM_STRING) 
					&& !key.equals(consolidationKeyKey)) {
				messageData.put(key, extras.getString(key));
			}
		}

		/*
		 * Compute the checksum and match it with the received checksum.
		 */
		ChecksumCalculator calculator = new ChecksumCalculator();
		String computedChecksum = calculator.calculate(messageData);
		String admComputedChecksum = extras.getString(MD5_CHECKSUM_STRING);

		// Both sides are trimmed so surrounding whitespace alone never counts as a mismatch; a
		// mismatch is only logged and does not stop the message.
		if (!admComputedChecksum.trim().equals(computedChecksum.trim())) {
			Log.w("verifyMD5Checksum",
					"SampleADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors");
		}
	}

}
