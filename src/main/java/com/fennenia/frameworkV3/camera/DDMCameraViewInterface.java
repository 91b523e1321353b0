/*
 * Operations a camera view offers its host: opening and closing the camera, setting crop, mode and
 * video quality, taking and cropping photos, and recording video.
 */
package com.fennenia.frameworkV3.camera;

import android.graphics.Bitmap;

public interface DDMCameraViewInterface{

	DDMCamera GetCamera();

	void Open();

	void Close();

	Bitmap CropImage(Bitmap bitmap);

	void SetCapturingMode(boolean capturingMode);

	void SetCropRect(int x, int y, int width, int height);

	void TakePicture(DDMCamera.PictureTakenListener pictureTakenListener);

	void SetVideoQuality(int value);
	
	boolean StartRecordVideo(final String path);
	
	void StopRecordVideo(DDMCameraVideoFinishListener listener);

}
