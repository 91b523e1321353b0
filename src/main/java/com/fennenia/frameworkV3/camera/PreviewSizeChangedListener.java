/*
 * Receives the preview width and height that a chooser has just selected.
 */
package com.fennenia.frameworkV3.camera;

interface PreviewSizeChangedListener {
	public void onNewPreviewSize(int width, int height);
}
