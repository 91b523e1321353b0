package com.fennenia.frameworkV3.camera;

import android.graphics.Bitmap;

/**
 * SetCropRect and SetCapturingMode must come before Open. TakePicture needs capturing mode, and
 * recording needs video mode.
 */
public interface DDMCameraViewInterface{

	public abstract DDMCamera GetCamera();

	public abstract void Open();

	public abstract void Close();

	public abstract Bitmap CropImage(Bitmap bitmap);

	public abstract void SetCapturingMode(boolean capturingMode);

	public abstract void SetCropRect(int x, int y, int width, int height);

	public abstract void TakePicture(DDMCamera.PictureTakenListener pictureTakenListener);

	public abstract void SetVideoQuality(int value);
	
	public abstract boolean StartRecordVideo(final String path);
	
	public abstract void StopRecordVideo(DDMCameraVideoFinishListener listener);

}
