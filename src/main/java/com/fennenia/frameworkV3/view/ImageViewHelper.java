/*
 * Loads images from absolute file paths or asset names into the background of DDMImageView
 * containers. With no callback id, decoding happens on the caller's thread. With a callback id,
 * only the bounds are read here and the stream is posted to the loader thread started when this
 * class loads. Asset drawables are shared through the reference-counted imageCache, and
 * UnLoadImage recycles one when its count reaches zero; file images belong to one view each.
 */
package com.fennenia.frameworkV3.view;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fennenia.frameworkV3.DDMActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageViewHelper {
	/**
	 * Shared options that decode bounds only; outWidth and outHeight are overwritten on each use.
	 */
	static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	/**
	 * Volatile because the loader thread writes it and LoadImage polls it.
	 */
	static volatile ImageLoaderHandler loaderHandler;
	static ImageLoadThread loadThread;
	static Map<String, ImageCacheItem> imageCache;
	
	static {
		decodeOptions.inJustDecodeBounds = true;
		loadThread = new ImageLoadThread();
		loadThread.start();
		imageCache = new HashMap<String, ImageCacheItem>();
	}

	public static ViewGroup Create() {
		return new DDMImageView(DDMActivity.instance);
	}

	public static ViewGroup CreateFrom(View view) {
		DDMImageView imageView = new DDMImageView(DDMActivity.instance);
		Bitmap bitmap = ViewHelper.GetViewBitmap(view);
		Drawable drawable = new BitmapDrawable(bitmap);
		imageView.setBackgroundDrawable(drawable);
		// The frame size is the bitmap size divided by scaleFactor: 300x150 px with factor 2 gives
		// 150x75, and 75, 37 as the last two SetFrame arguments.
		int w = (int) (bitmap.getWidth() / DDMActivity.scaleFactor), h = (int) (bitmap
				.getHeight() / DDMActivity.scaleFactor);
		ViewHelper.SetFrame(imageView, w, h, w / 2, h / 2);
		return imageView;
	}
	
	public static InputStream GetAssetStream(String name){
		
		InputStream inputStream;
	    
	    try {
		    AssetManager assetManager = DDMActivity.instance.getAssets();
			inputStream = assetManager.open(name);
		} catch (Exception e) {
			// Any failure to open the asset gives a null stream.
			inputStream = null;
		}
		return inputStream;
	}
	
	public static InputStream GetImageStream(String name){
		InputStream inputStream;
	    // A leading "/" marks a file path; anything else is an asset name.
	    if(name.startsWith("/")){
	    	try {
				inputStream = new BufferedInputStream(new FileInputStream(name));
	    	} catch (FileNotFoundException e) {
				e.printStackTrace();
				inputStream = null;
			}
	    }else{
	    	inputStream = GetAssetStream(name);
	    }
	    return inputStream;
	}
	
	public static int[] LoadImage(ViewGroup image, String filename, float scale, int callbackId) {
		BitmapDrawable drawable = null;
		int[] size = new int[2];
		assert image != null;
		DDMImageView imageView = (DDMImageView) image;
		int use_cache = 0;
		// Only assets are cached, also when loaded on the loader thread. Absolute files are
		// decoded on every call and recycled on unload.
		if(!filename.startsWith("/")){
			use_cache = 1;
			if(callbackId > 0){
				Log.e("LoadImage", "async assets " + filename);
			}
			if (imageCache.containsKey(filename)) {
				use_cache = 0;
				ImageCacheItem item = imageCache.get(filename);
				// On a cache hit the entry gains one user and no new entry is made.
				item.refCount++;
				drawable = item.drawable;
			}
		}
		
		if(callbackId > 0 && drawable != null){
			// A cached bitmap is handed over as it is, with no second decode.
			size[0] = drawable.getBitmap().getWidth();
			size[1] = drawable.getBitmap().getHeight();
			imageView.callbackId = callbackId;
			imageView.OnImageLoaded(drawable.getBitmap());
		} else if(callbackId > 0){
			InputStream stream = GetImageStream(filename);
			
			// A missing image reports 0x0 and is loaded as a failed decode.
			if(stream != null){
				// The mark lets the stream be rewound after the bounds-only decode, so the loader
				// thread decodes from the start.
				stream.mark(1024*2048);
				BitmapFactory.decodeStream(stream, null, decodeOptions);
				// Sizes are reported scaled and truncated: 200x100 at 0.5 gives 100x50.
				size[0] = (int)(decodeOptions.outWidth * scale);
				size[1] = (int)(decodeOptions.outHeight * scale);
				try {
					stream.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(use_cache != 0){
					// The loaded drawable is stored in this item once it is set on the view.
					imageView.cacheItem = new ImageCacheItem();
					imageView.cacheItem.refCount = 1;
					imageCache.put(filename, imageView.cacheItem);
				}
			}
			imageView.callbackId = callbackId;
			TaskParameter task = new TaskParameter(imageView, scale, stream);
			// A load right after this class started its thread waits for the thread's handler.
			while (loaderHandler == null) Thread.yield();
			loaderHandler.obtainMessage(0, task).sendToTarget();
			
		} else {
			if(drawable == null){
				InputStream stream = GetImageStream(filename);
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				if(stream != null)
				{try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}}
				if(bitmap != null){
					size[0] = (int)(bitmap.getWidth() * scale);
					size[1] = (int)(bitmap.getHeight() * scale);
					// Scale 1 skips resizing; otherwise each side is truncated with a minimum of
					// 1: 3x1 at 0.4 gives 1x1.
					if(scale != 1.0f){
						int w = (int) (bitmap.getWidth() * scale);
						int h = (int) (bitmap.getHeight() * scale);
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(
								bitmap, w == 0 ? 1 : w, h == 0 ? 1 : h,
								true);
						// The original is recycled once the scaled copy exists.
						bitmap.recycle();
						bitmap = scaledBitmap;
					}
					drawable = new BitmapDrawable(bitmap);
					if(use_cache != 0){
						ImageCacheItem item = new ImageCacheItem();
						item.refCount = 1;
						item.drawable = drawable;
						imageCache.put(filename, item);
					}
				}
			} else {
				// A cached bitmap reports its stored size, already scaled by its first load, so
				// this call's scale is not applied.
				size[0] = drawable.getBitmap().getWidth();
				size[1] = drawable.getBitmap().getHeight();
			}
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			}else{
				size[0] = 0;
				size[1] = 0;
				Log.e("LoadImage error", filename);
			}
		}
		return size;
	}
	
	public static void UnLoadImage(ViewGroup image, String filename){
		Drawable drawable = image.getBackground();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			image.setBackgroundDrawable(null);
			// A file image belongs to one view, so its bitmap is recycled at once.
			if(filename.startsWith("/")){
				BitmapDrawable bd = (BitmapDrawable) drawable;
				bd.setCallback(null);
				if(bd.getBitmap() != null)
					bd.getBitmap().recycle();
			}else{
				ImageCacheItem item = imageCache.get(filename);
				if (item != null) {
					item.refCount--;
					// The bitmap is recycled and the entry dropped only when its last user
					// unloads.
					if (item.refCount == 0) {
						BitmapDrawable bd = (BitmapDrawable)drawable;
			    		bd.setCallback(null);
			    		// A failed load on the loader thread left a drawable without a bitmap.
			    		if(bd.getBitmap() != null)
			    			bd.getBitmap().recycle();
						imageCache.remove(filename);
					}
				} else {
					Log.e("UnLoadImage", "unexisting " + filename);
				}
			}
		}
		DDMImageView imageview = (DDMImageView) image;
		// Marked released in every case, also when there was no bitmap background.
		imageview.released = true;
	}
	
	/**
	 * Runs on the loader thread. It closes the stream and hands the bitmap, null on a failed
	 * decode, to OnImageLoaded.
	 */
	static void loadBitmapInto(DDMImageView image, InputStream stream, float scale) {
		
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if(stream != null)
		{try {
		  stream.close();
		} catch (IOException e) {
		  e.printStackTrace();
		}}
		
		if(bitmap != null && scale != 1.0f){
			int w = (int) (bitmap.getWidth() * scale);
			int h = (int) (bitmap.getHeight() * scale);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(
					bitmap, w == 0 ? 1 : w, h == 0 ? 1 : h,
					true);
			bitmap.recycle();
			bitmap = scaledBitmap;
		}
		
		image.OnImageLoaded(bitmap);
	}
}
