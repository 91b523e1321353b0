/*
 * On startup, wraps the existing default uncaught-exception handler with one that logs the stack
 * trace and mails it before passing the crash on. The static onNativeCrashed entries do the same
 * for native crashes. They depend on DDMActivity.instance being set, and the Error variant also
 * needs onCreate to have run so that previousHandler exists.
 */
package com.fennenia.frameworkV3;

import android.app.Application;
import android.util.Log;

public class DDMApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Thread.setDefaultUncaughtExceptionHandler(new DDMExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
	}
	
	/**
	 * Reports a synthetic Error's stack trace but does not pass it to previousHandler.
	 */
	public static void onNativeCrashed()
	{
		Error error = new Error("onNativeCrashed");
		String exception = Log.getStackTraceString(error);
		
		Log.e("DDMExceptionHandler", exception);
		
		DDMActivity.instance.SendEmail("Orange crash call stack", exception, "crash-reports@mail.example");
	}
	
	public static void onNativeCrashed(Error error)
	{
		String exception = Log.getStackTraceString(error);
		
		Log.e("DDMExceptionHandler", exception);
		
		DDMActivity.instance.SendEmail("Orange crash call stack", exception, "crash-reports@mail.example");
		previousHandler.uncaughtException(Thread.currentThread(), error);
	}
	
	/**
	 * Set by the DDMExceptionHandler constructor.
	 */
	static Thread.UncaughtExceptionHandler previousHandler;	
}
