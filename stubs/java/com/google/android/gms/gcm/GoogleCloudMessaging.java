/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm), which no registry serves. GCM
 * is a messaging server and is not rebuilt: register issues a new registration id for each call,
 * send takes the message and logs it, and nothing makes up incoming messages. Only the members
 * that the app calls are here.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static GoogleCloudMessaging instance;

	final Context context;

	GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** The type of a received GCM intent; null for any other intent. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return context.getPackageName() + ":" + UUID.randomUUID();
	}

	public void send(String to, String msgId, Bundle data) throws IOException {
		if (to == null || msgId == null) {
			throw new IOException("INVALID_PARAMETERS");
		}
		Log.i("GoogleCloudMessaging", "send " + msgId + " to " + to + ": " + data);
	}
}
