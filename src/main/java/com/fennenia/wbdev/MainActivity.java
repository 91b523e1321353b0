/*
 * An activity built on DDMActivity that gives fixed answers to the framework's hooks and sets up
 * Google Play services. onCreate checks Play services and, when they are present, starts
 * background GCM registration if no registration id is stored for the current app version code.
 * onResume repeats the check until it succeeds once. Results from the error dialog return through
 * onActivityResult under request code 201.
 */
package com.fennenia.wbdev;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.PreferenceState;
import com.fennenia.frameworkV3.map.MapFactoryBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends DDMActivity {
	
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final int REQUEST_PLAY_SERVICES = 201;
	boolean playServicesAvailable = false;
	/**
	 * Set before the dialog is shown and never cleared in this class, so onCreate and every later
	 * onResume share at most one dialog.
	 */
	boolean errorDialogShown = false;
	GoogleCloudMessaging gcm;
	AtomicInteger messageCounter = new AtomicInteger();
	
	@Override
	public boolean isLandscape() {
		
		return false;
	}
	
	/************* Overrides **************************** */
	
	@Override
	public String GetAppId() {
	
		return "orange"; // Your app id here
	}
	@Override
	public int GetIcon() {
		
		// Your app logo here
		return R.drawable.ic_launcher;
	}
	@Override
	public void OpenAppInStore() {
		
		// Set your own package name here
		String appPackageName = "com.fennenia.wbdev";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackageName));
		startActivity(intent);
	}
	@Override
	protected void onPreInit() {
		
		// Install the Google map factory when Play Services and maps are available
		if((GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) && GoogleMapFactory.initializeMaps(this)) {
			// Replaces the shared static factory only when both the availability check and map
			// initialisation succeed; otherwise MapFactoryBase keeps whatever factory it already
			// holds.
			MapFactoryBase.mapFactory = new GoogleMapFactory();
		}
	}
	
	/************* Common **************************** */
	
	void sendMessage(String message) {
	    new GcmSendTask(this).execute(null, null, null);
	}
	private boolean checkPlayServices() {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
		    // Every failure returns false, whether or not a dialog appears, so onCreate skips GCM
		    // setup on that pass.
		    if (GooglePlayServicesUtil.isUserRecoverableError(result) && !errorDialogShown) {
		    	errorDialogShown = true;
		        GooglePlayServicesUtil.getErrorDialog(result, this, REQUEST_PLAY_SERVICES, new PlayServicesCancelListener(this)).show();
		    } else {
		        Log.w("checkPlayServices", "This device is not supported.");
		    }
		    return false;
		}
		else {
			// Caching success lets onResume skip further checks.
			playServicesAvailable = true;
			return true;
		}
	}
	private void registerInBackground() {
		
		GcmRegisterTask task = new GcmRegisterTask(this);
		task.execute(null, null, null);
	}
	
	// Re-check Play Services after the error dialog returns
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    switch(requestCode) {
	        case REQUEST_PLAY_SERVICES:
	        	
        		// Decides from a fresh availability query rather than from resultCode or data.
        		if (ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)) {
                    // success
           			playServicesAvailable = true;
                }
        		else
       				playServicesAvailable = false;
           		break;
           		
	        default:
	        	
	            super.onActivityResult(requestCode, resultCode, data);
	            break;
	    }
	}
	
	/************* Lifecycle **************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
		if (checkPlayServices()) {
	        gcm = GoogleCloudMessaging.getInstance(this);
			// A null or empty id for the current version code starts registration on a background
			// task.
			String regid = PreferenceState.GetInstance().getRegistrationIdForVersion(DDMCommon.GetAppVersionCode(this));
	        if (regid == null || regid.isEmpty())
				registerInBackground();
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Check device for Play Services APK.
		if (!playServicesAvailable)
			checkPlayServices();
	}
}
