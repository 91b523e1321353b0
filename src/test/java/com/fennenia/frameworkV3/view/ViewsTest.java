/*
 * Robolectric tests for the framework's view helpers, all with DDMActivity.scaleFactor at 2. They
 * cover frames, anchors and transforms in game units, background colours and corners, focus,
 * transparency tests, touch reporting, snapshots and file export. The static framed and layOut
 * helpers are shared with the other view tests. framed sets a view's frame, adds the view to the
 * game layer and lays the window out. layOut forces a measure and layout pass at the window's
 * current size and then runs the main looper's pending tasks.
 */
package com.fennenia.frameworkV3.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.DDMActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class ViewsTest extends AppTestBase {

	@Before
	public void scaleTwo() {
		// Each test starts with two pixels per game unit.
		DDMActivity.scaleFactor = 2;
	}

	/** A view of the game layer, framed in game units and laid out. */
	static View framed(View view, int width, int height, int x, int y) {
		// The frame is set before the view joins the game layer, and then the whole window is laid
		// out so the view has real bounds.
		ViewHelper.SetFrame(view, width, height, x, y);
		ViewGroupHelper.AddView(DDMActivity.rootViewGroup, view);
		layOut();
		return view;
	}

	static void layOut() {
		View root = DDMActivity.rootLayout.getRootView();
		// Measures the root exactly at its present size, so the pass never changes the window's
		// dimensions, only the positions and sizes inside it.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		// Runs tasks the views posted during layout, before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AbsoluteLayout.LayoutParams params(View view) {
		// Throws ClassCastException if the view does not carry AbsoluteLayout params.
		return (AbsoluteLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void frameAnchorAndSizeInGameUnits() {
		View view = ViewHelper.Create();
		ViewHelper.SetFrame(view, 30, 20, 50, 40);
		// Centred on the scaled offset: 100 - 60 / 2, 80 - 40 / 2
		assertEquals(Arrays.asList(60, 40, 70, 60), Arrays.asList(params(view).width, params(view).height, params(view).x, params(view).y));
		ViewHelper.SetAnchor(view, 0, 0);
		// With anchor 0,0 the top-left corner sits on the scaled offset, so 50 and 40 become 100
		// and 80, and the pivot moves to the corner too.
		assertEquals(100, params(view).x);
		assertEquals(80, params(view).y);
		assertEquals(0, view.getPivotX(), 0);
		ViewHelper.SetSize(view, 10, 10);
		// Resizing to 10 by 10 gives 20 by 20 pixels and keeps the corner on the anchor point.
		assertEquals(Arrays.asList(20, 20, 100, 80), Arrays.asList(params(view).width, params(view).height, params(view).x, params(view).y));
		ViewHelper.SetXY(view, 5, 6);
		// SetXY scales the new position, so 5 and 6 become 10 and 12.
		assertEquals(10, params(view).x);
		assertEquals(12, params(view).y);
		// A new view takes an anchor before its first frame
		View fresh = ViewHelper.Create();
		ViewHelper.SetAnchor(fresh, 0, 0);
		ViewHelper.SetFrame(fresh, 30, 20, 50, 40);
		// A frame set after the anchor is placed by its top-left corner, at 100, not at the
		// centred 70.
		assertEquals(100, params(fresh).x);

		ViewGroupHelper.AddView(DDMActivity.rootViewGroup, view);
		layOut();
		int[] screen = new int[2];
		view.getLocationOnScreen(screen);
		// The world position is the view's centre in game units: its screen corner plus half its
		// 20-pixel size, divided by the scale of 2.
		assertArrayEquals(new int[] { (screen[0] + 10) / 2, (screen[1] + 10) / 2 }, ViewHelper.GetWorldXY(view));

		ViewHelper.SetAngle(view, 30);
		ViewHelper.SetScale(view, 2, 3);
		ViewHelper.SetAlpha(view, 0.5f);
		ViewHelper.SetVisibility(view, false);
		// Angle, scale and alpha reach the view unchanged, and a false visibility makes it
		// INVISIBLE.
		assertEquals(Arrays.asList(30f, 2f, 3f, 0.5f), Arrays.asList(view.getRotation(), view.getScaleX(), view.getScaleY(), view.getAlpha()));
		assertEquals(View.INVISIBLE, view.getVisibility());

		// The game layer itself is never moved
		ViewGroup.LayoutParams gameLayer = DDMActivity.rootViewGroup.getLayoutParams();
		ViewHelper.SetFrame(DDMActivity.rootViewGroup, 1, 1, 1, 1);
		assertEquals(gameLayer, DDMActivity.rootViewGroup.getLayoutParams());
	}

	@Test
	public void colorsBordersAndTransparency() {
		View view = ViewHelper.Create();
		ViewHelper.SetColor(view, 0x80FF0000);
		ViewHelper.SetTransparent(view, false);
		// SetTransparent(false) forces the colour opaque, turning alpha 0x80 into 0xFF and keeping
		// the RGB.
		assertEquals(0xFFFF0000, ((ColorDrawable) view.getBackground()).getColor());
		ViewHelper.SetTransparent(view, true);
		// SetTransparent(true) clears the alpha to 0 and keeps the RGB.
		assertEquals(0x00FF0000, ((ColorDrawable) view.getBackground()).getColor());

		ViewHelper.SetCornerRadius(view, 4);
		GradientDrawable gradient = (GradientDrawable) view.getBackground();
		// A radius of 4 game units becomes 8 pixels, on a GradientDrawable that replaces the plain
		// colour.
		assertEquals(8, gradient.getCornerRadius(), 0);
		ViewHelper.SetBorderColorAndWidth(view, Color.BLUE, 1.5f);
		ViewHelper.SetColor(view, Color.GREEN);
		// Once the background is a GradientDrawable, SetColor changes that same drawable's colour.
		assertEquals(Color.GREEN, gradient.getColor().getDefaultColor());
	}

	@Test
	public void focusGoesToFieldAndBackToGameLayer() {
		View edit = framed(EditTextHelper.CreateEditText(5), 100, 20, 60, 20);
		assertTrue(ViewHelper.SetFocus(edit, true));
		// Focus goes to the inner editText of the EditTextWithClose wrapper.
		assertTrue(ViewHelper.IsFocused(((EditTextWithClose) edit).editText));
		assertTrue(ViewHelper.SetFocus(edit, false));
		// Giving up focus moves it to the game layer, and both changes are reported with id 5
		// followed by 1 or 0.
		assertTrue(DDMActivity.rootViewGroup.isFocused());
		assertEquals(Arrays.asList("5 1", "5 0"), AppTestBase.engineCalls("nativeOnFocusChanged"));

		// A rich editor that loses focus once destroyed no longer reports it
		RichEdit rich = (RichEdit) framed(RichEditHelper.Create(6), 100, 20, 60, 60);
		rich.requestFocus();
		rich.OnDestroy();
		rich.clearFocus();
		assertFalse(AppTestBase.engineCalls("nativeOnFocusChanged").contains("0 0"));
	}

	@Test
	public void transparencyTestsAtViewEdges() {
		// 20 x 20 pixels: a clear left half and a red right half
		View view = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.clipRect(10, 0, 20, 20);
				canvas.drawColor(Color.RED);
			}
		};
		view.setTag(new ViewTag());
		// A 10 by 10 frame is 20 by 20 pixels, so pixel column 10, the first red one, is game unit
		// 5.
		framed(view, 10, 10, 20, 20);
		// Game point 0,0 is pixel 0,0, in the clear half.
		assertTrue(ViewHelper.IsTransparentAt(view, 0, 0));
		assertFalse(ViewHelper.IsTransparentAt(view, 5, 0));
		// Game x 10 is pixel 20, just outside the 20-pixel view. A point outside counts as not
		// transparent, and so does -1.
		assertFalse(ViewHelper.IsTransparentAt(view, 10, 0));
		assertFalse(ViewHelper.IsTransparentAt(view, -1, 0));

		assertTrue(ViewHelper.IsRegionTransparent(view, 2, 2, 2));
		assertFalse(ViewHelper.IsRegionTransparent(view, 4, 4, 2));
		// A square whose last column is the first red one
		assertFalse(ViewHelper.IsRegionTransparent(view, 3, 3, 2));
		// A square reaching past an edge is never transparent
		assertFalse(ViewHelper.IsRegionTransparent(view, 1, 1, 2));
		assertFalse(ViewHelper.IsRegionTransparent(view, 8, 8, 2));
	}

	@Test
	public void touchesReachEngineInGameUnits() {
		View view = framed(ViewHelper.Create(), 50, 50, 100, 100);
		// Touches are enabled with 42 as the id the engine receives.
		ViewHelper.SetTouchEnabled(view, true, 42);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 30, 50, 0));
		// The view's local pixel positions are halved into game units: 20,40 becomes 10,20 and
		// 30,50 becomes 15,25. The cancel report carries no position.
		assertEquals(Arrays.asList("42 0 10 20"), AppTestBase.engineCalls("nativeTouchBegin"));
		assertEquals(Arrays.asList("42 0 15 25"), AppTestBase.engineCalls("nativeTouchMove"));
		assertEquals(Arrays.asList("42 0 15 25"), AppTestBase.engineCalls("nativeTouchEnd"));
		assertEquals(Arrays.asList("42 0"), AppTestBase.engineCalls("nativeTouchCancel"));

		ViewHelper.SetMultiTouchEnabled(view, true, false, 42);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 40, 0));
		// After SetMultiTouchEnabled, a new down is not reported as another begin.
		assertEquals(1, AppTestBase.engineCalls("nativeTouchBegin").size());
	}

	@Test
	public void snapshotsAndPrint() throws Exception {
		View view = framed(ViewHelper.Create(), 10, 5, 50, 50);
		ViewHelper.SetColor(view, Color.RED);
		Bitmap bitmap = ViewHelper.GetViewBitmap(view);
		// The 10 by 5 frame snapshots at 20 pixels wide, and pixel 10,5 lies inside it.
		assertEquals(20, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(10, 5));

		// A reused bitmap is cleared before the view draws again
		Canvas canvas = new Canvas();
		Bitmap reused = ViewHelper.DrawView(view, canvas, null);
		ViewHelper.SetColor(view, 0x400000FF);
		// Passing the earlier bitmap back returns that same bitmap.
		assertTrue(reused == ViewHelper.DrawView(view, canvas, reused));
		// The pixel is exactly the new translucent blue, not blue over the earlier red, which
		// shows the bitmap was cleared before the second draw.
		assertEquals(0x400000FF, reused.getPixel(10, 5));

		File jpg = new File(activity.getFilesDir(), "view.jpg");
		ViewHelper.SaveAsJpg(view, jpg.getPath(), 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpg.getPath(), options);
		// The saved image measures 10 by 5, the frame's game size, not its 20 by 10 pixels.
		assertEquals(Arrays.asList(10, 5, "image/jpeg"), Arrays.asList(options.outWidth, options.outHeight, options.outMimeType));
		File png = new File(activity.getFilesDir(), "view.png");
		ViewHelper.SaveAsJpg(view, png.getPath(), 20, 10, true);
		// inJustDecodeBounds is still set, so this decode also reads only the header.
		BitmapFactory.decodeFile(png.getPath(), options);
		// This call writes PNG data, although the method is named for JPEG.
		assertEquals("image/png", options.outMimeType);

		ViewHelper.Print(view);

		// A right-aligned one-line label scrolls its text into place
		TextView label = TextViewHelper.Create();
		TextViewHelper.SetText(label, "Red");
		TextViewHelper.SetTextColor(label, Color.RED);
		TextViewHelper.SetTextAlignment(label, 2);
		framed(label, 100, 20, 100, 100);
		// The label's horizontal scroll offset has moved from 0, and its snapshot holds drawn
		// pixels.
		assertTrue(label.getScrollX() != 0);
		assertFalse(isBlank(ViewHelper.GetViewBitmap(label)));
	}

	/**
	 * Returns true only when every pixel is 0, which is fully transparent black. Any other value,
	 * opaque black included, counts as drawn.
	 */
	static boolean isBlank(Bitmap bitmap) {
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != 0) {
					return false;
				}
			}
		}
		return true;
	}
}
