/*
 * Picks a camera preview size for a target width and height. It prefers the largest supported size
 * with the same aspect ratio and an area not above the target, or else the smallest same-ratio
 * size. If no size shares the ratio, it takes the smallest size covering both target sides, or
 * else the largest size. The picture size then comes from DDMVideoPreviewChooser.findBestSize for
 * that preview, and the listener receives the chosen preview dimensions.
 */
package com.fennenia.frameworkV3.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

public class DDMCameraPreviewChooser implements DDMCamera.PreviewSizeChooser {
    int width, height;
    Camera.Size previewSize = null;
    Camera.Size pictureSize = null;
    PreviewSizeChangedListener sizeListener;

    DDMCameraPreviewChooser(int w, int h, PreviewSizeChangedListener l) {
        width = w;
        height = h;
        sizeListener = l;
    }

    public Camera.Size PreferredPictureSize() {
        return pictureSize;
    }

    public Camera.Size PreferredPreviewSize(Camera.Parameters parameters) {
        // The size is reset on each call, so a previous choice never leaks into the null checks
        // below.
        previewSize = null;

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> filtered = DDMCameraHelper.FindTheSameRatio(previewSizes, width, height);
        if (filtered.size() > 0) {
            for (Camera.Size size : filtered) {
                // Takes the last same-ratio size, in ascending area order, not exceeding the
                // target area, which is the largest of them.
                if (DDMCameraHelper.Compare(size, width, height) <= 0) {
                    previewSize = size;
                }
            }

            if (previewSize == null) {
                // If every same-ratio size exceeds the target area, the smallest one is taken.
                previewSize = filtered.get(0);
            }
        } else {
            // The list is sorted by ascending area, so the first size covering both sides is the
            // smallest such size, and the last element is the largest.
            Collections.sort(previewSizes, new DDMCameraHelper.SizeComparator());
            for (Camera.Size size : previewSizes) {
                if (size.width >= width && size.height>= height) {
                    previewSize = size;
                    break;
                }
            }

            if (previewSize == null) {
                previewSize = previewSizes.get(previewSizes.size() - 1);
            }
        }

        pictureSize = DDMVideoPreviewChooser
                .findBestSize(previewSize.width, previewSize.height, parameters.getSupportedPictureSizes());

        if (sizeListener != null) {
            sizeListener.onNewPreviewSize(previewSize.width, previewSize.height);
        }

        return previewSize;
    }
}
