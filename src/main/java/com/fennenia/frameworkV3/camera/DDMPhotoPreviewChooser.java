/*
 * Chooses a camera picture size and a preview size whose aspect ratios match a target size, so a
 * captured photo can be cropped to the on-screen crop rectangle. PreferredPreviewSize, given
 * camera parameters, stores both choices, reports the preview size to the listener and returns it.
 * PreferredPictureSize and GetPhotoSize then return the stored picture size, or null before that
 * call. Sizes that share the target's ratio are preferred; failing those, isBetterPair ranks every
 * same-ratio picture and preview pair.
 */
package com.fennenia.frameworkV3.camera;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.List;

class DDMPhotoPreviewChooser implements DDMCamera.PreviewSizeChooser {
	Camera.Size previewSize = null;
	Camera.Size pictureSize = null;
	int targetWidth;
	int targetHeight;
	PreviewSizeChangedListener sizeListener;

	public Camera.Size GetPhotoSize() {
		return pictureSize;
	}

	public DDMPhotoPreviewChooser(int targetWidth, int targetHeight,
			PreviewSizeChangedListener sizeListener) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.sizeListener = sizeListener;
	}

	@Override
	public Size PreferredPictureSize() {
		return pictureSize;
	}

	@Override
	public Camera.Size PreferredPreviewSize(Camera.Parameters parameters) {
		// Reset so that the null checks below start fresh on each call instead of keeping an
		// earlier choice.
		previewSize = null;
		pictureSize = null;
		List<Size> pictureSizes = parameters.getSupportedPictureSizes();
		List<Size> previewSizes = parameters.getSupportedPreviewSizes();
		List<Size> pictureSameRatio = DDMCameraHelper.FindTheSameRatio(
				pictureSizes, targetWidth, targetHeight);
		List<Size> previewSameRatio = DDMCameraHelper.FindTheSameRatio(
				previewSizes, targetWidth, targetHeight);
		// Used only when both lists hold sizes with the target's ratio. The picture becomes the
		// last entry whose Compare against the target is zero or more, else the list's last entry.
		// The preview becomes the last entry with Compare zero or less, else the first entry.
		if (pictureSameRatio.size() > 0 && previewSameRatio.size() > 0) {
			for (Size size : pictureSameRatio) {
				if (DDMCameraHelper.Compare(size, targetWidth,
						targetHeight) >= 0) {
					pictureSize = size;
				}
			}
			if (pictureSize == null) {
				pictureSize = pictureSameRatio
						.get(pictureSameRatio.size() - 1);
			}

			for (Size size : previewSameRatio) {
				if (DDMCameraHelper.Compare(size, targetWidth,
						targetHeight) <= 0) {
					previewSize = size;
				}
			}
			if (previewSize == null) {
				previewSize = previewSameRatio.get(0);
			}
		} else {
			// Otherwise every picture/preview pair of equal ratio is scanned and the best is kept
			// by isBetterPair. If no pair shares a ratio, the largest of each is taken.
			Collections.sort(pictureSizes, new DDMCameraHelper.SizeComparator());
			Collections.sort(previewSizes, new DDMCameraHelper.SizeComparator());

			for (Camera.Size picSize : pictureSizes) {
				for (Camera.Size preSize : previewSizes) {
					if (DDMCameraHelper.SameRatio(picSize, preSize)) {
						// The first same-ratio pair is taken unconditionally, since isBetterPair
						// needs a current pair to compare against.
						if (previewSize == null
								|| isBetterPair(pictureSize, previewSize,
										picSize, preSize)) {
							pictureSize = picSize;
							previewSize = preSize;
						}
					}
				}
			}
			// Because both lists were sorted, these are the last sizes by SizeComparator.
			if (previewSize == null) {
				previewSize = previewSizes.get(previewSizes.size() - 1);
				pictureSize = pictureSizes.get(pictureSizes.size() - 1);
			}
		}

		// DDMCameraView passes itself as this listener, so the call resizes the view to the new
		// preview.
		if (sizeListener != null) {
			sizeListener.onNewPreviewSize(previewSize.width, previewSize.height);
		}

		return previewSize;
	}

	/**
	 * Ranks a new pair against the current one by how close a height is to targetHeight, with ties
	 * going to the smaller height. When the preview ratios match and the pictures are equal,
	 * preview heights decide; otherwise picture heights decide. A different preview ratio wins
	 * only with a strictly closer picture height. Example: with target height 480, a current 600
	 * and a new 360 are both 120 away, so 360 wins.
	 */
	private boolean isBetterPair(Size curReturnSize, Size curPreReturnSize,
			Size newPicSize, Size newPreSize) {

		// Landscape target and portrait picture size: skip
		if (targetWidth > targetHeight && newPicSize.width < newPicSize.height) {
			return false;
		}

		if (DDMCameraHelper.SameRatio(curPreReturnSize, newPreSize)) {
			if (DDMCameraHelper.Equals(curReturnSize, newPicSize)) {
				if (Math.abs(newPreSize.height - targetHeight) >= Math
						.abs(curPreReturnSize.height - targetHeight)) {
					if (Math.abs(newPreSize.height - targetHeight) == Math
							.abs(curPreReturnSize.height - targetHeight)) {
						if (newPreSize.height >= curPreReturnSize.height) {
							return false;
						}
					} else {
						return false;
					}
				}
			} else {
				if (DDMCameraHelper.Equals(curPreReturnSize, newPreSize)) {
					if (Math.abs(newPicSize.height - targetHeight) >= Math
							.abs(curReturnSize.height - targetHeight)) {
						if (Math.abs(newPicSize.height - targetHeight) == Math
								.abs(curReturnSize.height - targetHeight)) {
							if (newPicSize.height >= curReturnSize.height) {
								return false;
							}
						} else {
							return false;
						}
					}
				} else {
					if (Math.abs(newPicSize.height - targetHeight) >= Math
							.abs(curReturnSize.height - targetHeight)) {
						if (Math.abs(newPicSize.height - targetHeight) == Math
								.abs(curReturnSize.height - targetHeight)) {
							if (newPicSize.height >= curReturnSize.height) {
								return false;
							}
						} else {
							return false;
						}
					}
				}
			}
		} else {
			if (Math.abs(newPicSize.height - targetHeight) >= Math
					.abs(curReturnSize.height - targetHeight)) {
				return false;
			}
		}
		return true;
	}
}
