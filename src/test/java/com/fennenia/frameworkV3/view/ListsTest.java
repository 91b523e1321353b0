/*
 * Robolectric tests for the framework's scroll, carousel, page-flip, image and list views, run
 * with DDMActivity.scaleFactor at 2 so each game unit is two pixels. Helpers build a view with the
 * framework's Create and SetFrame calls, attach it through ViewsTest.framed and lay out the
 * window. The test then drives the view with touch events, timed looper idling or direct calls.
 * Each check reads the view's state or the engine calls from AppTestBase.engineCalls, each given
 * as its arguments joined by spaces, such as "61" for the scroll view's id.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.DDMActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class ListsTest extends AppTestBase {

	/**
	 * Runs before each test, so every expected pixel value below is twice its game-unit value.
	 */
	@Before
	public void scaleTwo() {
		DDMActivity.scaleFactor = 2;
	}

	/**
	 * Sends a single-pointer event with equal down and event times straight to the view, so the
	 * view's own touch handling runs and no parent can intercept it.
	 */
	static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Builds scroll view 61 with a 100 by 100 game-unit frame and one content child. Centring the
	 * child at half its size puts its top-left corner at the content origin. Returns the outer
	 * group, whose child 0 is the inner scroller that SetContentSize picks.
	 */
	ViewGroup scrollView(int contentWidth, int contentHeight) {
		ViewGroup scroll = ScrollViewHelper.Create(61);
		ViewsTest.framed(scroll, 100, 100, 100, 100);
		View content = ViewHelper.Create();
		ViewHelper.SetFrame(content, contentWidth, contentHeight, contentWidth / 2, contentHeight / 2);
		ViewGroupHelper.AddView(scroll, content);
		ScrollViewHelper.SetContentSize(scroll, contentWidth, contentHeight);
		ViewsTest.layOut();
		return scroll;
	}

	@Test
	public void contentSizePicksScrollAxis() {
		ViewGroup scroll = scrollView(100, 300);
		// 300 is taller than the 100-unit frame, so a vertical scroller is expected.
		assertTrue(scroll.getChildAt(0) instanceof DDMVerticalScrollView);
		ScrollViewHelper.SetContentSize(scroll, 300, 100);
		assertTrue(scroll.getChildAt(0) instanceof DDMHorizontalScrollView);
		ScrollViewHelper.SetContentSize(scroll, 100, 100);
		// Content that fits the frame on both axes, as 100 by 100 does, still gets a horizontal
		// scroller.
		assertTrue(scroll.getChildAt(0) instanceof DDMHorizontalScrollView);
		ScrollViewHelper.SetContentSize(scroll, 100, 250);
		assertTrue(scroll.getChildAt(0) instanceof DDMVerticalScrollView);
	}

	@Test
	public void scrollToRectAndEngineHearsTheScroll() {
		ViewGroup scroll = scrollView(100, 300);
		ScrollViewHelper.ScrollToRect(scroll, 0, 100, 100, 100, false);
		// The target is reported until the scroll has run
		assertEquals(Arrays.asList(0, 100), Arrays.asList(ScrollViewHelper.GetVisibleRect(scroll)[0], ScrollViewHelper.GetVisibleRect(scroll)[1]));
		idle(500);
		View scroller = scroll.getChildAt(0);
		// 100 game units of scroll are 200 pixels at scale 2.
		assertEquals((int) (100 * DDMActivity.scaleFactor), scroller.getScrollY());
		int[] rect = ScrollViewHelper.GetVisibleRect(scroll);
		// One is added to a truncated scroll position
		assertEquals(100 + 1, rect[1]);
		// The visible rect's width and height are the frame's 100 by 100 game units.
		assertEquals(Arrays.asList(100, 100), Arrays.asList(rect[2], rect[3]));
		assertFalse(AppTestBase.engineCalls("nativeScrolling").isEmpty());

		// Disallowing intercept is taken as the start of a drag, reported once with the view id
		// 61.
		scroll.requestDisallowInterceptTouchEvent(true);
		assertEquals(Arrays.asList("61"), AppTestBase.engineCalls("nativeScrollBegin"));
		((DDMScrollView) scroll).onChildTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(Arrays.asList("61"), AppTestBase.engineCalls("nativeScrollDragEnd"));
		// The scroll end follows the drag end only after a delay, so the looper is idled before it
		// is checked.
		idle(200);
		assertEquals(Arrays.asList("61"), AppTestBase.engineCalls("nativeScrollEnd"));

		ScrollViewHelper.SetScrollEnabled(scroll, false);
		// With scrolling off, the scroller still returns true for a down event, so the touch is
		// consumed rather than passed on.
		assertTrue(scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void pagedScrollEndingBetweenPagesSnapsToNearest() {
		// Past half a page goes on to the next page; less goes back
		for (int quarters : new int[] { 3, 1 }) {
			ViewGroup scroll = scrollView(100, 400);
			ScrollViewHelper.SetPagingEnabled(scroll, true);
			View scroller = scroll.getChildAt(0);
			// One page is the scroller's height, 200 pixels for the 100-unit frame. Three quarters
			// scrolls to 150 and snaps to 200; one quarter scrolls to 50 and goes back to 0.
			int page = scroller.getHeight();
			scroll.requestDisallowInterceptTouchEvent(true);
			scroller.scrollTo(0, page * quarters / 4);
			((DDMScrollView) scroll).onChildTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// The snap check runs after 50 ms; each drawn frame moves the smooth scroll on
			idle(100);
			idle(1000);
			// One more computeScroll applies any last step of the smooth scroll before the
			// position is read.
			scroller.computeScroll();
			assertEquals(quarters > 2 ? page : 0, scroller.getScrollY());
		}
	}

	/**
	 * Builds carousel 71 in a 200 by 100 frame with five 50 by 50 items. Their red channels of 0,
	 * 40, 80, 120 and 160 tell them apart in pixels. wraps decides whether stepping past either
	 * end goes round.
	 */
	CarouselView carousel(boolean wraps) {
		CarouselView carousel = CarouselView.CreateInstance(71);
		ViewsTest.framed(carousel, 200, 100, 200, 200);
		View[] items = new View[5];
		for (int i = 0; i < items.length; i++) {
			items[i] = ViewHelper.Create();
			ViewHelper.SetFrame(items[i], 50, 50, 0, 0);
			ViewHelper.SetColor(items[i], Color.rgb(40 * i, 0, 0));
		}
		carousel.SetType(CarouselView.STYLE_FLAT);
		carousel.SetViews(items);
		carousel.SetSpacing(0.25f);
		carousel.SetWraps(wraps);
		ViewsTest.layOut();
		return carousel;
	}

	@Test
	public void carouselScrollsToIndexAndReportsTaps() throws Exception {
		final CarouselView carousel = carousel(true);
		carousel.SetCurrentIndex(2);
		assertEquals(2, carousel.GetCurrentIndex());
		carousel.ScrollToIndex(3);
		await(() -> carousel.GetCurrentIndex() == 3 && !carousel.animating);
		// Both the direct SetCurrentIndex and the animated ScrollToIndex report their new index,
		// in that order.
		assertEquals(Arrays.asList("71 2", "71 3"), AppTestBase.engineCalls("nativeCarouselIndexChanged"));
		// Scrolling to the current index leaves it there
		carousel.ScrollToIndex(3);
		assertFalse(carousel.animating);

		ViewsTest.layOut();
		View current = carousel.views[3];
		// After layout, the current item's horizontal centre is the carousel's centre.
		assertEquals(carousel.getWidth() / 2, (current.getLeft() + current.getRight()) / 2);
		int x = carousel.getWidth() / 2, y = carousel.getHeight() / 2;
		touch(carousel, MotionEvent.ACTION_DOWN, x, y);
		// A down and an up at the same spot with no move count as a tap on the centred item.
		touch(carousel, MotionEvent.ACTION_UP, x, y);
		assertEquals(Arrays.asList("71 3"), AppTestBase.engineCalls("nativeCarouselItemSelected"));

		// A drag that catches a scroll carries its offset on from the finger; the scroll is slow
		// (2 s) so that a step is seen before it ends
		carousel.anchorPos = carousel.getWidth() / 2;
		// Starts a one-step scroll from the anchor, then waits until its timer runs and the
		// position has moved off the anchor.
		carousel.startAnimation(carousel.anchorPos, carousel.anchorPos + carousel.stepSize, carousel.stepSize);
		await(() -> carousel.animTimer != null && carousel.scrollPos != carousel.anchorPos);
		int offset = carousel.scrollPos - carousel.anchorPos;
		touch(carousel, MotionEvent.ACTION_DOWN, x, y);
		// A move of twice the touch slop is sure to count as a drag.
		touch(carousel, MotionEvent.ACTION_MOVE, x + 2 * carousel.touchSlop, y);
		assertEquals(offset, carousel.scrollPos - carousel.anchorPos);
	}

	@Test
	public void carouselIndexWithAndWithoutWrapping() {
		CarouselView wrapping = carousel(true);
		// With five items and wrapping, index 0 steps back to 4 and index 4 steps on to 0.
		assertEquals(4, wrapping.getPrevIndex(0));
		assertEquals(0, wrapping.getNextIndex(4));
		CarouselView bounded = carousel(false);
		// Without wrapping, both ends give -1, while inner indices step normally.
		assertEquals(-1, bounded.getPrevIndex(0));
		assertEquals(-1, bounded.getNextIndex(4));
		assertEquals(3, bounded.getNextIndex(2));
	}

	@Test
	public void bookFlipTurnsPageOnDrag() throws Exception {
		File page = new File(activity.getFilesDir(), "page.png");
		// A 40 by 20 blue image is written to the app's files directory and loaded below by its
		// full path, next to the asset name.
		Bitmap spread = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		spread.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(page)) {
			spread.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final BookFlipView book = BookFlipView.CreateInstance();
		book.SetImages(new String[] { "page.png", page.getPath() });
		// Two images give four page bitmaps.
		assertEquals(4, book.pageBitmaps.length);
		// The page rect width is 20 scaled by the factor 2, that is 40 pixels.
		assertEquals((int) (20 * DDMActivity.scaleFactor), book.pageRect.width());
		ViewsTest.framed(book, 200, 100, 200, 200);

		book.HalfFlipCurrentPage();
		// A half flip animates and then settles, leaving the book on page 0.
		await(() -> book.timer == null);
		assertEquals(0, book.currentPage);

		int width = book.getWidth();
		// The drag starts 5 pixels in from the right edge, on the half that turns to the next
		// page.
		touch(book, MotionEvent.ACTION_DOWN, width - 5, 10);
		// Half a fifth of the width turns the page by 90 degrees
		touch(book, MotionEvent.ACTION_MOVE, width - 5 - width / 10, 10);
		// The angle counts down from 0, so a turn toward the next page is negative.
		assertEquals(-90, book.flipAngle);
		touch(book, MotionEvent.ACTION_MOVE, width / 2, 10);
		touch(book, MotionEvent.ACTION_MOVE, 5, 10);
		assertTrue(book.flipAngle < 0);
		// Releasing near the left edge completes the turn, and once the animation timer is cleared
		// the book is on page 1.
		touch(book, MotionEvent.ACTION_UP, 5, 10);
		await(() -> book.timer == null);
		assertEquals(1, book.currentPage);

		// The left half does not turn to the next page: a drag to the left springs back
		touch(book, MotionEvent.ACTION_DOWN, width / 2 - 10, 10);
		touch(book, MotionEvent.ACTION_UP, 5, 10);
		await(() -> book.timer == null);
		assertEquals(1, book.currentPage);
	}

	@Test
	public void imagesLoadFromAssetsAndFilesAndShareTheCache() throws Exception {
		// Two image views load the same asset name at the same 0.5 scale. The returned array is
		// the image's width and height, here 20 by 10.
		ViewGroup first = ImageViewHelper.Create(), second = ImageViewHelper.Create();
		assertArrayEquals(new int[] { 20, 10 }, ImageViewHelper.LoadImage(first, "page.png", 0.5f, 0));
		ImageViewHelper.LoadImage(second, "page.png", 0.5f, 0);
		// Both views end up with the very same background object, and the cache entry counts both
		// loads.
		assertTrue(first.getBackground() == second.getBackground());
		assertEquals(2, ((ImageCacheItem) ImageViewHelper.imageCache.get("page.png")).refCount);
		ImageViewHelper.UnLoadImage(first, "page.png");
		assertEquals(1, ((ImageCacheItem) ImageViewHelper.imageCache.get("page.png")).refCount);
		ImageViewHelper.UnLoadImage(second, "page.png");
		// Unloading the last user drops the entry from the cache.
		assertNull(ImageViewHelper.imageCache.get("page.png"));

		// A missing image gives a size of 0
		assertArrayEquals(new int[] { 0, 0 }, ImageViewHelper.LoadImage(ImageViewHelper.Create(), "/none.png", 1, 0));

		// From a file on the loader thread, with a one-time callback
		File file = new File(activity.getFilesDir(), "photo.png");
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final ViewGroup third = ImageViewHelper.Create();
		// A non-zero callback id, 45 here, returns the size at once, while the bitmap arrives
		// later on the loader thread, so the background is awaited.
		assertArrayEquals(new int[] { 8, 6 }, ImageViewHelper.LoadImage(third, file.getPath(), 1, 45));
		await(() -> third.getBackground() instanceof BitmapDrawable);
		// The callback is reported once, with its id.
		assertEquals(Arrays.asList("45"), AppTestBase.engineCalls("nativeDoOneTimeCallback"));

		// An asset loaded on the loader thread is cached and recycled at its unload; a missing one
		// still calls back
		final ViewGroup fourth = ImageViewHelper.Create();
		assertArrayEquals(new int[] { 20, 10 }, ImageViewHelper.LoadImage(fourth, "page.png", 0.5f, 46));
		await(() -> fourth.getBackground() instanceof BitmapDrawable);
		Bitmap loaded = ((BitmapDrawable) fourth.getBackground()).getBitmap();
		ImageViewHelper.UnLoadImage(fourth, "page.png");
		// The bitmap that the loader thread set is recycled when its last user unloads it.
		assertTrue(loaded.isRecycled());
		assertArrayEquals(new int[] { 0, 0 }, ImageViewHelper.LoadImage(ImageViewHelper.Create(), "none.png", 1, 47));
		// Callback 47 is still reported, although the image is missing and its size is 0 by 0.
		await(() -> AppTestBase.engineCalls("nativeDoOneTimeCallback").contains("47"));

		ViewHelper.SetFrame(third, 8, 6, 4, 3);
		// CreateFrom on a framed image view gives a new view that also carries a background.
		ViewGroup copy = ImageViewHelper.CreateFrom(third);
		assertNotNull(copy.getBackground());
	}

	@Test
	public void listViewReportsTapsAndSelection() {
		// Builds list view 81 with three string rows.
		ArrayListView list = ArrayListView.CreateInstance(new String[] { "Red", "Green", "Blue" }, 81);
		ViewsTest.framed(list, 200, 300, 200, 200);
		// Each row's text sits in the view with id text1.
		assertEquals("Green", ((TextView) list.getChildAt(1).findViewById(com.fennenia.frameworkV3.R.id.text1)).getText().toString());
		// Black text of unselected rows stands on the list's light background
		assertEquals(Color.rgb(192, 237, 248), ViewHelper.GetViewBitmap(list).getPixel(1, list.getChildAt(1).getTop() + 1));
		list.performItemClick(list.getChildAt(2), 2, 2);
		// A row click selects that row and reports the list id to the engine.
		assertEquals(2, list.GetSelectedIndex());
		assertEquals(Arrays.asList("81"), AppTestBase.engineCalls("nativeSelectedItem"));
		list.SetSelectedIndex(0);
		assertEquals(0, list.GetSelectedIndex());
		// Setting the selection from code changes the index without a second engine report.
		assertEquals(1, AppTestBase.engineCalls("nativeSelectedItem").size());
	}
}
