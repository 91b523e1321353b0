/*
 * Checks that the default uncaught-exception handler set at start is a DDMExceptionHandler. A Java
 * crash and a native crash must each start a chooser wrapping an email whose text holds the
 * message. Each throwable must then be passed to DDMApplication.previousHandler.
 */
package com.fennenia.frameworkV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class CrashReportTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsMailedThenPassedOn() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof DDMExceptionHandler);

		final Throwable[] passedOn = new Throwable[1];
		// previousHandler is set to a lambda that records the throwable it receives, for the
		// assertSame checks.
		DDMApplication.previousHandler = (thread, exception) -> passedOn[0] = exception;
		RuntimeException crash = new RuntimeException("engine lost its box");
		handler.uncaughtException(Thread.currentThread(), crash);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("engine lost its box"));
		assertSame(crash, passedOn[0]);

		Error nativeCrash = new Error("engine crashed");
		DDMApplication.onNativeCrashed(nativeCrash);
		// getNextStartedActivity returns started intents in order, so this reads the second
		// chooser, the one for the native crash.
		email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("engine crashed"));
		assertSame(nativeCrash, passedOn[0]);
	}
}
