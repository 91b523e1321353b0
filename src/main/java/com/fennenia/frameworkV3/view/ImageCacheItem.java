/*
 * A cache entry: a drawable shared by several views, and how many views use it.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.drawable.BitmapDrawable;

//文件缓存项
class ImageCacheItem {
	public BitmapDrawable drawable;
	public int refCount;
}
