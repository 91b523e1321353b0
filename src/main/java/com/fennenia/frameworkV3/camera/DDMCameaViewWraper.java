/*
 * An AbsoluteLayout that holds a camera preview view and passes photo, video and album-pick
 * results to native code. SetCapturingMode creates the inner DDMCameraView and gets its DDMCamera.
 * Open then attaches the wrapper to its container or to the activity root and opens the view. A
 * taken photo arrives in OnPictureTacken, where it is cropped, possibly scaled down and written as
 * a JPEG; finishCapture then closes the view and calls nativeFinished on the UI thread. Every
 * native callback runs while holding DDMActivity.nativeLock.
 */
package com.fennenia.frameworkV3.camera;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.fennenia.frameworkV3.BrowseListener;
import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.DeviceResolutionManager;

import java.io.File;
import java.io.FileOutputStream;

public class DDMCameaViewWraper extends AbsoluteLayout implements DDMCamera.PictureTakenListener, DDMCamera.PreparedListener,
		DDMCameraVideoFinishListener {
	
	/**
	 * Null until SetCapturingMode creates it. Open, TakePicture, SetCropRect and the video calls
	 * use it without a check, so SetCapturingMode must run first; Destroy sets it back to null.
	 */
	DDMCameraViewInterface	cameraView								= null;
	public DDMCamera		camera									= null;
	View					overlayView;

	ViewGroup				container								= null;
	/**
	 * Starts true. Open clears it and Close sets it, so Close reaches the view once per Open, and
	 * StartVideoCapture uses it to decide whether to open first.
	 */
	boolean					closed									= true;
	boolean					capturingMode;
	int						videoQuality;

	/**
	 * These are static, so all instances share them. Each constructor resets them to files under
	 * the app's files directory, and SetOutputFilePath points the photo and video paths at one
	 * file.
	 */
	private static String	photoPath, videoPath;
	static String			albumPhotoPath;

	DDMCamera.PreviewSizeChooser	previewSizeChooser;

	public DDMCameaViewWraper(Context context)
	{
		super(context);

		capturingMode = true;
		videoQuality = 2;
		previewSizeChooser = null;

		this.setBackgroundColor(Color.BLACK);

		// The photo names carry DeviceResolutionManager.GetDeviceSuffix() between the base name
		// and ".jpg".
		photoPath = context.getFilesDir().getAbsolutePath() + File.separator + "LAST_PHOTO"
				+ DeviceResolutionManager.GetDeviceSuffix() + ".jpg";
		videoPath = context.getFilesDir().getAbsolutePath() + File.separator + "LAST_VIDEO.mp4";
		albumPhotoPath = context.getFilesDir().getAbsolutePath() + File.separator + "LAST_PHOTO_ALBUM"
				+ DeviceResolutionManager.GetDeviceSuffix() + ".jpg";
	}

	public static DDMCameaViewWraper CreateInstance()
	{
		// DDMActivity.instance is used as the context, so the activity must already exist.
		return new DDMCameaViewWraper(DDMActivity.instance);
	}

	public void Browse(final boolean photo)
	{
		DDMActivity activity = (DDMActivity) getContext();

		// For a photo, the pick is decoded and re-encoded into albumPhotoPath. For a video, the
		// file is copied into the files directory under its own name.
		activity.SelectPictureFromAlbum(photo, new BrowseListener() {
			public void OnFinishedBrowse(Uri image)
			{
				if (photo) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight,
					// so bitmap stays null here.
					options.inJustDecodeBounds = true;

					String path = image.getPath();
					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					// A width of 0 means the URI's path gave no image bounds. Column 1 of the
					// content resolver's row is then used as the path, and the bounds are read
					// again.
					if (options.outWidth == 0) {
						Cursor cursor = DDMActivity.instance.getContentResolver().query(image, null, null, null, null);
						cursor.moveToFirst();
						path = cursor.getString(1);
						cursor.close();

						BitmapFactory.decodeFile(path, options);
					}

					if (options.outWidth > 0) {
						float maxLength = 1024.f;
						float scaleX = options.outWidth / maxLength;
						float scaleY = options.outHeight / maxLength;
						// A 3000x2000 image gives scaleX 2.93, so inSampleSize is 2. The max with
						// 1 keeps images no larger than 1024 at a sample size of 1.
						float scale = Math.max(Math.max(scaleX, scaleY), 1.f);
						options.inJustDecodeBounds = false;
						options.inSampleSize = (int) scale;
						bitmap = BitmapFactory.decodeFile(path, options);
					}

					// This fallback runs when both file decodes give nothing.
					if (bitmap == null) {
						try {
							bitmap = MediaStore.Images.Media.getBitmap(DDMActivity.instance.getContentResolver(),
									image);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (bitmap != null) {
						try {
							// The image is saved as a quality-100 JPEG. Write errors are only
							// logged, and native code is still told the pick finished.
							FileOutputStream out = new FileOutputStream(albumPhotoPath);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}

						synchronized (DDMActivity.nativeLock) {
							nativeFinished("LAST_PHOTO_ALBUM.jpg");
						}
					}
					else {
						Toast.makeText(DDMActivity.instance, "Failed to load image, please select another one",
								Toast.LENGTH_SHORT).show();
						synchronized (DDMActivity.nativeLock) {
							nativeCanceled();
						}
					}
				}
				else {
					String path = image.getPath();
					File file = new File(path);
					// As in the photo branch, an unusable URI path falls back to column 1 of the
					// content resolver's row.
					if (!(file.exists() && file.isFile())) {
						Cursor cursor = DDMActivity.instance.getContentResolver().query(image, null, null, null, null);
						cursor.moveToFirst();
						path = cursor.getString(1);
						cursor.close();
						file = new File(path);
					}

					if (file.exists() && file.isFile()) {
						// Native code receives the name with a leading separator, not the full
						// destination path.
						String localName = File.separator + file.getName();
						String dest = getContext().getFilesDir().getAbsolutePath() + localName;
						DDMCommon.CopyFile(file.getAbsolutePath(), dest);
						synchronized (DDMActivity.nativeLock) {
							nativeFinished(localName);
						}
					}
					else {
						// No file to copy: native code is told, as for a canceled pick.
						synchronized (DDMActivity.nativeLock) {
							nativeCanceled();
						}
					}
				}
			}

			// Cancellation and failure both reach native code as nativeCanceled.
			public void OnCanceled()
			{
				synchronized (DDMActivity.nativeLock) {
					nativeCanceled();
				}
			}

			public void OnFailed()
			{
				synchronized (DDMActivity.nativeLock) {
					nativeCanceled();
				}
			}
		});
	}

	public void Close()
	{
		if (!closed) {
			cameraView.Close();
			closed = true;
		}
	}

	public void Destroy()
	{
		// The wrapper is removed from whichever parent Open or SetContainer chose. Because
		// cameraView is then cleared, a later SetCapturingMode builds a fresh inner view.
		if (container != null) {
			container.removeView(this);
		}
		else {
			DDMActivity.rootLayout.removeView(this);
		}
		removeView((View) cameraView);

		cameraView = null;
	}

	public void OnPictureTacken(Bitmap image)
	{
		// The view crops the image first, so the size limits below apply to the cropped bitmap.
		image = cameraView.CropImage(image);

		float maxLength = 1024.f;
		float scaleX = image.getWidth() / maxLength;
		float scaleY = image.getHeight() / maxLength;
		// Worked examples, with scale taken from the longer side: 2048x1536 gives scale 2.0 and is
		// halved to 1024x768. 1600x1200 gives 1.5625 and is cut to two thirds, 1066x800. 1400x1050
		// gives 1.37 and is cut to four fifths, 1120x840.
		float scale = Math.max(scaleX, scaleY);
		// Images whose longer side is at most 1.3 times 1024 are saved unscaled.
		if (scale > 1.3) {
			float width = image.getWidth();
			float height = image.getHeight();
			if (scale >= 1.8 && scale < 2.5f) {
				height /= 2;
				width /= 2;
			}
			else if (scale >= 1.5 && scale <= 1.8) {
				height *= 2.f / 3.f;
				width *= 2.f / 3.f;
			}
			else if (scale < 1.5f) {
				height *= 4.f / 5.f;
				width *= 4.f / 5.f;
			}
			else {
				// At scale 2.5 or above, or between 1.8 and 1.5 exclusive... more precisely, any
				// case not matched above, the longer side is brought to 1280. For example,
				// 4000x3000 gives scale 3.906, which becomes 3.125 and yields 1280x960.
				scale /= 1.25f;
				width /= scale;
				height /= scale;
			}

			Bitmap scaledImage = Bitmap.createScaledBitmap(image, (int) width, (int) height, true);
			image.recycle();
			image = scaledImage;
		}

		try {
			FileOutputStream out = new FileOutputStream(photoPath);
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// The bitmap is recycled, and the capture still finishes even if writing the JPEG failed.
		image.recycle();

		finishCapture("LAST_PHOTO.jpg");
	}

	public void OnPrepared()
	{
		// Native code is notified on the UI thread because the camera may call OnPrepared from
		// elsewhere.
		DDMActivity.instance.runOnUiThread(new Runnable() {

			public void run()
			{
				synchronized (DDMActivity.nativeLock) {
					nativePrepared();
				}
			}
		});
	}

	public void OnVideoFinished()
	{
		// The camera view is closed before native code hears about the video, so the recording is
		// complete by then.
		Close();
		synchronized (DDMActivity.nativeLock) {
			nativeFinished(videoPath);
		}
	}

	public void Open()
	{
		// The wrapper is attached only when it has no parent yet, so a repeated Open or a prior
		// SetContainer does not add it twice.
		if (getParent() == null) {
			ViewGroup c = container;
			if (c == null)
				c = DDMActivity.rootLayout;
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 0, 0);
			c.addView(this, params);
		}

		cameraView.Open();
		closed = false;
	}

	public void SetCamera(boolean front)
	{
		camera.selectCamera(front);
	}

	public void SetCapturingMode(boolean capture)
	{
		capturingMode = capture;
		if (cameraView == null) {
			// The inner view is built only once; later calls only switch its capturing mode.
			cameraView = new DDMCameraView(this.getContext(), this);

			if (!capturingMode) {
				cameraView.SetVideoQuality(videoQuality);
			}

			camera = cameraView.GetCamera();
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 0, 0);
			addView((View) cameraView, params);
		}

		cameraView.SetCapturingMode(capture);
	}

	public void SetContainer(ViewGroup c)
	{
		// Calling it again with the same container does nothing. A different container first takes
		// the wrapper out of the old one. The new container is cast, so it must be an
		// AbsoluteLayout.
		if (container != null) {
			if (c == container)
				return;
			else {
				container.removeView(this);
			}
		}

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0, 0);
		((AbsoluteLayout) c).addView(this, params);
		container = c;
	}

	public void SetCropRect(int left, int top, int width, int height)
	{
		// The values are scaled to device pixels and truncated to int. With scaleFactor 1.5, a
		// left of 10 becomes 15.
		left *= DDMActivity.scaleFactor;
		top *= DDMActivity.scaleFactor;
		width *= DDMActivity.scaleFactor;
		height *= DDMActivity.scaleFactor;

		cameraView.SetCropRect(left, top, width, height);
	}

	public void SetOutputFilePath(String file)
	{
		photoPath = file;
		videoPath = file;
	}

	public void SetOverlayView(View view)
	{
	}

	public void SetVideoQuality(int quality)
	{
		videoQuality = quality;
		if (cameraView != null) {
			cameraView.SetVideoQuality(videoQuality);
		}
	}

	public boolean StartVideoCapture()
	{
		// Recording opens the camera on demand, and the boolean result comes from the view's
		// StartRecordVideo.
		if (closed) {
			Open();
		}
		return cameraView.StartRecordVideo(videoPath);
	}

	public void StopVideoCapture()
	{
		cameraView.StopRecordVideo(this);
	}

	public void TakePicture()
	{
		cameraView.TakePicture(this);
	}

	void finishCapture(final String path)
	{
		// The view is closed and native code is notified on the UI thread, in that order.
		DDMActivity.instance.runOnUiThread(new Runnable() {

			public void run()
			{
				Close();
				synchronized (DDMActivity.nativeLock) {
					nativeFinished(path);
				}
			}
		});
	}

	final native void nativeFinished(String path);

	final native void nativePrepared();

	final native void nativeCanceled();
}
