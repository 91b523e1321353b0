/*
 * Drives one android.hardware.Camera for preview, still capture and MediaRecorder video. Open
 * stores the size chooser and calls startPreview. If no SurfaceTexture has been set, startPreview
 * waits for SetSurface; otherwise it opens the camera chosen by cameraId, applies the chooser's
 * sizes, starts the preview and notifies the PreparedListener. takePicture returns the JPEG
 * through onPictureTaken, which mirrors front-camera shots, rotates them and passes the Bitmap to
 * the PictureTakenListener. For video, prepareRecorder unlocks the camera for the recorder, and
 * releaseRecorder locks it again.
 */
package com.fennenia.frameworkV3.camera;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class DDMCamera implements Camera.PictureCallback {
    public interface PictureTakenListener {
        void OnPictureTacken(Bitmap image);
    }

    public interface PreparedListener {
        void OnPrepared();
    }

    public interface PreviewSizeChooser {
        Camera.Size PreferredPreviewSize(Camera.Parameters parameters);

        Camera.Size PreferredPictureSize();
    }

    SurfaceTexture surfaceTexture;
    private Camera camera;
    private MediaRecorder recorder;
    private int orientation;
    /**
     * Starts at -1 until selectCamera picks a device.
     */
    private int cameraId;
    /**
     * surfacePending records that startPreview was asked for before a SurfaceTexture existed, so
     * SetSurface can start it later.
     */
    private boolean previewing, surfacePending;
    /**
     * Holds a Surface.ROTATION_* value, which getCameraRotation turns into degrees.
     */
    int displayRotation;

    PreviewSizeChooser previewSizeChooser;
    PreparedListener preparedListener;
    PictureTakenListener pictureListener;

    final String logTag = "DDMCameraView";

    public DDMCamera(PreparedListener p) {
        displayRotation = 0;

        preparedListener = p;
        cameraId = -1;
        previewing = false;
        surfacePending = false;
        surfaceTexture = null;
    }

    private void releaseRecorder() {
        if (null != recorder) {
            recorder.reset();
            recorder.release();
            recorder = null;
            // The camera is locked again because prepareRecorder unlocked it to hand it to the
            // recorder.
            camera.lock();
        }
    }

    public void Open(PreviewSizeChooser c) {
        previewSizeChooser = c;

        // An open camera is released first, so startPreview can open it again with the new
        // chooser.
        if (previewing)
            releaseCamera();
        startPreview();
    }

    public void SetDisplayRotate(int r) {
        displayRotation = r;
    }

    public void SetOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void SetSurface(SurfaceTexture s) {
        surfaceTexture = s;

        if (surfacePending) {
            startPreview();
        }
    }

    int getOrientation() {
        return orientation;
    }

    void takePicture(PictureTakenListener l, int width, int height) {
        pictureListener = l;

        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureSize(width, height);
        camera.setParameters(parameters);
        // Only the JPEG callback is given, so onPictureTaken receives the compressed bytes.
        camera.takePicture(null, null, this);
    }

    void selectCamera(boolean front) {
        boolean wasPreviewing = previewing;
        // The current camera is closed before the id changes. The preview restarts only if it was
        // running.
        releaseCamera();
        cameraId = (front ? DDMCameraHelper.GetFrontCameraID() : DDMCameraHelper.GetBackCameraID());
        // If the requested facing is missing, the front camera is used, or else the back camera.
        // The id stays -1 only when neither exists.
        if (cameraId < 0) {
            cameraId = (DDMCameraHelper.GetFrontCameraID() >= 0 ? DDMCameraHelper.GetFrontCameraID() : DDMCameraHelper
                    .GetBackCameraID());
        }

        if (wasPreviewing) {
            startPreview();
        }
    }

    boolean prepareRecorder(String filePath, CamcorderProfile profile) {
        recorder = new MediaRecorder();
        // MediaRecorder needs the camera unlocked before setCamera. Sources must be set before
        // setProfile, and setProfile before setOutputFile and prepare.
        camera.unlock();
        recorder.setCamera(camera);

        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        if (profile != null) {
            recorder.setProfile(profile);
        } else {
            // Without a profile, the low-quality profile of the current camera is used.
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
        }
        recorder.setOutputFile(filePath);

        if (getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
            int degrees = getCameraRotation();
            if (isFrontCamera()) {
                // For a front camera, the hint is turned by 180 degrees; for example, 90 becomes
                // 270.
                degrees = (degrees + 180) % 360;
            }

            recorder.setOrientationHint(degrees);
        }

        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            Log.e(logTag, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            // On failure, the recorder is freed and the camera relocked, so the caller can keep
            // using the preview.
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Log.e(logTag, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }

        return true;
    }

    int getCameraRotation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Worked example: a front sensor at 270 with ROTATION_0 gives 270, and then
            // (360-270)%360 is 90. A back sensor at 90 with ROTATION_90 gives (90-90+360)%360,
            // which is 0.
            result  = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }

        return result;
    }

    boolean startRecording(String filePath, CamcorderProfile profile) {
        if (prepareRecorder(filePath, profile)) {
            recorder.start();
            return true;
        }

        return false;
    }

    void releaseCamera() {
        previewing = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }
    }

    void stopRecording() {
        // stop throws when nothing was recorded; the recorder and the camera are let go anyway.
        try {
            recorder.stop();
        } finally {
            releaseRecorder();
        }
    }

    boolean isRecording() {
        // This is true from a successful prepareRecorder until stopRecording or a failed prepare
        // clears the recorder.
        return recorder != null;
    }

    boolean isFrontCamera() {
        return cameraId >= 0 && cameraId == DDMCameraHelper.GetFrontCameraID();
    }

    boolean isBackCamera() {
        return cameraId >= 0 && cameraId == DDMCameraHelper.GetBackCameraID();
    }

    int getCameraId() {
        return cameraId;
    }

    void startPreview() {
        // Without a surface, the start is deferred until SetSurface runs.
        if (surfaceTexture == null) {
            surfacePending = true;
            return;
        }
        surfacePending = false;

        camera = Camera.open(cameraId);
        // The display orientation uses the same rotation that recording and still capture use.
        camera.setDisplayOrientation(getCameraRotation());

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = previewSizeChooser.PreferredPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPictureSize(previewSizeChooser.PreferredPictureSize().width, previewSizeChooser.PreferredPictureSize().height);

        camera.setParameters(parameters);

        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        previewing = true;

        if (null != preparedListener) {
            preparedListener.OnPrepared();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Matrix matrix = new Matrix();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix mirror = new Matrix();
            // This matrix negates x, mirroring the image left to right. It is applied before the
            // rotation.
            float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
            mirror.setValues(mirrorY);

            matrix.postConcat(mirror);
        }

        matrix.postRotate(getCameraRotation());
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap can return its source unchanged, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }

        pictureListener.OnPictureTacken(rotated);
    }
}
