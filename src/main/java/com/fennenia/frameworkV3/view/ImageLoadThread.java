/*
 * Starts a Looper on its own thread and publishes its handler in ImageViewHelper.loaderHandler for
 * decode tasks.
 */
package com.fennenia.frameworkV3.view;

import android.os.Looper;

//用于非UI线程，异步从文件中读取图片
class ImageLoadThread extends Thread {
	@Override
	public void run() {
		Looper.prepare();
		ImageViewHelper.loaderHandler = new ImageLoaderHandler(Looper.myLooper());
		Looper.loop();
	}
}
