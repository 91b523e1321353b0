/*
 * Runs GCM registration off the UI thread. On success the id is saved in preferences, keyed by the
 * app's version code, and returned; on IOException it is logged and null is returned.
 */
package com.fennenia.wbdev;

import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.PreferenceState;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GCM under SENDER_ID and stores the id for the app's version code.
 */
class GcmRegisterTask extends AsyncTask<Integer, Integer, String> {
	
	final MainActivity activity;
	
	GcmRegisterTask(MainActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		
		try {
			String regid = GoogleCloudMessaging.getInstance(activity).register(MainActivity.SENDER_ID);
			// This runs only if register returned; when it throws, the catch skips the save and
			// the stored id stays as it was.
			PreferenceState.GetInstance().saveRegistrationIdForVersion(DDMCommon.GetAppVersionCode(activity), regid);
			return regid;
		} catch (IOException e) {
			Log.w("GcmRegisterTask", "Registration failed: " + e.getMessage());
			return null;
		}
	}
}
