/*
 * Runs on the loader thread's Looper and decodes each message's TaskParameter stream into its view
 * through loadBitmapInto.
 */
package com.fennenia.frameworkV3.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageLoaderHandler extends Handler{
	
	public ImageLoaderHandler (Looper looper){
		super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		TaskParameter task = (TaskParameter) msg.obj;
		ImageViewHelper.loadBitmapInto(task.image, task.stream, task.scale);
	}

}
