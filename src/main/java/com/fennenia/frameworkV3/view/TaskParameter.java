/*
 * Groups an image view, a scale factor and an input stream so they travel together as one value.
 */
package com.fennenia.frameworkV3.view;

import java.io.InputStream;

class TaskParameter {
	public float scale;
	public DDMImageView image;
	public InputStream stream;
	public TaskParameter(DDMImageView image, float scale, InputStream stream) {
		this.image = image;
		this.scale = scale;
		this.stream = stream;
	}
}
