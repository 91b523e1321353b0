package com.fennenia.wbdev;

import android.content.Context;

import com.fennenia.frameworkV3.map.MapFactoryBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;

/**
 * The map factory backed by Google Maps; MainActivity installs it once the maps SDK is ready.
 */
public class GoogleMapFactory extends MapFactoryBase {
	
	static boolean initializeMaps(Context context) {
		
		return MapsInitializer.initialize(context) == ConnectionResult.SUCCESS;
	}
}
