/*
 * Picks a CamcorderProfile, plus a matching preview size and picture size, for video recording on
 * one camera. PreferredPreviewSize walks the quality levels starting from the preferred one. It
 * stops at the first profile whose frame ratio is shared by some picture size and some preview
 * size, then chooses a preview of that ratio. It stores the profile for ProfileForSelectedPreview,
 * picks a picture size with findBestSize and reports the preview to the listener. SetCameraID must
 * be called before it, because profile lookups use the stored id.
 */
package com.fennenia.frameworkV3.camera;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;

import java.util.List;

class DDMVideoPreviewChooser implements DDMCamera.PreviewSizeChooser{
    /**
     * Levels are indexes into qualityOrder, where a lower index means higher quality. Index 6, the
     * low profile, has no constant.
     */
    public static final int QUALITY_LEVEL_0 = 0;
    public static final int QUALITY_LEVEL_1 = 1;
    public static final int QUALITY_LEVEL_2 = 2;
    public static final int QUALITY_LEVEL_3 = 3;
    public static final int QUALITY_LEVEL_4 = 4;
    public static final int QUALITY_LEVEL_5 = 5;

    /**
     * Profile search order, highest quality first; the loop below moves through it by index.
     */
    private static int[] qualityOrder = new int[]{CamcorderProfile.QUALITY_HIGH,
                                                  CamcorderProfile.QUALITY_1080P,
                                                  CamcorderProfile.QUALITY_720P,
                                                  CamcorderProfile.QUALITY_480P,
                                                  CamcorderProfile.QUALITY_CIF,
                                                  CamcorderProfile.QUALITY_QCIF,
                                                  CamcorderProfile.QUALITY_LOW};

    /**
     * Set by SetCameraID before sizes are chosen; every CamcorderProfile lookup uses it.
     */
    int cameraId = -1;
    int preferredQuality = QUALITY_LEVEL_0;
    Camera.Size selectedPreview = null;
    CamcorderProfile selectedProfile = null;
    Camera.Size pictureSize = null;

    PreviewSizeChangedListener sizeListener;

    public DDMVideoPreviewChooser(int preferredQuality,
                                  PreviewSizeChangedListener sizeListener){
        SetPreferedQuality(preferredQuality);
        this.sizeListener = sizeListener;
    }

    public void SetPreferedQuality(int quality){
        this.preferredQuality = quality;
    }

    public void SetCameraID(int cameraId){
        this.cameraId = cameraId;
    }

    public Camera.Size SelectedPreview(){
        return selectedPreview;
    }

    public CamcorderProfile ProfileForSelectedPreview(){
        return selectedProfile;
    }

    @Override
    public Size PreferredPictureSize() {
        return pictureSize;
    }

    @Override
    public Size PreferredPreviewSize(Camera.Parameters parameters) {
        selectedPreview = null;
        List<Size> selectedPreviewList = null;
        CamcorderProfile workProfile = null;
        Size preferredPreview = parameters.getPreferredPreviewSizeForVideo();

        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Size> pictureSizes = parameters.getSupportedPictureSizes();

        // workQuality holds the index last tried and qualityIndex the next one. Example with
        // preferred level 2: indexes 2, 3, 4, 5, 6, 1 and 0 are tried, then the loop ends.
        int workQuality = preferredQuality;
        int qualityIndex = -1;

        // Try the preferred quality first, then the following entries up to the end,
        // then the entries before the preferred one down to the first.
        while (true){
            if (qualityIndex == -1) {
                qualityIndex = workQuality;
            }
            else if (qualityIndex >= qualityOrder.length - 1){
                if (preferredQuality <= 0){
                    break;
                }
                qualityIndex = preferredQuality - 1;
            }
            else if (qualityIndex >= preferredQuality){
                workQuality++;
                qualityIndex = workQuality;
            }
            else{
                if (qualityIndex <= 0){
                    break;
                }
                workQuality--;
                qualityIndex = workQuality;
            }

            if (!CamcorderProfile.hasProfile(cameraId, qualityOrder[qualityIndex])) {
                // Setting workQuality to the index just tried makes the next step count from it.
                // This matters after the jump to preferredQuality - 1, where workQuality would
                // otherwise still hold the top index.
                workQuality = qualityIndex;
                continue;
            }

            workProfile = CamcorderProfile.get(cameraId, qualityOrder[qualityIndex]);

            // A profile is accepted only if some picture size has its frame ratio in either
            // orientation and some preview size has it in width-height order.
            List<Size> picturesSameRatio = DDMCameraHelper.FindTheSameRatio(
                                                                pictureSizes,
                                                                workProfile.videoFrameWidth,
                                                                workProfile.videoFrameHeight);
            if (picturesSameRatio.size() == 0) {
                picturesSameRatio = DDMCameraHelper.FindTheSameRatio(
                                                                pictureSizes,
                                                                workProfile.videoFrameHeight,
                                                                workProfile.videoFrameWidth);
            }

            if (picturesSameRatio.size() == 0){
                workQuality = qualityIndex;
                continue;
            }

            if (workProfile != null) {
                List<Size> sameRatio = DDMCameraHelper.FindTheSameRatio(
                                        previewSizes,
                                        workProfile.videoFrameWidth,
                                        workProfile.videoFrameHeight);
                if (sameRatio.size() > 0) {
                    selectedPreviewList = sameRatio;
                    break;
                }
            }
            workQuality = qualityIndex;
        }

        if (selectedPreviewList != null && selectedPreviewList.size() > 0) {
            Size curSelectedPreview = null;
            // An exact match with the profile frame is taken when there is no preferred video
            // preview, or when the preferred one compares at least as large as the frame.
            if (preferredPreview == null) {
                for (Size s : selectedPreviewList) {
                    if (s.width == workProfile.videoFrameWidth &&
                        s.height == workProfile.videoFrameHeight) {
                        curSelectedPreview = s;
                        break;
                    }
                }
            } else if (DDMCameraHelper.Compare(preferredPreview, workProfile.videoFrameWidth, workProfile.videoFrameHeight) >= 0) {
                for (Size s : selectedPreviewList) {
                    if (s.width == workProfile.videoFrameWidth &&
                        s.height == workProfile.videoFrameHeight) {
                        curSelectedPreview = s;
                        break;
                    }
                }
            }

            // Otherwise the first entry that the preferred preview compares at least as large as
            // is taken, else the list's first entry.
            if (curSelectedPreview == null && preferredPreview != null) {
                for (Size s : selectedPreviewList) {
                    if (DDMCameraHelper.Compare(preferredPreview, s) >= 0) {
                        curSelectedPreview = s;
                        break;
                    }
                }
            }

            if (curSelectedPreview == null) {
                curSelectedPreview = selectedPreviewList.get(0);
            }

            selectedProfile = workProfile;
            selectedPreview = curSelectedPreview;
        }

        // When no quality matched, the preferred video preview, else the first preview size, is
        // used with no profile, so recording gets a null profile.
        if (selectedPreview == null) {
            selectedProfile = null;
            selectedPreview = preferredPreview != null ? preferredPreview : previewSizes.get(0);
        }

        pictureSize = findBestSize(workProfile.videoFrameWidth, workProfile.videoFrameHeight, pictureSizes);

        // DDMCameraView passes itself as this listener, so the view resizes to the chosen preview.
        if (sizeListener != null) {
            sizeListener.onNewPreviewSize(selectedPreview.width, selectedPreview.height);
        }
        return selectedPreview;
    }
    /**
     * Returns the first same-ratio picture size at least as wide as width. When none match and the
     * size is not square, the swapped ratio is tried. Failing that it returns the last same-ratio
     * size, then the first size in the list, or null for an empty list. Example: for 1280x720 and
     * a same-ratio list of 640x360, 1280x720 and 1920x1080 in that order, it returns 1280x720.
     */
    static Size findBestSize(int width, int height, List<Size> pictureSize) {
        List<Size> pictureSameRatio = DDMCameraHelper.FindTheSameRatio(pictureSize, width, height);

        if (pictureSameRatio.size() == 0 && width != height) {
            pictureSameRatio = DDMCameraHelper.FindTheSameRatio(pictureSize, height, width);
        }

        Size size = null;
        for (Size pictureSizeItem : pictureSameRatio) {
            if (pictureSizeItem.width >= width) {
                size = pictureSizeItem;
                break;
            }
        }

        if (size == null && pictureSameRatio.size() > 0) {
            size = pictureSameRatio.get(pictureSameRatio.size() - 1);
        }

        if (size ==  null && pictureSize.size() > 0) {
            size = pictureSize.get(0);
        }

        return size;
    }
}
