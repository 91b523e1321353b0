package com.fennenia.frameworkV3;

import com.fennenia.wbdev.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does before each test; the engine stand-in's calls are read from its
 * log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		// PreferenceState keeps its instance across tests, as across an app's life
		new PreferenceState(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** The arguments of each logged engine call of that name, in order. */
	public static List<String> engineCalls(String name) {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FrameworkV3")) {
			if (item.msg.equals(name) || item.msg.startsWith(name + " ")) {
				calls.add(item.msg.substring(name.length()).trim());
			}
		}
		return calls;
	}
}
