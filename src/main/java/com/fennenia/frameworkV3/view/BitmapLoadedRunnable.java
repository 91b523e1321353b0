/*
 * Applies a bitmap to a DDMImageView on the UI thread while holding the native lock, then fires
 * the view's one-time callback; if the view was released first, it only releases that callback.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennenia.frameworkV3.DDMActivity;

class BitmapLoadedRunnable implements Runnable {
	final Bitmap bitmap;
	final DDMImageView imageView;
	
	BitmapLoadedRunnable(DDMImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		synchronized( DDMActivity.nativeLock) {
			if( imageView.released) {
				DDMActivity.instance.ReleaseCallback( imageView.callbackId);
				return;
			}
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			// The bitmap is cached only when it is not null, although the drawable is still set as
			// the background either way.
			if( imageView.cacheItem != null && bitmap != null) {
				imageView.cacheItem.drawable = drawable;
			}
			imageView.setBackgroundDrawable(drawable);
			DDMActivity.instance.DoOneTimeCallback( imageView.callbackId);
		}
	}

}
