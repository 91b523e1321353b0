package com.fennenia.frameworkV3.view;

import android.view.MotionEvent;
import android.view.View;

import com.fennenia.frameworkV3.DDMActivity;

/**
 * Used to handle view touch events raised from Android and forward them to native code.
 */
public class ViewTouchListener implements View.OnTouchListener, MultiTouchHandler.MultiTouchListener 
{	
	/**
	 * Handle of the native object that receives the touches.
	 */
	long nativeHandle;
	/**
	 * Each listener owns one MultiTouchHandler. The handler calls back the On* methods below.
	 */
	MultiTouchHandler multiTouchHandler;
	
	/**
	 * Constructor.
	 * @param nativeHandle Handle of the native object that receives the touches.
	 */
	public ViewTouchListener(long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
		multiTouchHandler = new MultiTouchHandler(this);
	}
	
	/**
	 * Invoked when a touch began.
	 * @param meta The touch value passed through to native code.
	 * @param x The x position of the touch.
	 * @param y The y position of the touch.
	 */
	@Override
	public void OnTouchBegin(int meta, int x, int y)
	{
		// Undo the scale factor on the position; meta is passed through unchanged.
		x = (int) (x / DDMActivity.scaleFactor);
		// The division truncates. Example: x 300 at scaleFactor 1.5 gives 200.
		y = (int) (y / DDMActivity.scaleFactor);
		
		// Native touch calls hold DDMActivity.nativeLock, so they never run at the same time as
		// other code that holds the same lock.
		synchronized(DDMActivity.nativeLock)
		{
			this.nativeTouchBegin(nativeHandle, meta, x, y);
		}
	}

	/**
	 * Invoked when a touch was cancelled.
	 * @param meta The touch value passed through to native code.
	 */
	@Override
	public void OnTouchCancel(int meta)
	{
		synchronized(DDMActivity.nativeLock)
		{
			// A cancel carries no position, only meta.
			this.nativeTouchCancel(nativeHandle, meta);
		}
	}

	/**
	 * Invoked when a touch ended.
	 * @param meta The touch value passed through to native code.
	 * @param x The x position of the touch.
	 * @param y The y position of the touch.
	 */
	@Override
	public void OnTouchEnd(int meta, int x, int y)
	{
		// Undo the scale factor on the position; meta is passed through unchanged.
		x = (int) (x / DDMActivity.scaleFactor);
		y = (int) (y / DDMActivity.scaleFactor);
		
		synchronized(DDMActivity.nativeLock)
		{
			this.nativeTouchEnd(nativeHandle, meta, x, y);
		}
	}

	/**
	 * Invoked when a touch moved.
	 * @param meta The touch value passed through to native code.
	 * @param x The x position of the touch.
	 * @param y The y position of the touch.
	 */
	@Override
	public void OnTouchMove(int meta, int x, int y)
	{
		// Undo the scale factor on the position; meta is passed through unchanged.
		x = (int) (x / DDMActivity.scaleFactor);
		y = (int) (y / DDMActivity.scaleFactor);
		
		synchronized(DDMActivity.nativeLock)
		{
			this.nativeTouchMove(nativeHandle, meta, x, y);
		}
	}

	/**
	 * Notifies the multi touch handler of the new touch.  This method is invoked by the Android
	 * operating system.
	 * @param view The view that the touch occurred on.
	 * @param motionEvent The event on the view.
	 * @return True if the touch was handled.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) 
	{		
		// Returning false on a down event makes Android stop sending the rest of that gesture to
		// this listener.
		return multiTouchHandler.onTouchEvent(motionEvent);
	}
	
	/**
	 * The handle given at construction is passed with every call. These signatures must match the
	 * registered native functions.
	 */
	public native void nativeTouchBegin(long nativeHandle, int meta, int x, int y);
	public native void nativeTouchCancel(long nativeHandle, int meta);
	public native void nativeTouchEnd(long nativeHandle, int meta, int x, int y);
	public native void nativeTouchMove(long nativeHandle, int meta, int x, int y);

	/**
	 * Sets whether multi-touch is enabled on the multi touch handler.
	 * @param multiTouchEnabled True if multiple touches are enabled.
	 */
	public void SetMultiTouchEnabled(boolean multiTouchEnabled)
	{
		multiTouchHandler.SetMultiTouchEnabled(multiTouchEnabled);
	}
}
