/*
 * Shows a DDMCamera preview on a TextureView that sits in an AbsoluteLayout, and sizes that view
 * so the preview keeps its aspect ratio. Callers set the crop rectangle, capture mode and video
 * quality first, then call Open. Open builds a photo or video size chooser and hands it to the
 * camera. When the chooser settles on a preview size it calls onNewPreviewSize here, which
 * rewrites the layout params. In photo mode the view covers and centres on the crop rectangle; in
 * video mode it fits inside the parent. CropImage later uses those params to cut a captured bitmap
 * back to the crop rectangle.
 */
package com.fennenia.frameworkV3.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class DDMCameraView extends TextureView implements
		TextureView.SurfaceTextureListener, DDMCameraViewInterface,
		PreviewSizeChangedListener {

	final String tag = "DDMCameraView";
	public DDMCamera camera;
	SurfaceTexture surfaceTexture;
	/**
	 * Screen area the photo must cover, in parent coordinates. Open, the layout math and CropImage
	 * all read it, so SetCropRect must run before Open in capture mode.
	 */
	Rect cropRect;
	/**
	 * True makes Open pick the photo chooser and false the video chooser. TakePicture needs the
	 * photo chooser and recording needs the video chooser.
	 */
	boolean capturingMode;
	DDMPhotoPreviewChooser photoChooser;
	DDMVideoPreviewChooser videoChooser;
	/**
	 * Index into the video chooser's quality order. It is read only when Open builds the chooser,
	 * so SetVideoQuality after Open takes effect at the next Open.
	 */
	int videoQuality = DDMVideoPreviewChooser.QUALITY_LEVEL_2;

	public DDMCameraView(Context context, DDMCamera.PreparedListener previewListener) {
		super(context);
		setSurfaceTextureListener(this);
		camera = new DDMCamera(previewListener);
		surfaceTexture = null;
	}

	public DDMCamera GetCamera() {
		return camera;
	}

	@Override
	public void Open() {
		camera.SetOrientation(getOrientation());
		WindowManager wm = ((Activity) getContext()).getWindowManager();
		int rotation = wm.getDefaultDisplay().getRotation();
		camera.SetDisplayRotate(rotation);

		if (capturingMode) {
			// In portrait the crop's height is passed as the chooser's target width and its width
			// as the target height, the reverse of landscape.
			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				photoChooser = new DDMPhotoPreviewChooser(
						cropRect.height(), cropRect.width(), this);
			}
			else {
				photoChooser = new DDMPhotoPreviewChooser(
						cropRect.width(), cropRect.height(), this);
			}
			camera.Open(photoChooser);
		}
		else {
			videoChooser = new DDMVideoPreviewChooser(videoQuality, this);
			// The chooser looks up CamcorderProfile support for this camera id, so the id must be
			// set before camera.Open asks for a preview size.
			videoChooser.SetCameraID(camera.getCameraId());
			camera.Open(videoChooser);
		}
	}

	@Override
	public void Close() {
		camera.releaseCamera();
	}

	int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		camera.SetSurface(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets TextureView release the SurfaceTexture itself. The camera is
		// released first so it stops drawing into it.
		camera.releaseCamera();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public Bitmap CropImage(Bitmap bitmap) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();

		// When the view exactly covers the crop rectangle, the bitmap is returned unchanged and is
		// not recycled.
		if (layoutParams.width == cropRect.width()
				&& cropRect.height() == layoutParams.height) {
			return bitmap;
		}

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// Offset of the crop rectangle inside the view, in view pixels. It is zero or positive
		// when the view was centred over a larger area.
		int x = cropRect.left - layoutParams.x;
		int y = cropRect.top - layoutParams.y;

		// The axis on which view and crop agree fixes the bitmap-to-view scale. Example: a 400x300
		// view at x -50, a 300x300 crop at 0,0 and an 800x600 bitmap give width 600*300/300 = 600
		// and x 600*50/300 = 100.
		if (layoutParams.width > cropRect.width()) {
			width = height * cropRect.width() / cropRect.height();
			x = height * x / cropRect.height();
		} else {
			height = width * cropRect.height() / cropRect.width();
			y = width * y / cropRect.width();
		}

		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, x, y,
				width,
				height);
		// The input bitmap is recycled here, so callers must use only the returned one.
		bitmap.recycle();
		
		return resultBitmap;
	}

	@Override
	public void SetCapturingMode(boolean capturingMode) {
		this.capturingMode = capturingMode;
	}
	
	@Override
	public void SetCropRect(int x, int y, int width, int height) {
		cropRect = new Rect(x, y, x + width, y + height);
	}
	
	@Override
	public void TakePicture(DDMCamera.PictureTakenListener pictureTakenListener){	
		camera.takePicture(pictureTakenListener, photoChooser.GetPhotoSize().width, photoChooser.GetPhotoSize().height);
	}

	@Override
	public void SetVideoQuality(int value) {
		// Values 1, 2 and 3 map to levels 5, 3 and 2; any other value keeps the current level.
		switch (value) {
		case 1:
			videoQuality = DDMVideoPreviewChooser.QUALITY_LEVEL_5;
			break;
		case 2:
			videoQuality = DDMVideoPreviewChooser.QUALITY_LEVEL_3;
			break;
		case 3:
			videoQuality = DDMVideoPreviewChooser.QUALITY_LEVEL_2;
			break;
		}
	}
	
	@Override
	public boolean StartRecordVideo(String path) {
		return camera.startRecording(path, videoChooser.ProfileForSelectedPreview());
	}
	
	@Override
	public void StopRecordVideo(final DDMCameraVideoFinishListener listener) {
		camera.stopRecording();
		// The listener runs later from the view's message queue, after stopRecording returns, not
		// inside this call.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listener.OnVideoFinished();
			}
		}, 1);
	}
	
	@Override
	public void onNewPreviewSize(int width, int height) {
		// Outside portrait the sizes are swapped, so that below, height pairs with the crop's
		// width and width with the crop's height, as in portrait.
		if (getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
			int swapH = height;
			height = width;
			width = swapH;
		}
		Log.d("onNewPreviewSize", "onNewPreviewSize " + height + " " + width);
		if (capturingMode) {
			if (cropRect.height() * height == cropRect.width() * width) {
				setLayoutParams(new AbsoluteLayout.LayoutParams(
						cropRect.width(), cropRect.height(), cropRect.left,
						cropRect.top));
			} else {
				// Each coefficient gives preview pixels per crop pixel on one axis. The axis with
				// the smaller coefficient keeps the crop size; the other is stretched by the ratio
				// of the two, then the view is centred on the crop. Example: a 300x300 crop with a
				// portrait 640x480 preview gives 1.6 and about 2.13, so the height becomes 400 and
				// the top margin is crop.top - 50.
				float heightZoomCoef = (float) height / cropRect.width();
				float widthZoomCoef = (float) width / cropRect.height();

				int resultHeight = 0;
				int resultWidth = 0;

				if (heightZoomCoef > widthZoomCoef) {
					resultWidth = (int) (cropRect.width() * heightZoomCoef
							/ widthZoomCoef + 0.5);
					resultHeight = cropRect.height();
				} else {
					resultHeight = (int) (cropRect.height() * widthZoomCoef
							/ heightZoomCoef + 0.5);
					resultWidth = cropRect.width();
				}

				int topMargin = cropRect.top
						- (resultHeight - cropRect.height()) / 2;
				int leftMargin = cropRect.left
						- (resultWidth - cropRect.width()) / 2;

				setLayoutParams(new AbsoluteLayout.LayoutParams(resultWidth,
						resultHeight, leftMargin, topMargin));
			}
		} else {
			// Video mode fits the whole preview inside the parent by shrinking one axis and
			// centring it. Scales within 0.05 of each other leave the layout unchanged. Example: a
			// 1080x2160 parent with a 1280x720 preview gives scales 1.5 and 1.6875, so the height
			// becomes 1920 with a 120 margin.
			int parentWidth = ((ViewGroup) getParent()).getWidth();
			int parentHeight = ((ViewGroup) getParent()).getHeight();
			float widthScale = (float) parentWidth / height;
			float heightScale = (float) parentHeight / width;

			if (widthScale > heightScale + 0.05F) {
				// recalc width
				int newWidth = height * parentHeight / (width);
				int margin = (parentWidth - newWidth) / 2;
				setLayoutParams(new AbsoluteLayout.LayoutParams(newWidth,
						parentHeight, margin, 0));
			} else if (heightScale > widthScale + 0.05F) {
				// recalc height
				int newHeight = width * parentWidth / (height);
				int margin = (parentHeight - newHeight) / 2;
				setLayoutParams(new AbsoluteLayout.LayoutParams(parentWidth,
						newHeight, 0, margin));
			}
		}
	}
}
