/*
 * Tracks the device position from the network and GPS providers and forwards chosen fixes to
 * native code. The constructor seeds lastLocation from the last known fix of the best enabled
 * provider, and StartDetect(long) stores the native handle and registers one listener per
 * provider. A new fix replaces lastLocation only when isBetterLocation prefers it. Native code
 * hears of the new fix only if it moved at least minDistance metres, always on the UI thread under
 * DDMActivity.nativeLock.
 */
package com.fennenia.frameworkV3.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.fennenia.frameworkV3.DDMActivity;

public class LocationHelper {
	Context context;
	static LocationHelper sInstance;
	long nativeHandle;
	/**
	 * Smallest move in metres, as measured by Location.distanceTo, that triggers a notification.
	 */
	static float minDistance = 1.0f;
	static class MyLocationListner implements LocationListener {
		final LocationHelper helper;
		MyLocationListner(LocationHelper helper) {
			this.helper = helper;
		}

		/**
		 * With nothing stored, the fix is kept and sent at once. After that, every fix must beat
		 * the stored one, even when that is the last known fix seeded by the constructor. A better
		 * fix 0.4 m from the old one is kept silently, so later fixes are compared with it.
		 */
		@Override
		public void onLocationChanged(Location loc) {
			Log.w("onLocationChanged", loc.getProvider() + " " + loc.getLatitude() + " " + loc.getLongitude());

			if (helper.lastLocation != null) {
				if (helper.isBetterLocation(loc, helper.lastLocation)) {
					Location last = helper.lastLocation;
					helper.lastLocation = loc;
					if (helper.lastLocation.distanceTo(last) >= minDistance) {
						helper.notifyLocationChanged();
					}
				}
			} else {
				helper.lastLocation = loc;
				helper.notifyLocationChanged();
			}
		}
		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {}		
	}

    /**
     * A fix more than MIN_TIME_DELTA (30 000 ms) newer wins outright, as with a gap of +45 000 ms,
     * and one more than 30 000 ms older loses. Inside that window the accuracy radii decide, their
     * difference truncated to int: 12.7 against 10.2 gives 2, so less accurate. Such a fix still
     * wins if it is newer, from the same provider and at most 200 worse.
     */
    protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        boolean isSignificantlyNewer = newLocation.getTime() - currentBestLocation.getTime() > MIN_TIME_DELTA;
        boolean isSignificantlyOlder = newLocation.getTime() - currentBestLocation.getTime() < -MIN_TIME_DELTA;
        boolean isNewer = newLocation.getTime() - currentBestLocation.getTime() > 0;

        // If it's been more than thirty seconds since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
        // If the new location is more than thirty seconds older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = equalsNullSafe(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean equalsNullSafe(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        } else {
            return str1.equals(str2);
        }
    }

	public LocationHelper(Context context) {
		this.context = context;
		sInstance = this;

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		String provider = locationManager.getBestProvider(criteria, true);
		// With every provider off there is no best one, and so no last location.
		lastLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
	}

	private static final int MIN_TIME_DELTA = 30 * 1000;

	/**
	 * The constructor assigns sInstance itself, so the new object need not be kept here;
	 * DDMActivity.instance must already exist.
	 */
	public static LocationHelper GetInstance() {
		if (sInstance == null) {
			new LocationHelper(DDMActivity.instance);
		}

		return sInstance;
	}
	
	public static boolean Available() {
		LocationManager locationManager = (LocationManager) DDMActivity.instance.getSystemService(Context.LOCATION_SERVICE);
		boolean hasGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return (hasGPS || hasNetwork);
	}

	Location lastLocation = null;
	private LocationListener gpsListener = null, networkListener = null;
	LocationManager locationManager; 

	public Location LastLocation() {
		return lastLocation;
	}

	public void StartDetect(long nativeHandle) {
		this.nativeHandle = nativeHandle;
		StartDetect();
	}

	/**
	 * Updates come every 2000 ms with no distance filter, which the listener applies instead. Each
	 * call overwrites the stored listeners, and StopDetect removes only the latest pair.
	 */
	public void StartDetect() {
		networkListener = new MyLocationListner(this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, networkListener);

		gpsListener = new MyLocationListner(this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
	}

	public void StopDetect() {
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(gpsListener);
	}

	void notifyLocationChanged() {
		// The runnable reads lastLocation when it runs, not when it is posted, so it sends the
		// newest kept fix, narrowed to float.
		DDMActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (DDMActivity.nativeLock) {
					nativeOnLocationChanged(nativeHandle, (float) lastLocation.getLatitude(),(float) lastLocation.getLongitude());
				}
			}
		});
	}

	native final void nativeOnLocationChanged(long handle, float x, float y);

}
