/*
 * Sends an upstream GCM message with an empty data bundle off the UI thread. The message id is
 * returned on success; on IOException it is logged and null is returned.
 */
package com.fennenia.wbdev;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Sends an upstream GCM message to SENDER_ID; its id comes from the activity's messageCounter.
 */
class GcmSendTask extends AsyncTask<Integer, Integer, String> {
	
	final MainActivity activity;
	
	GcmSendTask(MainActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		
		// incrementAndGet is atomic, so tasks running at once get different ids. A failed send
		// still uses up its number.
		String id = Integer.toString(activity.messageCounter.incrementAndGet());
		try {
			GoogleCloudMessaging.getInstance(activity).send(MainActivity.SENDER_ID + "@gcm.googleapis.com", id, new Bundle());
			return id;
		} catch (IOException e) {
			Log.w("GcmSendTask", "Sending message " + id + " failed: " + e.getMessage());
			return null;
		}
	}
}
