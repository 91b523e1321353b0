/*
 * An uncaught-exception handler that stores the earlier default handler in
 * DDMApplication.previousHandler. On a crash it logs and mails the stack trace, then hands the
 * exception to that earlier handler. It needs DDMActivity.instance to exist at crash time.
 */
package com.fennenia.frameworkV3;

import android.util.Log;

class DDMExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	final DDMApplication application;
    
    public DDMExceptionHandler(final DDMApplication application,  Thread.UncaughtExceptionHandler previousHandler) 
    {
      this.application = application;
      DDMApplication.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) 
	{
		String rootCause = Log.getStackTraceString(exception);
		
		Log.e("DDMExceptionHandler", rootCause);
		
		DDMActivity.instance.SendEmail("Orange crash call stack", rootCause, "crash-reports@mail.example");
		
        DDMApplication.previousHandler.uncaughtException(thread, exception);
    }
}
