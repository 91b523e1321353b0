/*
 * Shows a camera preview through an external OES texture drawn on a GL texture view, and records
 * it as an MP4 with a separate 3GP audio track that is then merged into the caller's output file.
 * Open sizes a crop rectangle from the grandparent layout, with the long side capped at 720, and
 * hands it to a preview chooser. The chooser's onNewPreviewSize callback then derives the texture
 * scale factors and the encoded video size. onSurfaceCreated must run before StartRecordVideo,
 * because it creates the texture id and captures the EGL context the encoder shares.
 */
package com.fennenia.frameworkV3.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.R;
import com.fennenia.frameworkV3.ThreeGPAudioRecorder;
import com.fennenia.frameworkV3.opengl.DDMTextureView;
import com.fennenia.frameworkV3.opengl.DirectDrawer;
import com.fennenia.frameworkV3.utils.VideoEditor;

import java.io.File;

public class CustomCameraView extends DDMTextureView implements SurfaceTexture.OnFrameAvailableListener,
		DDMCameraViewInterface, PreviewSizeChangedListener

{
	int previewWidth, previewHeight;
	int videoWidth, videoHeight;
	/**
	 * Stays -1 until onSurfaceCreated creates the OES texture; StartRecordVideo hands whatever
	 * value it holds to the encoder.
	 */
	int textureId = -1;
	
	SurfaceTexture surfaceTexture;
	boolean capturingMode = false;
	
	String videoPath;
	String audioPath;
	String outputPath;

	TextureMovieEncoder movieEncoder = new TextureMovieEncoder();
	private boolean recording;
	boolean frameReady = false;
	/**
	 * Set by onFrameAvailable and cleared by onDrawFrame, both under this view's monitor;
	 * frameReady is never reset, so once one frame has arrived every draw call redraws the
	 * texture.
	 */
	boolean newFrame = false;
	float[] texMatrix = new float[16];
	Rect cropRect;
	int videoQuality = 2;
	
	DDMCamera camera;
	DDMCameraPreviewChooser previewChooser;
	DirectDrawer drawer;
	EGLContext eglContext;
	float scaleX = 1, scaleY = 1;
	/**
	 * Number of upcoming frames on which the texture transform is re-read after a preview size
	 * change.
	 */
	int settleFrames = 0;
	
	DDMCameraVideoFinishListener finishListener;
	
	public CustomCameraView(Context context, DDMCamera.PreparedListener listener) {
		super(context);
		
		camera = new DDMCamera(listener);
		
		// Intermediate files in app-private storage; each recording overwrites them before they
		// are merged into outputPath.
		videoPath = context.getFilesDir().getAbsolutePath() + File.separator + "__squared_output.mp4";
		audioPath = context.getFilesDir().getAbsolutePath() + File.separator + "__squared_audio.3gp";
	}

	@Override
	public void Close() {
		camera.releaseCamera();
	}

	@Override
	public Bitmap CropImage(Bitmap bitmap)
	{
		return null;
	}
	
	@Override
	public DDMCamera GetCamera() {
		return camera;
	}
	

	@Override
	public void Open() {
		camera.SetOrientation(getOrientation());
		

		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		camera.SetDisplayRotate(rotation);
		
		// Uses the explicit layout width and height of the grandparent view, so those must be
		// fixed pixel sizes for the scaling below to make sense.
		int width = ((ViewGroup)this.getParent().getParent()).getLayoutParams().width;
		int height =  ((ViewGroup)this.getParent().getParent()).getLayoutParams().height;
		
		
		int maxDimension = Math.max(width, height);
		// Adding 0.99 rounds fractional results up: 1080 x 1920 gives scale 2.667, so width
		// becomes 405 and height 720.
		if (maxDimension > 720)
		{
			float scale = maxDimension / 720.0f; 
			width = (int)(width / scale + 0.99f);
			height = (int)(height / scale + 0.99f);
		}
		
		cropRect = new Rect(0, 0, width, height);
		
		// In portrait the chooser receives the crop height first and the width second.
		if (getOrientation() ==  Configuration.ORIENTATION_PORTRAIT)
			previewChooser = new DDMCameraPreviewChooser(cropRect.height(), cropRect.width(), this);
		else
			previewChooser = new DDMCameraPreviewChooser(cropRect.width(), cropRect.height(), this);
		camera.Open(previewChooser);
	}
	@Override
	public void SetCapturingMode(boolean capturing) {
		this.capturingMode = capturing;
	}
	@Override
	public void SetCropRect(int x, int y, int width, int height) {
		cropRect = new Rect(x, y, x + width, y + height);
	}
	@Override
	public void SetVideoQuality(int quality) {
		this.videoQuality = quality;
	}

	@Override
	public boolean StartRecordVideo(String videoName) {
		
		this.outputPath = videoName;
		
		// Two bits per pixel, truncated to a multiple of 1000 and clamped to 40 kbps to 1 Mbps.
		// For example, 405 x 720 gives 583200, which becomes 583000.
		int bitrate = videoWidth * videoHeight * 2 / 1000 * 1000;
		if (bitrate > 1 * 1000 * 1000)
			bitrate = 1 * 1000 * 1000;
		if (bitrate < 40 * 1000)
			bitrate = 40 * 1000;
		
		movieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
				new File(videoPath), videoWidth, videoHeight, bitrate, eglContext));
		
		recording = true;
		// Gives the encoder the current texture, scale factors and transform array before audio
		// recording starts.
		movieEncoder.setTextureId(textureId, scaleX, scaleY, texMatrix);
		
		
		ThreeGPAudioRecorder.StartRecord(audioPath);
		
		return true;
	}
	
	 
	@Override
	public void StopRecordVideo(DDMCameraVideoFinishListener _finishListener)
	{
		finishListener = _finishListener;
		// The listener is stored in every case but only called when a recording was running.
		if (recording)
		{
			recording = false;
			
			// Blocks the calling thread, polling every 100 ms and ignoring interrupts, until the
			// encoder reports the file is written. The merge needs the complete video file.
			movieEncoder.stopRecording();
			
			// wait until the encoder has written out the video file
			while(!movieEncoder.finished)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			DDMCommon.SetFullAccess(videoPath);
			
			ThreeGPAudioRecorder.StopRecord();
			
			VideoEditor.Merge(audioPath, videoPath, outputPath);
			
			finishListener.OnVideoFinished();
		}
	}


	@Override
	public void TakePicture(DDMCamera.PictureTakenListener listener) {
		
	}
	
	void createPreviewTexture() {
		// After the surface is recreated, the recording flag is taken from the encoder so new
		// frames keep reaching it.
		recording = movieEncoder.isRecording();
	
	
		textureId = createOesTexture();
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(this);
	
		
		drawer = new DirectDrawer(textureId);
		
		camera.SetSurface(surfaceTexture);

	}

	@Override
	protected void onSurfaceCreated(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		
		GLES20.glClearColor(0f, 0f, 0f, 1.0f);
		
		createPreviewTexture();
		// Must be read on the GL thread while its context is current; the encoder shares this
		// context to sample textureId.
		eglContext = EGL14.eglGetCurrentContext();
	}
	
	void showDialog(String string, DialogInterface.OnClickListener listener)
	{
		new AlertDialog.Builder(DDMActivity.instance)
		.setTitle(title)
		.setMessage(string)
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton("Okay", listener)
		.create()
		.show();
	}

	final String title = "StopRecordVideo";
	
	
	@Override
	protected void onDrawFrame() {

		if (newFrame)
		{	
			// Latches only when a frame has arrived.
			surfaceTexture.updateTexImage();
			
			// refresh the texture transform for a few frames after a preview size change
			if (settleFrames > 0)
			{
				--settleFrames;
				surfaceTexture.getTransformMatrix(texMatrix);
				drawer.updateTextureRatio(scaleX, scaleY, texMatrix);
			}

			synchronized (this)
			{
				newFrame = false;
			}
			
			if (recording) {
				movieEncoder.frameAvailable(surfaceTexture);
			}
		}
		// Redraws the last latched frame even when no new one came in.
		if (frameReady)
		{
			drawer.draw();
		}
	}

	int getOrientation()
	{
		return getResources().getConfiguration().orientation;
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		synchronized (this)
		{
			newFrame = true;
		}
		frameReady = true;
	}

	@Override
	public void onNewPreviewSize(int _previewHeight,  int _previewWidth) {
		
		
		// Outside portrait the two reported sizes are exchanged before use.
		if (getOrientation() !=  Configuration.ORIENTATION_PORTRAIT)
		{
			int tmp = _previewHeight;
			_previewHeight = _previewWidth;
			_previewWidth = tmp;
		}
		
		
		this.previewWidth = _previewWidth;
		this.previewHeight = _previewHeight;
		
		float ratioX = (float)_previewWidth / (float)cropRect.width();
		float ratioY = (float)_previewHeight / (float)cropRect.height();
		// Keeps full scale on the axis with the smaller ratio and shrinks the other. For example,
		// a 1280 x 720 preview against a 405 x 720 crop gives ratioX 3.16 and ratioY 1.0, so
		// scaleX is about 0.316 and the video is about 405 x 720.
		if (ratioX > ratioY)
		{
			scaleY = 1.0f;
			scaleX = ratioY / ratioX;
		}
		else
		{
			scaleX = 1.0f;
			scaleY = ratioX / ratioY;
		}
		
		videoWidth = (int)(previewWidth * scaleX);
		videoHeight = (int)(previewHeight * scaleY);
		
		// If still wider than the crop, both sides shrink in proportion to match the crop width.
		if (videoWidth > cropRect.width()) {
            float scale = (float)videoWidth / cropRect.width();
            videoWidth = (int)(videoWidth / scale + 0.99f);
            videoHeight = (int)(videoHeight / scale + 0.99f);
        }
        
		int maxDimension = Math.max(videoWidth, videoHeight);
		
		// Caps the long side at 720 using the same round-up rule as Open.
		if (maxDimension > 720)
		{	
			float scale = maxDimension / 720.0f; 
			videoWidth = (int)(videoWidth / scale + 0.99f);
			videoHeight = (int)(videoHeight / scale + 0.99f);
		}
		
		
		// The transform is refreshed on the next five drawn frames.
		settleFrames = 5;
	}

	/**
	 * Runs the stop sequence one dialog click at a time. Step 1 stops the encoder. Step 2 stops
	 * audio, waits for the video, logs both file sizes and merges them. Step 3 notifies the finish
	 * listener. Any failure is sent by email with the step number and stack trace.
	 */
	static class Step implements DialogInterface.OnClickListener
	{
		final CustomCameraView view;
		
		int step = 0;
		Step(CustomCameraView _view, int _step)
		{
			view = _view;
			step = _step;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try 
			{
				if (step == 1)
					view.movieEncoder.stopRecording();
				if (step == 2)
				{
					ThreeGPAudioRecorder.StopRecord();
					
					while(!view.movieEncoder.finished)
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
					
					DDMCommon.SetFullAccess(view.videoPath);
		
					File audioFile = new File(view.audioPath);
					Log.w("VideoEditor", view.audioPath + " " + audioFile.length());
					
					File videoFile = new File(view.videoPath);
					Log.w("VideoEditor", view.videoPath + " " + videoFile.length());
					
					VideoEditor.Merge(view.audioPath, view.videoPath, view.outputPath);

				}
				if (step == 3)
					view.finishListener.OnVideoFinished();
			}
			catch (Throwable t)
			{
				String stackTrace = Log.getStackTraceString(t);
				DDMActivity.instance.SendEmail("StopRecordVideo crash call stack, step: " + step,
						t.getMessage() + "\r\n " + stackTrace, "crash-reports@mail.example");    
			}
			// Advances even after a caught failure, so the chain always moves on to the next
			// dialog until step 3 has run.
			++step;
			if (step <= 3)
				view.showDialog ("Step " + step, new Step(view, step));
		}
	}

}
