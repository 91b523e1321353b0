/*
 * Layout that receives a loaded bitmap on any thread and hands it to the UI thread. There,
 * BitmapLoadedRunnable sets it as the background and fires callbackId.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;

import com.fennenia.frameworkV3.DDMActivity;

class DDMImageView extends AbsoluteLayout
{
	int callbackId;
	boolean released = false;
	ImageCacheItem cacheItem;
	
	public DDMImageView( Context context)
	{
		super(context);
		setTag(new ViewTag());
	}
	
	public void OnImageLoaded( Bitmap bitmap)
	{
		DDMActivity.instance.runOnUiThread(new BitmapLoadedRunnable(this, bitmap));
	}
}
