/*
 * Matches a screen size against three reference resolutions and remembers the closest one so its
 * asset suffix can be looked up later. setOrientation must run first, because it fills the
 * resolutions table, null until then, with landscape or portrait sizes. FindDeviceType scores each
 * entry through GetScaleForType, GetScaledWidth and GetScaledHeight and stores the winner in
 * selectedIndex for GetDeviceSuffix.
 */
package com.fennenia.frameworkV3;

public class DeviceResolutionManager {
	static boolean landscape = true;
	static ResolutionDescription[] resolutions;
	
	public final static int DEVICE_TYPE_IPHONE = 2;
	public final static int DEVICE_TYPE_IPAD = 4;	
	public final static int DEVICE_TYPE_IPHONE5 = 16;
		
	static int selectedIndex;
	static void setOrientation(boolean orientation) {
		landscape = orientation;
		if (landscape) {
			resolutions = new ResolutionDescription[] { 
					new ResolutionDescription(DEVICE_TYPE_IPHONE, 960, 640, ""),
				  new ResolutionDescription(DEVICE_TYPE_IPAD, 1024, 768, "-ipad"),
				  new ResolutionDescription(DEVICE_TYPE_IPHONE5, 1136, 640, "")
			};
		} else {
			resolutions = new ResolutionDescription[] { 
					new ResolutionDescription(DEVICE_TYPE_IPHONE, 640, 960, ""),
				  new ResolutionDescription(DEVICE_TYPE_IPAD, 768, 1024, "-ipad"),
				  new ResolutionDescription(DEVICE_TYPE_IPHONE5, 640, 1136, "")
			};
		}
	}
	
	// picks the resolution whose scaled area leaves the smallest difference to the screen area
	public static int FindDeviceType(int screenWidth, int screenHeight) {
		int smallestMatch = screenWidth * screenHeight;
		int deviceIndex = 0;
		// The loop passes i+1 because the scale helpers take a 1-based table position, not an id
		// constant such as DEVICE_TYPE_IPAD.
		for(int i=0; i<resolutions.length; i++) {
			float scale = GetScaleForType(screenWidth, screenHeight, i+1);
			int scaledWidth = GetScaledWidth(screenWidth, i+1, scale);
			int scaledHeight = GetScaledHeight(screenHeight, i+1, scale);
			// Example: a 1920x1080 screen with scale 1.6875 for the 1136x640 entry scales it to
			// 1917x1080, so the difference is 1920*1080 - 1917*1080 = 3240. The search starts from
			// the full screen area, and index 0 stays chosen if no entry beats it.
			int areaDiff = screenWidth * screenHeight - scaledWidth * scaledHeight;
			if (areaDiff < smallestMatch) {
				smallestMatch = areaDiff;
				deviceIndex = i;
			}	
		}
		selectedIndex = deviceIndex;
		return resolutions[deviceIndex].id;
	}
	
	public static String GetDeviceSuffix() {
		return resolutions[selectedIndex].label;
	}
	
	public static float GetScaleForType(int screenWidth, int screenHeight, int type) {
		float screenAspectRatio = (float)screenWidth / screenHeight;		
		float scale;
		// A screen wider than the entry's aspect ratio is fitted by height, otherwise by width.
		if (screenAspectRatio > resolutions[type-1].aspectRatio )
			scale = (float)screenHeight / resolutions[type-1].height;
		else
			scale = (float)screenWidth / resolutions[type-1].width;			
		return scale;
	}
	
	public static int GetScaledWidth(int screenWidth, int type, float scale) {
		float scaledWidth = resolutions[type-1].width * scale;
		// A result within one pixel of the screen width snaps to it exactly, absorbing float
		// error; anything further off is truncated toward zero.
		if (Math.abs(screenWidth - scaledWidth) < 1)		
			return screenWidth;
		else
			return (int)scaledWidth;
	}

	public static int GetScaledHeight(int screenHeight, int type, float scale) {
		float scaledHeight = resolutions[type-1].height * scale;
		if (Math.abs(screenHeight - scaledHeight) < 1)
			return screenHeight;
		else
			return (int)scaledHeight;
	}
	
	public static String GetSuffixForType(int type) {
		return resolutions[type-1].label;
	}

	public static int GetTypeWidth(int type) {
		int width = 0;
		// Unlike the position-based helpers, this searches by id and returns 0 when no entry
		// carries the given id.
		for(int i = 0; i<resolutions.length; i++) {
			if (resolutions[i].id == type) {
				width = resolutions[i].width;
				break;
			}
		}
		return width;
	}

	public static int GetTypeHeight(int type) {
		int height = 0;
		for(int i = 0; i<resolutions.length; i++) {
			if (resolutions[i].id == type) {
				height = resolutions[i].height;
				break;
			}
		}
		return height;
	}
	
	public static float GetTypeRate(int type) {
		float rate = resolutions[type-1].aspectRatio;
		return rate;
	}
}
