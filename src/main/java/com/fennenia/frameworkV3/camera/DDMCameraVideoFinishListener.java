/*
 * A callback whose implementation in the wrapper closes the camera and reports the video.
 */
package com.fennenia.frameworkV3.camera;

interface DDMCameraVideoFinishListener {
	void OnVideoFinished();
}
