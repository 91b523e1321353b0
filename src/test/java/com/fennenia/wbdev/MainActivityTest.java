package com.fennenia.wbdev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.PreferenceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshPreferences() {
		// PreferenceState keeps its instance across tests, as across an app's life
		new PreferenceState(RuntimeEnvironment.getApplication());
	}

	static String engineLog(String name) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FrameworkV3")) {
			if (item.msg.startsWith(name + " ")) {
				return item.msg;
			}
		}
		return null;
	}

	@Test
	public void startHandsGameLayerToEngineAndCopiesCertificateOnce() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		String init = engineLog("nativeInit");
		assertNotNull(init);
		String gameLayer = "android.widget.AbsoluteLayout{" + Integer.toHexString(System.identityHashCode(DDMActivity.rootViewGroup));
		assertTrue(init, init.startsWith("nativeInit " + gameLayer) && init.contains(" 640 960 "));
		assertNotNull(engineLog("nativePreInit"));

		File copied = new File(activity.getFilesDir(), "cacert.pem");
		try (InputStream asset = activity.getAssets().open("cacert.pem")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
		}
		assertEquals(1, PreferenceState.GetInstance().getUseCount());
	}

	@Test
	public void missingPlayServicesShowsErrorDialogOnce() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		controller.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(!controller.get().playServicesAvailable);
	}

	@Test
	public void gcmRegistrationStoresIdForVersionCode() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String regid = new GcmRegisterTask(activity).execute((Integer)null, (Integer)null, (Integer)null).get(10, TimeUnit.SECONDS);

		int versionCode = DDMCommon.GetAppVersionCode(activity);
		assertNotNull(regid);
		assertEquals(regid, PreferenceState.GetInstance().getRegistrationIdForVersion(versionCode));
		assertNull(PreferenceState.GetInstance().getRegistrationIdForVersion(versionCode + 1));
	}
}
