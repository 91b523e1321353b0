package com.fennenia.frameworkV3.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The engine's GL view. When paused it also saves its picture as a PNG file, which stands in for
 * the view until it resumes.
 */
public class DDMOpenglView extends DDMTextureView {
	String savedPngFilePath;

	public DDMOpenglView(Context context) {
		super(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bitmap picture = BmpBeforeContextDestroy();
		if (picture != null) {
			File file = new File(getContext().getCacheDir(), "opengl_" + System.identityHashCode(this) + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				savedPngFilePath = file.getPath();
			} catch (IOException e) {
				Log.w("DDMOpenglView", "Saving the picture failed: " + e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		savedPngFilePath = null;
	}

	public String getSavedPngFilePath() {
		return savedPngFilePath;
	}
}
