/*
 * Hosts a native game engine inside an Android activity. onCreate loads the engine's inputs: it
 * builds a black full-screen root layout with a centred game layer sized to the device type's
 * reference resolution times scaleFactor, then passes that layer and device details to native
 * pre-init and init, in that order. A timer feeds frameHandler, which under nativeLock checks
 * soft-keyboard state and calls nativeUpdateApp; global-layout callbacks also run checkKeyboard.
 * Keyboard height comes from the gap between the root view height and the visible window frame,
 * and is sent to registered listeners and to native code. Push messages become a system
 * notification while paused, or a package-local broadcast read by a receiver that exists only
 * between onResume and onPause.
 */
package com.fennenia.frameworkV3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.frameworkV3.opengl.DDMTextureView;
import com.fennenia.frameworkV3.opengl.TextureManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DDMActivity extends Activity {
	static {
		System.loadLibrary("FrameworkV3");
	}

	/**
	 * Set in onCreate. isAcceptingText() is the IME-up signal used by both the frame tick and
	 * checkKeyboard.
	 */
	InputMethodManager inputMethodManager;
	
	/**
	 * Shared 500 ms window for keyboard show/hide debouncing, delayed rechecks and the delayed
	 * hideSystemUI.
	 */
	static final int KEYBOARD_DELAY_MS = 500;

	/**
	 * Full-screen root; comparing its root view height with its visible display frame gives the
	 * keyboard height.
	 */
	public static RelativeLayout rootLayout;
	AbsoluteLayout gameLayer;
	HandlerTimer frameTimer;
	public static ViewGroup rootViewGroup;
	Text2SpeechMgr textToSpeech;
	MediaplayerManager mediaPlayerManager;
	public static DDMActivity instance;
	/**
	 * Most native calls in this class are wrapped in this lock, because they come from the frame
	 * handler, the broadcast receiver and UI-thread runnables.
	 */
	public static Object nativeLock = new Object();

	DisplayMetrics displayMetrics;
	/**
	 * Reset to true at the end of every frame tick; nothing in this class sets it to false.
	 */
	public static AtomicBoolean handlerIdle = new AtomicBoolean(true);
	/**
	 * Screen pixels per game unit; sizes sent to native code are divided by it.
	 */
	public static float scaleFactor = 1;
	public static float textScale = 1;
	public static float baseTextSize = 0;
	/**
	 * Game layer bounds in screen pixels, computed once in onCreate from the real screen size.
	 */
	public static Rect gameRect = new Rect();

	/**
	 * Starts true, so a push that arrives before the first onResume becomes a system notification.
	 */
	public static boolean isPaused = true;

	/**
	 * checkKeyboard treats a touch within the last 300 ms as a reason to keep the keyboard
	 * considered shown.
	 */
	public static long lastTouchTime = 0;

	String sdCardPath;

	/**
	 * Largest keyboard height seen. It only grows, is saved through PreferenceState and is
	 * reloaded in onCreate.
	 */
	public static int maxKeyboardHeight = 0;
	public static int bottomOffset = 0;
	
	public static int viewportLeft = 0;
	public static int viewportTop = 0;

	/**
	 * The pick request code is 101 and the crop request code is 102; onActivityResult accepts 100
	 * to 102.
	 */
	private static final int REQUEST_CODE_BASE = 100;
	private static final int REQUEST_PICK_PICTURE = REQUEST_CODE_BASE + 1;
	private static final int REQUEST_CROP_PICTURE = REQUEST_CODE_BASE + 2;
	/**
	 * One-shot listeners, stored when a request starts and cleared to null once its result is
	 * delivered.
	 */
	BrowseListener browseListener;
	CropListener cropListener;

	private native void nativePreInit(AssetManager am, String injarpath,
			String path, String appId, String androidId,
			MediaplayerManager mediaplayerManager);

	private native void nativeInit(Object rootLayer, int screenWidth,
			int screenHeight, int deviceType, String osVersion,
			String cpuInfo, String country, String language);

	public native void nativeHandleNotification(String json);

	private native void nativeDoCallback(int eventId);

	final native void nativeDoOneTimeCallback(int eventId);

	private native void nativeReleaseCallback(int eventId);

	private native boolean nativeOnBackButton();

	final native void nativeUpdateApp();

	public abstract int GetIcon();

	public abstract String GetAppId();

	public abstract void OpenAppInStore();

	/**
	 * When nonzero and older than 500 ms, the frame tick forces a keyboard reset.
	 */
	long pendingHideTime = 0;
	long keyboardCheckTime = 0;
	boolean isKeyboardShown = false;
	int lastKeyboardHeight = 0;
	long lastKeyboardHideTime;

	/**
	 * Runs on the main looper, so keyboard checks and native updates share the UI thread with the
	 * layout callbacks.
	 */
	private final Handler frameHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_KEYBOARD:
				synchronized (nativeLock) {
					if (!isPaused) {
						checkKeyboard();
					}
					// Forces the hidden state if the IME stopped accepting text, even when no
					// layout change reported it.
					if (isKeyboardShown
							&& ((!inputMethodManager.isAcceptingText())
									|| (pendingHideTime > 0 && pendingHideTime
											+ KEYBOARD_DELAY_MS < System
											.currentTimeMillis()))) {
						resetKeyboardState();
					}
					// Runs on every tick, paused or not, still holding nativeLock.
					nativeUpdateApp();
				}
				handlerIdle.set(true);
				break;
			}
		}
	};

	public static final String ACTION_ON_MESSAGE = "com.fennenia.wbdev.ON_MESSAGE";
	public static final String MSG_CATEGORY = "com.fennenia.wbdev.MSG_CATEGORY";
	public static final String DEFAULT_EXTRA_KEY = "default";
	public static final String MAIN_ACTIVITY_CLASS = "com.fennenia.wbdev.MainActivity";
	public static final int NOTIFICATION_ID = 1;
	private static final int MSG_CHECK_KEYBOARD = 1;

	/**
	 * Paused: only the JSON "text" field is shown as a notification. Running: the whole JSON goes
	 * by broadcast, limited to this package, to the receiver registered in onResume.
	 */
	public static void OnPushNotification(Bundle extras, Context context) {
		JSONObject extraJson = DDMCommon.GetPutnotificationJson(extras);
		if (isPaused) {
			try {
				SendNotification(extraJson.getString("text"),
						DDMActivity.NOTIFICATION_ID, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent broadcast = new Intent();
			broadcast.setAction(DDMActivity.ACTION_ON_MESSAGE);
			broadcast.addCategory(DDMActivity.MSG_CATEGORY);
			broadcast.setPackage(context.getPackageName());
			broadcast.putExtra(DEFAULT_EXTRA_KEY, extraJson.toString());
			context.sendBroadcast(broadcast);
		}
	}

	public static void SendNotification(String text, int id, Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder notificationBuilder = new Notification.Builder(
				context);

		Intent launchIntent = new Intent();
		launchIntent.setClassName(context, MAIN_ACTIVITY_CLASS);
		// Newer systems refuse a PendingIntent that does not say whether it is mutable.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				launchIntent, 20 | PendingIntent.FLAG_IMMUTABLE);

		// Tapping the notification launches MAIN_ACTIVITY_CLASS by name, and setAutoCancel removes
		// the notification on tap.
		Notification notification = notificationBuilder
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("WonderBox").setContentIntent(intent)
				.setAutoCancel(true).setContentText(text).getNotification();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	BroadcastReceiver messageReceiver;

	/**
	 * The receiver reads the JSON stored under key and hands it to native code under the lock. It
	 * then cancels any pending notification, since the message was delivered live.
	 */
	private BroadcastReceiver createMessageReceiver(final String key) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String json = intent.getStringExtra(key);
					synchronized (nativeLock) {
						nativeHandleNotification(json);
					}
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(NOTIFICATION_ID);
				}
			}
		};
	}

	protected void onPreInit() {
	}

	/**
	 * Subclass hook. It picks the sensor orientation and is passed to DeviceResolutionManager in
	 * onCreate.
	 */
	public boolean isLandscape() {
		return true;
	}

	/**
	 * Example: maxKeyboardHeight 400, bottomOffset 0, viewportTop 60, gameRect.bottom 780 and y
	 * 500 give 400+500+0-60 = 840 > 780, so the result is true.
	 */
	public boolean isBelowMaxKeyboard(int y) {
		return (maxKeyboardHeight + y + bottomOffset - viewportTop) > gameRect.bottom;
	}

	public boolean isAmazon() {
		return false;
	}

	/**
	 * Skips the native hide if simulateKeyboardHidden already sent one within 500 ms. Example:
	 * simulated at t=1000 and a real hide at t=1300 gives 1500 < 1300, which is false, so nothing
	 * is sent. The stamp is then cleared in either case.
	 */
	private void notifyNativeKeyboardHidden() {

		if (simulatedHideTime + KEYBOARD_DELAY_MS < System.currentTimeMillis()) {
			synchronized (nativeLock) {
				nativeOnKeyboardHiden();
			}
		}
		simulatedHideTime = 0;
	}

	/**
	 * Full transition to hidden: listeners, the flag, native code and immersive UI, plus clearing
	 * every timing baseline.
	 */
	private void resetKeyboardState() {
		dispatchKeyboardVisibility(false, 0);
		isKeyboardShown = false;
		notifyNativeKeyboardHidden();
		hideSystemUI();
		keyboardShownTime = 0;
		lastKeyboardHeight = 0;
		pendingHideTime = 0;
	}

	private void onKeyboardStateChanged(boolean isShown, String tag) {
	}

	private native void nativeOnKeyboardChanged(int height);

	private native void nativeOnKeyboardShown(int width, int height);

	private native void nativeOnKeyboardHiden();

	/**
	 * Notified in list order; BringKeyboardVisibilityChangeListenerToTop moves a listener to the
	 * end, so it is called last.
	 */
	private ArrayList<KeyboardVisibilityChangeListener> keyboardListeners = new ArrayList<KeyboardVisibilityChangeListener>();
	/**
	 * Start of the grace windows (500 ms and 1 s) during which checkKeyboard won't report hide or
	 * resize.
	 */
	long keyboardShownTime = System.currentTimeMillis();
	long simulatedHideTime = 0;

	/**
	 * Reports a shown keyboard at the remembered maximum height without waiting for layout.
	 * Example: (600 + 0 - 60) / 1.5 = 360 game units, clamped at 0.
	 */
	public void simulateKeyboardShown() {
		keyboardShownTime = System.currentTimeMillis();
		dispatchKeyboardVisibility(true, maxKeyboardHeight);
		isKeyboardShown = true;
		synchronized (nativeLock) {
			nativeOnKeyboardShown((int) (gameRect.width() / scaleFactor), Math
					.max((int) ((maxKeyboardHeight + bottomOffset - viewportTop) / scaleFactor), 0));
		}
	}

	/**
	 * Stamps the time so a real hide within 500 ms is not sent to native code a second time.
	 */
	public void simulateKeyboardHidden() {
		simulatedHideTime = System.currentTimeMillis();
		synchronized (nativeLock) {
			nativeOnKeyboardHiden();
		}
	}

	public void RegisteKeyboardVisibilityChangeListener(
			KeyboardVisibilityChangeListener l) {
		keyboardListeners.add(l);
	}

	public void UnRegisteKeyboardVisibilityChangeListener(
			KeyboardVisibilityChangeListener l) {
		keyboardListeners.remove(l);
	}

	public void BringKeyboardVisibilityChangeListenerToTop(
			KeyboardVisibilityChangeListener l) {
		keyboardListeners.remove(l);
		keyboardListeners.add(l);
	}

	/**
	 * The list is iterated directly, so a listener must not register or unregister during this
	 * callback.
	 */
	void dispatchKeyboardVisibility(boolean isShown, int keyboardHeight) {
		for (KeyboardVisibilityChangeListener listener : keyboardListeners) {
			listener.OnKeyboardVisiblityChnaged(isShown, keyboardHeight);
		}
	}

	/**
	 * Each call restamps keyboardCheckTime, and a posted run checks only if 500 ms have passed
	 * since the latest stamp, so a burst of calls ends in one check.
	 */
	void scheduleKeyboardCheck() {
		keyboardCheckTime = System.currentTimeMillis();
		gameLayer.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkKeyboardIfDue();
			}
		}, KEYBOARD_DELAY_MS);
	}

	void checkKeyboardIfDue() {
		if (System.currentTimeMillis() >= KEYBOARD_DELAY_MS + keyboardCheckTime) {
			checkKeyboard();
		}
	}

	// Detects soft keyboard show/hide/resize from the visible window frame and reports it to native code
	public void checkKeyboard() {
		final Rect r = new Rect();
		boolean isInputShown = inputMethodManager.isAcceptingText();
		rootLayout.getWindowVisibleDisplayFrame(r);

		// Example: root view height 1080 and visible frame 680 give heightDiff 400; with no
		// keyboard it is near 0.
		int heightDiff = rootLayout.getRootView().getHeight() - r.height();
		View currentFocus = getCurrentFocus();
		// Focus on a non-EditText view is ignored unless a keyboard height is already being
		// tracked.
		if (currentFocus == null || currentFocus instanceof EditText
				|| lastKeyboardHeight != 0) {
			if (lastKeyboardHeight != heightDiff) {
				Log.w("onGlobalLayout",
						r.height()
								+ ", "
								+ rootLayout.getRootView().getHeight()
								+ ", "
								+ isInputShown
								+ ","
								+ (currentFocus == null ? "null"
										: currentFocus.toString()));
			}

			// The maximum is learned only while resumed, and each new maximum is persisted at
			// once.
			if (heightDiff > maxKeyboardHeight && !isPaused) {
				maxKeyboardHeight = heightDiff;
				PreferenceState.GetInstance().saveMaxKeyboardHeight(
						maxKeyboardHeight);
				Log.e("maxKeyboardHeight", "" + heightDiff);
			}
			// Once the IME is gone, the baseline and hide cooldown are cleared so the next
			// appearance is caught at once.
			if (!isInputShown) {
				lastKeyboardHeight = 0;
				lastKeyboardHideTime = 0;
			}
			// Show/grow path: needs the IME up, a height that did not shrink, and 500 ms since the
			// last hide.
			if (isInputShown && heightDiff >= lastKeyboardHeight
					&& System.currentTimeMillis() > lastKeyboardHideTime
							+ KEYBOARD_DELAY_MS) {
				if (isKeyboardShown) {
					// Within 1 s of showing, only the baseline is updated, which absorbs the
					// keyboard's animation steps.
					if (keyboardShownTime + 1000 > System.currentTimeMillis()) {
						lastKeyboardHeight = heightDiff;
						return;
					}
					synchronized (nativeLock) {
						// Only growth is reported, and native code gets the height from
						// maxKeyboardHeight, not from heightDiff.
						if (heightDiff > lastKeyboardHeight) {
							dispatchKeyboardVisibility(true, heightDiff);
							nativeOnKeyboardChanged(Math
									.max((int) ((maxKeyboardHeight + bottomOffset - viewportTop) / scaleFactor), 0));
						}
					}
					simulatedHideTime = 0;
				} else if (heightDiff > 0) {
					dispatchKeyboardVisibility(true, heightDiff);
					isKeyboardShown = true;
					synchronized (nativeLock) {
						nativeOnKeyboardShown((int) (displayMetrics.widthPixels / scaleFactor),
								Math.max((int) ((maxKeyboardHeight + bottomOffset - viewportTop) / scaleFactor),
										0));
					}
				}
				lastKeyboardHeight = heightDiff;

			} else if (isKeyboardShown) {
				// Shrink or IME loss within 500 ms of showing is ignored as layout churn.
				if (keyboardShownTime + KEYBOARD_DELAY_MS > System
						.currentTimeMillis()) {
					return;
				}

				// The keyboard stays shown after a touch within 300 ms, or while the gap is over
				// half the maximum; then a recheck is scheduled. Example: maximum 600 and
				// heightDiff 350 > 300 keep it shown and report a change.
				boolean isPending = lastTouchTime + 300 > System
						.currentTimeMillis();
				boolean isLargerThanHalfKeyboard = heightDiff > maxKeyboardHeight / 2;
				if (isPending || isLargerThanHalfKeyboard) {
					if (isLargerThanHalfKeyboard) {

						dispatchKeyboardVisibility(true, heightDiff);
						nativeOnKeyboardChanged(Math
								.max((int) ((maxKeyboardHeight + bottomOffset - viewportTop) / scaleFactor), 0));
						lastKeyboardHeight = heightDiff;
					}
					scheduleKeyboardCheck();
				} else {

					dispatchKeyboardVisibility(false, 0);
					isKeyboardShown = false;
					notifyNativeKeyboardHidden();
					Log.w("onGlobalLayout", "nativeOnKeyboardHiden");
					hideSystemUI();
					keyboardShownTime = 0;
					lastKeyboardHeight = 0;
					// If the IME still accepts text, stamping the hide time makes the 500 ms
					// cooldown block an instant re-show.
					if (isInputShown) {
						lastKeyboardHideTime = System.currentTimeMillis();
					} else {
						lastKeyboardHideTime = 0;
					}
					pendingHideTime = 0;
				}
			} else {
				// Not shown: after the cooldown, the current gap (for example nav-bar height)
				// becomes the baseline that a show must reach.
				if (System.currentTimeMillis() > lastKeyboardHideTime
						+ KEYBOARD_DELAY_MS) {
					hideSystemUI();
					lastKeyboardHeight = heightDiff;
				} else {
					hideSystemUI();
				}
			}
		}
	}

	void copyCertificate() {
		// Called in onCreate only when the use count is 0, so the asset is copied once per install
		// of preferences.
		DDMCommon.CopyAssetToFile("cacert.pem", getFilesDir()
				.getAbsolutePath() + File.separator + "cacert.pem");
	}

	Point getRealScreenSize() {
		Point curScreenSize = new Point();
		// Above API 18 the real size includes system bars; below it, the metrics size excludes
		// them.
		if (Build.VERSION.SDK_INT > 18) {
			getWindowManager().getDefaultDisplay().getRealSize(curScreenSize);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			curScreenSize.x = metrics.widthPixels;
			curScreenSize.y = metrics.heightPixels;
		}
		return curScreenSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		DeviceResolutionManager.setOrientation(isLandscape());
		rootLayout = new MyRelativeLayout(this);

		hideSystemUI();

		ViewGroup.LayoutParams rootLP = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLP);
		rootLayout.setBackgroundColor(Color.BLACK);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The real screen size picks the device type, whose reference width and height define the
		// game's coordinate space.
		Point curScreenSize = getRealScreenSize();
		int deviceType = DeviceResolutionManager.FindDeviceType(
				curScreenSize.x, curScreenSize.y);
		scaleFactor = DDMCommon.getScaleFactor(displayMetrics, curScreenSize,
				DeviceResolutionManager.GetTypeWidth(deviceType),
				DeviceResolutionManager.GetTypeHeight(deviceType));
		TextView hiddenTextView = new TextView(this);
		// The default TextView size is scaled by scaleFactor and divided by the density ratio
		// xdpi/160.
		baseTextSize = hiddenTextView.getTextSize() * scaleFactor
				/ (displayMetrics.xdpi / 160);
		if (DeviceResolutionManager.DEVICE_TYPE_IPAD != deviceType) {
			textScale = scaleFactor * 1.9f;
		} else {
			textScale = scaleFactor;
		}
		
		gameLayer = new AbsoluteLayout(this);

		// The game layer is the reference size times scaleFactor, centred, and black bars fill the
		// rest of the root.
		RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(
				(int)(DeviceResolutionManager.GetTypeWidth(deviceType)
				* scaleFactor),(int)( DeviceResolutionManager.GetTypeHeight(deviceType)
				* scaleFactor));
		gameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		rootLayout.addView(gameLayer, gameLayoutParams);
		// Example: a 2400x1080 screen with a 1920x1080 layer gives left 240, top 0, right 2160,
		// bottom 1080.
		gameRect.left = (curScreenSize.x - gameLayoutParams.width) / 2;
		gameRect.top = (curScreenSize.y - gameLayoutParams.height) / 2;
		gameRect.right = gameRect.left + gameLayoutParams.width;
		gameRect.bottom = gameRect.top + gameLayoutParams.height;

		viewportLeft = gameRect.left;
		viewportTop = gameRect.top;
		setContentView(rootLayout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;
		rootViewGroup = gameLayer;
		
		gameLayer.setFocusable(true);
		gameLayer.setFocusableInTouchMode(true);
		
		if (PreferenceState.GetInstance().getUseCount() == 0) {
			copyCertificate();
		}
		PreferenceState.GetInstance().increaseUseCount();
		// Stamping now means checkKeyboard detects no show during the first 500 ms.
		lastKeyboardHideTime = System.currentTimeMillis();
		maxKeyboardHeight = PreferenceState.GetInstance()
				.getMaxKeyboardHeight();
		inputMethodManager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						checkKeyboard();
					}
				});
		textToSpeech = new Text2SpeechMgr();

		TextureManager.init();
		mediaPlayerManager = new MediaplayerManager(this);
		sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Subclass hook, run before native pre-init.
		onPreInit();
		nativePreInit(getAssets(), getFilesDir().getAbsolutePath(), sdCardPath,
				GetAppId(), Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID), mediaPlayerManager);
		// The native side gets the game layer plus the reference size, not the pixel size; scaling
		// is done by the layout.
		nativeInit(rootViewGroup,
				DeviceResolutionManager.GetTypeWidth(deviceType),
				DeviceResolutionManager.GetTypeHeight(deviceType), deviceType,
				DeviceInfo.getOSVersion(), DeviceInfo.getCpuInfo(),
				DeviceInfo.getCountry(), DeviceInfo.getLanguage());
		// Started last, so the first nativeUpdateApp tick comes after native init.
		frameTimer = new HandlerTimer(frameHandler, MSG_CHECK_KEYBOARD, 16);
		frameTimer.Start();
		ShortCutHelper.GuranteeShortCut();
	}

	public void PostHideSystemUI() {

		gameLayer.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideSystemUI();
			}
		}, KEYBOARD_DELAY_MS);
	}

	/**
	 * Immersive sticky mode above API 18. recomputeViewAttributes asks the parent to apply the new
	 * flags.
	 */
	@SuppressLint("NewApi")
	public void hideSystemUI() {
		if (Build.VERSION.SDK_INT > 18) {
			rootLayout
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			if (rootLayout.getParent() != null) {
				rootLayout.getParent().recomputeViewAttributes(rootLayout);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			synchronized (nativeLock) {
				// Back first dismisses a tracked keyboard with the same steps as
				// resetKeyboardState. Otherwise native code may consume it, and if it doesn't, the
				// app exits.
				if (isKeyboardShown) {
					dispatchKeyboardVisibility(false, 0);
					isKeyboardShown = false;
					notifyNativeKeyboardHidden();
					hideSystemUI();
					keyboardShownTime = 0;
					lastKeyboardHeight = 0;
					pendingHideTime = 0;
				} else {
					if (!nativeOnBackButton()) {
						RequestExit();
					}
				}
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Runs the pause path, then onDestroy, which ends in exitGame and System.exit(0).
	 */
	public void RequestExit() {
		onPause();
		super.onStop();
		onDestroy();
	}

	@Override
	protected void onPause() {
		// Set before anything else, so pushes arriving from now on become notifications rather
		// than broadcasts.
		isPaused = true;
		super.onPause();
		DDMTextureView.onPauseAll();
		mediaPlayerManager.onPause();
		Log.w("onPause", "onPause");
		// Paired with the registration in onResume.
		unregisterReceiver(messageReceiver);
		messageReceiver = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DDMTextureView.onResumeAll();
		mediaPlayerManager.onResume();
		hideSystemUI();
		Log.w("onResume", "onResume");
		// Cleared only after views and media have resumed.
		isPaused = false;
		messageReceiver = createMessageReceiver(DEFAULT_EXTRA_KEY);
		IntentFilter filter = new IntentFilter(ACTION_ON_MESSAGE);
		filter.addCategory(MSG_CATEGORY);
		// API 33 and above require the export flag; not exported keeps the receiver limited to
		// in-app broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitGame();
	}

	/**
	 * Finishes the activity, then kills the process, so no later lifecycle code runs.
	 */
	protected void exitGame() {
		Log.w("ExitGame", "ExitGame");
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().build());
		this.finish();
		System.exit(0);
	}

	public String SDCardDir() {
		return sdCardPath;
	}

	public void ReleaseCallback(int eventCode) {
		nativeReleaseCallback(eventCode);
	}

	/**
	 * Moves to the UI thread, then takes nativeLock through DoCallback.
	 */
	public void DoThreadCallback(final int eventCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DoCallback(eventCode);
			}
		});
	}

	public void DoCallback(int eventCode) {
		synchronized (nativeLock) {

			nativeDoCallback(eventCode);
		}
	}

	/**
	 * The one-time variants call native code without taking nativeLock.
	 */
	public void DoThreadOneTimeCallback(final int eventCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeDoOneTimeCallback(eventCode);
			}
		});
	}

	public void DoOneTimeCallback(int eventCode) {
		nativeDoOneTimeCallback(eventCode);
	}

	/**
	 * Asks for a 1:1 crop of the given output size, written as JPEG to outputPath, which is
	 * created if missing. The result arrives in onActivityResult under REQUEST_CROP_PICTURE.
	 */
	void cropImage(Uri pictureUri, String outputPath, int widthInPixel,
			int heightInPixel, CropListener listener) {
		cropListener = listener;
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(pictureUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", widthInPixel);
			intent.putExtra("outputY", heightInPixel);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);

			File file = new File(outputPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Uri pictureSaveFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureSaveFileUri);

			startActivityForResult(intent, REQUEST_CROP_PICTURE);
		} catch (Exception e) {
			// Fallback when the crop intent can't start. It decodes the URI path directly; if that
			// fails, it reads column 1 of the first row returned for the URI. It then crops
			// locally and reports OnCropedProgramly.
			Bitmap pictureBmp = BitmapFactory.decodeFile(pictureUri.getPath());
			if (pictureBmp == null) {
				Cursor cursor = getContentResolver().query(pictureUri, null,
						null, null, null);
				cursor.moveToFirst();
				pictureBmp = BitmapFactory.decodeFile(cursor.getString(1));
				cursor.close();
			}

			DDMCommon.CropAndZoomImage(pictureBmp, outputPath, widthInPixel,
					heightInPixel);
			if (cropListener != null) {
				cropListener.OnCropedProgramly();
				cropListener = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The TTS check is routed first. Codes 100 to 102 are handled here and 100 is accepted but
		// ignored; anything else goes to super.
		if (Text2SpeechMgr.REQUEST_TTS_CHECK == requestCode) {
			Text2SpeechMgr.instance.OnTTSCheckActivityResult(resultCode, data);
		} else if (REQUEST_CODE_BASE == requestCode
				|| REQUEST_PICK_PICTURE == requestCode
				|| REQUEST_CROP_PICTURE == requestCode) {
			switch (requestCode) {
			case REQUEST_PICK_PICTURE:
				if (resultCode != Activity.RESULT_OK) {
					browseListener.OnCanceled();
				} else {
					browseListener.OnFinishedBrowse(data.getData());
				}
				browseListener = null;
				break;
			case REQUEST_CROP_PICTURE:
				if (resultCode != Activity.RESULT_OK) {
					cropListener.OnCanceled();
				} else {
					cropListener.OnCropedNormally();
				}
				cropListener = null;
				break;
			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void SendEmail(String title, String text, String email) {
		SendEmail(title, text, email, null);
	}

	public void SendEmail(String title, String text, String email,
			String imagePath) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title); // subject field
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
		// The mailto target is set only for a non-empty address.
		if (email != null && email.length() > 0) {
			emailIntent.setData(Uri.parse("mailto:" + email));
		}
		// The attachment is set only when a non-empty image path is given.
		if (imagePath != null && imagePath.length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imagePath)));
		}

		startActivity(Intent.createChooser(emailIntent,
				"Please choose the email senter"));
	}

	/**
	 * Picks from external images or videos. A failure to launch is reported through OnFailed; the
	 * result arrives under REQUEST_PICK_PICTURE.
	 */
	public void SelectPictureFromAlbum(boolean isPicture,
			BrowseListener listener) {
		browseListener = listener;
		try {
			Intent pictureIntent = new Intent(Intent.ACTION_PICK);
			pictureIntent.setDataAndType(isPicture ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					isPicture ? "image/*" : "video/*");

			startActivityForResult(pictureIntent, REQUEST_PICK_PICTURE);

		} catch (Exception e) {
			if (browseListener != null) {
				browseListener.OnFailed();
			}
		}
	}

}
