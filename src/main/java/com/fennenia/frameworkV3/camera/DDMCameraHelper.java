/*
 * Static camera helpers. A static initializer records the camera count and the front and back
 * camera ids once, using DDMActivity.instance. The other methods compare Camera.Size values by
 * area or aspect ratio, or export the newest gallery photo as a reduced JPEG.
 */
package com.fennenia.frameworkV3.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.fennenia.frameworkV3.DDMActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DDMCameraHelper {
    public static final class SizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size s1, Camera.Size s2) {
            return DDMCameraHelper.Compare(s1, s2);
        }
    }

    static int cameraCount, frontCameraId, backCameraId;
    static String latestPhotoPath;

    static {
        cameraCount = 0;
        // -1 marks a facing with no camera. The Has* checks and the callers of GetFrontCameraID
        // and GetBackCameraID rely on it.
        frontCameraId = backCameraId = -1;
        Context act = DDMActivity.instance;
        // Cameras are counted only when the package manager reports a camera feature; otherwise
        // the count stays 0.
        if (act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            cameraCount = Camera.getNumberOfCameras();

            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                // When several cameras share a facing, the one with the highest index wins.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                }
            }
        }

        latestPhotoPath = act.getFilesDir().getAbsolutePath() + File.separator + "mfcamera_temp_latest-ip5@2x.jpg";
    }

    public static int Compare(Camera.Size c, int width, int height) {
        int s1 = c.width * c.height;
        int s2 = width * height;

        // Sizes are ordered by pixel area alone, so 1280x720 and 720x1280 compare as equal.
        return (s1 > s2 ? 1 : (s1 < s2 ? -1 : 0));
    }

    public static int Compare(Camera.Size c1, Camera.Size c2) {
        int s1 = c1.width * c1.height;
        int s2 = c2.width * c2.height;

        return (s1 > s2 ? 1 : (s1 < s2 ? -1 : 0));
    }

    public static boolean Equals(Camera.Size c1, Camera.Size c2) {
        return c1.width == c2.width && c1.height == c2.height;
    }

    // 选出宽高比例相同的Size
    public static List<Camera.Size> FindTheSameRatio(List<Camera.Size> sizes, int width, int height) {
        List<Camera.Size> result = new ArrayList<Camera.Size>();

        for (Camera.Size size : sizes) {
            // Ratios are compared by cross-multiplying, so no division is needed. For example,
            // 1920x1080 matches a 1280x720 target because 1080*1280 and 1920*720 both equal
            // 1382400.
            if (size.height * width == size.width * height) {
                result.add(size);
            }
        }

        // The result is sorted by ascending area, which DDMCameraPreviewChooser relies on to pick
        // the largest or smallest match.
        Collections.sort(result, new SizeComparator());

        return result;
    }

    public static int GetBackCameraID() {
        return backCameraId;
    }

    public static int GetFrontCameraID() {
        return frontCameraId;
    }

    public static String GetLastCapturedPhotoPath() {
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        final Cursor cursor = DDMActivity.instance.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                        null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor.moveToFirst()) {
            // Column 1 is DATA in this projection, and the newest photo comes first because of the
            // DATE_TAKEN DESC ordering.
            String imageLocation = cursor.getString(1);
            cursor.close();
            File imageFile = new File(imageLocation);
            if (imageFile.exists()) {
                Bitmap original = BitmapFactory.decodeFile(imageLocation);
                if (original != null) {
                    Bitmap scaled;
                    int maxWidth = 1024;
                    int maxHeight = 768;

                    int width = original.getWidth();
                    int height = original.getHeight();
                    // Both sides are halved together until they fit within 1024x768; for example,
                    // 4000x3000 becomes 2000x1500, then 1000x750.
                    while (width > maxWidth || height > maxHeight) {
                        width /= 2;
                        height /= 2;
                    }

                    if (width == original.getWidth()) {
                        scaled = original;
                    } else {
                        scaled = Bitmap.createScaledBitmap(original, width, height, true);
                        original.recycle();
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(latestPhotoPath);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();

                        scaled.recycle();
                        return latestPhotoPath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        cursor.close();

        // An empty string is returned when there is no row, no file, no decodable image or the
        // write fails.
        return "";
    }

    public static boolean HasBackCamera() {
        return backCameraId >= 0;
    }

    public static boolean HasCameraFeature() {
        return cameraCount > 0;
    }

    public static boolean HasFrontCamera() {
        return frontCameraId >= 0;
    }

    public static boolean SameRatio(Camera.Size s1, Camera.Size s2) {
        // This checks aspect ratio by cross-multiplying, without division.
        return s1.width * s2.height == s1.height * s2.width;
    }
}
