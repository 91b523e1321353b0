/*
 * Broadcasts the launcher's install-shortcut intent for the main activity, then stores a flag in
 * preferences so that later calls return at once. DDMActivity.instance and the PreferenceState
 * instance must exist before the call.
 */
package com.fennenia.frameworkV3;

import android.content.Intent;

/**
 * Puts the shortcut to MainActivity on the home screen once; preferences remember that it was
 * made.
 */
public class ShortCutHelper {
	static final String shortCutKey = "shortCutCreated";

	public static void GuranteeShortCut() {
		PreferenceState preferences = PreferenceState.GetInstance();
		// Any nonzero stored value means the shortcut was already sent; 0, the default, means it
		// never was.
		if (preferences.getInt(shortCutKey, 0) != 0) {
			return;
		}
		DDMActivity activity = DDMActivity.instance;
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClassName(activity, DDMActivity.MAIN_ACTIVITY_CLASS);

		Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, activity.GetIcon()));
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortCut.putExtra("duplicate", false);
		activity.sendBroadcast(shortCut);
		// The flag is saved once the broadcast is sent, whether or not the launcher acted on it.
		preferences.saveInt(shortCutKey, 1);
	}
}
