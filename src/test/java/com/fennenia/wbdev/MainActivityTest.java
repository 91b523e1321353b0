/*
 * Robolectric tests of MainActivity's startup, as AppTestBase leaves it before each test: engine
 * initialisation, the certificate copy, the use count, the play services dialog and GCM
 * registration.
 */
package com.fennenia.wbdev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.PreferenceState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startHandsGameLayerToEngineAndCopiesCertificateOnce() throws Exception {
		List<String> init = engineCalls("nativeInit");
		assertEquals(1, init.size());
		// The expected prefix is the game layer's default toString, its class name and identity
		// hash in hex, so the match shows that the game layer itself was passed.
		String gameLayer = "android.widget.AbsoluteLayout{" + Integer.toHexString(System.identityHashCode(DDMActivity.rootViewGroup));
		assertTrue(init.get(0), init.get(0).startsWith(gameLayer) && init.get(0).contains(" 640 960 "));
		assertEquals(1, engineCalls("nativePreInit").size());

		File copied = new File(activity.getFilesDir(), "cacert.pem");
		try (InputStream asset = activity.getAssets().open("cacert.pem")) {
			// The copied file must match the asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
		}
		assertEquals(1, PreferenceState.GetInstance().getUseCount());
	}

	@Test
	public void missingPlayServicesShowsErrorDialogOnce() {
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		controller.pause().resume();
		// A pause and resume does not show the dialog a second time.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(activity.playServicesAvailable);
		// Back from the dialog, the check runs again
		activity.playServicesAvailable = true;
		activity.onActivityResult(MainActivity.REQUEST_PLAY_SERVICES, 0, null);
		// onActivityResult for REQUEST_PLAY_SERVICES reruns the check, which sets the flag back to
		// false.
		assertFalse(activity.playServicesAvailable);
	}

	@Test
	public void gcmRegistrationStoresIdForVersionCode() throws Exception {
		// Runs the task and waits at most 10 seconds for the registration id.
		String regid = new GcmRegisterTask(activity).execute((Integer)null, (Integer)null, (Integer)null).get(10, TimeUnit.SECONDS);

		int versionCode = DDMCommon.GetAppVersionCode(activity);
		assertNotNull(regid);
		assertEquals(regid, PreferenceState.GetInstance().getRegistrationIdForVersion(versionCode));
		// The id is stored under the current version code only, and the next code has none.
		assertNull(PreferenceState.GetInstance().getRegistrationIdForVersion(versionCode + 1));
	}
}
