package com.fennenia.frameworkV3.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.fennenia.frameworkV3.view.ViewTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the engine's GL views. When the activity pauses, each live view keeps its last picture,
 * since the GL context and the texture's contents may be gone until it resumes.
 */
public class DDMTextureView extends TextureView {
	static final Set<DDMTextureView> instances = Collections.newSetFromMap(new WeakHashMap<DDMTextureView, Boolean>());
	Bitmap bmpBeforeContextDestroy;

	public DDMTextureView(Context context) {
		super(context);
		// Placed like every other view the engine makes
		setTag(new ViewTag());
		instances.add(this);
	}

	public static void onPauseAll() {
		for (DDMTextureView view : new ArrayList<DDMTextureView>(instances)) {
			view.onPause();
		}
	}

	public static void onResumeAll() {
		for (DDMTextureView view : new ArrayList<DDMTextureView>(instances)) {
			view.onResume();
		}
	}

	protected void onPause() {
		if (isAvailable()) {
			bmpBeforeContextDestroy = getBitmap();
		}
	}

	protected void onResume() {
		bmpBeforeContextDestroy = null;
	}

	public Bitmap BmpBeforeContextDestroy() {
		return bmpBeforeContextDestroy;
	}
}
