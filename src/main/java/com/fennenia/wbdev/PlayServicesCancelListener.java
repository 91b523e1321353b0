package com.fennenia.wbdev;

import android.content.DialogInterface;
import android.util.Log;

/**
 * The Play Services error dialog was cancelled: the app goes on without GCM and maps.
 */
class PlayServicesCancelListener implements DialogInterface.OnCancelListener {
	
	final MainActivity activity;
	
	PlayServicesCancelListener(MainActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		activity.playServicesAvailable = false;
		Log.w("checkPlayServices", "Play Services dialog cancelled; running without GCM and maps.");
	}
}
