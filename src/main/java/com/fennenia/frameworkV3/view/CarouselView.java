/*
 * A horizontal carousel of child views with rotating, flat or spaced styles. Drags and flings move
 * scrollPos relative to anchorPos, and crossing half a stepSize changes currentIndex. onLayout
 * centers the current item, shifted by that difference, and places neighbors outward from it.
 * Animations run on a Timer whose CarouselUpdateTask posts CarouselAnimationStep to the UI thread,
 * gated by the static updateReady flag. Index changes and taps on the current item go to native
 * code under DDMActivity.nativeLock, and SetViews must run before layout, touch or index calls.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.fennenia.frameworkV3.DDMActivity;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CarouselView extends ViewGroup {
	static final int STYLE_ROTATE = 1;
	static final int STYLE_FLAT = 2;
	static final int STYLE_SPACED = 3;
	
	int styleType;
	boolean wraps;
	int spacing;
	
	final int touchSlop;
	int minFlingVelocity;
	int maxFlingVelocity;
	
	AnimationInterpreter animator;
	
	/**
	 * Only the difference scrollPos minus anchorPos matters: it shifts every item during drags and
	 * animations. Both fields are -1 when idle.
	 */
	int scrollPos;
	int scrollPosOrigin;
	int anchorPos;
	
	int itemWidth;
	int itemHeight;
	
	int halfWidth;
	int halfHeight;
	
	int downX;
	
	boolean animating = false;
	boolean dragging = false;
	
	/**
	 * Pixel distance that moves the carousel by one index; SetViews sets it from the style in
	 * effect at that time.
	 */
	int stepSize;
	/**
	 * Marker used by onLayout: 4 means not yet placed in this pass and 0 means placed. Children
	 * still at 4 afterwards are hidden.
	 */
	int[] childStates;
	
	/**
	 * Indices ordered outward from the current item, alternating left and right;
	 * getChildDrawingOrder reverses this order.
	 */
	int[] drawOrder;
	
	VelocityTracker velocityTracker;
	Camera camera = new Camera();

	int currentIndex;
	
	long nativeHandle;
	
	View[] views;
	/**
	 * Camera transform of each child, indexed by its view id and used to hit-test taps. The array
	 * has one extra slot because ids start at 1.
	 */
	Matrix[] childMatrices;

	Timer animTimer;
	/**
	 * Whole steps already turned into index changes during an animation; CarouselAnimationStep
	 * subtracts animStep times stepSize from the animator value.
	 */
	int animStep = 0;
	
	public CarouselView(Context context, long nativeHandle){
		super(context);
		
		styleType = STYLE_FLAT;
		wraps = false;
		spacing = 0;
				
		setStaticTransformationsEnabled(true);
		
		scrollPos = -1;
		anchorPos = -1;
		
		setChildrenDrawingOrderEnabled(true);
		this.nativeHandle = nativeHandle;
		
		ViewConfiguration vc = ViewConfiguration.get( context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.setTag(new ViewTag());
	}
	
	public static CarouselView CreateInstance(long nativeHandle) {
		return new CarouselView( DDMActivity.instance, nativeHandle);
	}

	private native void nativeCarouselIndexChanged(long nativeHandle, int currentIndex);
	private native void nativeCarouselItemSelected(long nativeHandle, int currentIndex);
	
	public int GetCurrentIndex() {
		return currentIndex;
	}
	
	public void ScrollToIndex(int index) {
		/*
		 * If we are currently animating, stop
		 */
		if( animTimer != null) {
			animTimer.cancel();
			animTimer = null;
			anchorPos = -1;
			scrollPos = -1;
			animating = false;
		}
		// The anchor sits at the carousel center, and the offset is built around it.
		anchorPos = getWidth() / 2;

		int plus = Integer.MAX_VALUE;
		int minus = Integer.MAX_VALUE;
		int c = 0;
		int cur = currentIndex;
		// Counts forward steps to the target. Without wrapping, getNextIndex returns -1 at the end
		// and the loop stops, so plus stays at MAX_VALUE.
		while( index != cur) {
			cur = getNextIndex(cur);
			if( cur < 0) {
				break;
			}
			c = c + 1;
		}
		if( cur >= 0 && cur == index) {
			plus = c;
		}
		cur = currentIndex;
		c = 0;
		while( index != cur) {
			cur = getPrevIndex(cur);
			if( cur < 0) {
				break;
			}
			c = c + 1;
		}
		if( cur >= 0 && cur == index) {
			minus = c;
		}
		// Example: 10 wrapping items, current 1, target 8 gives plus 7 and minus 3. scrollPos
		// becomes anchor plus 3 steps, and the animation walks back through the previous indices.
		if( minus < plus) {
			scrollPos = minus * stepSize + anchorPos;
		}
		else {
			scrollPos = -plus * stepSize + anchorPos;
		}
		// The current index is no distance away, so the carousel stays where it is.
		if( scrollPos != anchorPos) {
			startScroll(anchorPos, scrollPos);
		}
	}
	
	public void SetCurrentIndex(int index) {
		updateCurrentIndex( index);
		requestLayout();
	}
	
	public void SetSpacing(float space) {
		// A factor of 1 or more loses 1, so 1.2 and 0.2 both give 20% of itemWidth. Before
		// SetViews, itemWidth is 0, so spacing is 0.
		if( space >= 1.0f) {
			space -= 1.0f;
		}
		spacing = (int) (itemWidth * space);
		requestLayout();
	}
	
	public void SetType(int type) {
		if( type != styleType) {
			styleType = type;
			requestLayout();
		}
	}

	public void SetViews( View[] views) {
		// Ids start at 1 and index childMatrices. The size of every item is taken from the first
		// view's layout params, so views must be non-empty and sized explicitly.
		childMatrices = new Matrix[views.length+1];
		for( int i = 0; i < views.length+1; i++) {
			childMatrices[i] = new Matrix();
		}
		this.views = views;

		removeAllViews();

		int count = 1;
		for( View v : views) {
			v.setVisibility(VISIBLE);
			addView( v);
			v.setId( count++);
		}
		
		ViewGroup.LayoutParams lp = views[0].getLayoutParams();
		itemWidth = lp.width;
		itemHeight = lp.height;
		
		// stepSize is fixed here; a later SetType changes the drawing but not the step.
		switch( styleType) {
		case STYLE_ROTATE:
			stepSize = itemWidth / 3;
			break;
		case STYLE_SPACED:
			stepSize = itemWidth + (int) (10 * DDMActivity.scaleFactor);
			break;
		default:
			stepSize = itemWidth;
		}
				
		halfWidth = itemWidth / 2;
		halfHeight = itemHeight / 2;

		childStates = new int[views.length];
		for( int i = 0; i < views.length; i++) {
			childStates[i] = 0;
		}
		drawOrder = new int[views.length];
		// Fills drawOrder; native code is told only if currentIndex was not already 0.
		updateCurrentIndex( 0);
	}
	
	public void SetWraps(boolean wraps) {
		this.wraps = wraps;
	}

	protected float getItemOffset(View item) {
		int left = item.getLeft();
		int width = getWidth();
		int center = width >> 1;

		// Example: width 400 and halfWidth 50 with left 250 gives (300 - 200) / 200 = 0.5; items
		// farther out clamp to ±1.
		float cv = (float) (left + halfWidth - center) / center;
		cv = Math.max(Math.min(cv, 1.0f), -1.0f);

		return cv;
	}

	void updateCurrentIndex( int ci) {
		if( currentIndex != ci) {
			currentIndex = ci;
			synchronized( DDMActivity.nativeLock) {
				nativeCarouselIndexChanged( nativeHandle, currentIndex);
			}
		}

		// Example: 5 items, ci 2 gives order 2, 1, 3, 0, 4. With ci 0, lp wraps, giving 0, 4, 1,
		// 3, 2.
		drawOrder[0] = ci;
		int lp = ci, rp = ci;
		for (int i = 1; i < views.length; i++) {
			if (i % 2 == 1) {
				lp--;
				if (lp < 0) {
					lp = views.length - 1;
				}
				drawOrder[i] = lp;
			} else {
				rp++;
				if (rp >= views.length) {
					rp = 0;
				}
				drawOrder[i] = rp;
			}
		}
	}
	
	void startScroll( int s, int e) {
		// Example at scale 1: a distance of 300 gives te 100 and speed 3000, while a distance of
		// 3000 caps te at 500 and gives speed 6000.
		int te = (int) (Math.abs(s - e) / 3 / DDMActivity.scaleFactor);
		if( te > 500) {
			te = 500;
		}
		if( te < 1) {
			te = 1;
		}
		
		te = (int) ((1000 * Math.abs(s - e) / te) * DDMActivity.scaleFactor);
		startAnimation( s, e, te);
	}

	void startAnimation( int s, int e, int speed) {
		animator = new AnimationInterpreter(s, e, speed);
		animStep = 0;
		animating = true;
		scrollPos = s;

		// A non-daemon timer ticks every 20 ms. updateReady is set true first, so the first tick
		// posts a step.
		animTimer = new Timer(false);
		updateReady.set(true);
		CarouselUpdateTask cut = new CarouselUpdateTask(this);
		animTimer.schedule(cut, 20, 20);
	}
	
	void scrollIfIdle(int index) {
		if( !animating && index != currentIndex) {
			ScrollToIndex(index);
		}
	}
	
	/**
	 * Without wrapping, this returns -1 before the first item, and callers treat a negative value
	 * as no neighbor.
	 */
	int getPrevIndex(int ci) {
		ci--;
		if( ci < 0 && wraps) {
			ci = views.length - 1;
		}
		return ci;
	}

	int getNextIndex(int ci) {
		ci++;
		if (ci >= views.length) {
			if( wraps) {
				ci = 0;
			}
			else {
				ci = -1;
			}
		}
		return ci;
	}
	
	/**
	 * Shared by all carousels: true when no animation step is waiting on the UI thread.
	 */
	static AtomicBoolean updateReady = new AtomicBoolean(true);
	public void doUpdateAnimateion() {
		DDMActivity.instance.runOnUiThread(new CarouselAnimationStep(this));
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The reversal draws the farthest item first and the current item last, so the current
		// item is on top.
		return drawOrder[childCount - 1 - i];
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if( styleType == STYLE_SPACED) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			child.invalidate();
		}
		float cv = getItemOffset(child);
		t.clear();
		// Flat style also fades alpha, so it needs TYPE_BOTH; rotate style only uses the matrix.
		if( styleType != STYLE_ROTATE) {
			t.setTransformationType(Transformation.TYPE_BOTH);
		}
		else {
			t.setTransformationType(Transformation.TYPE_MATRIX);
		}
		camera.save();
		final Matrix matrix = t.getMatrix();

		// In rotate style the offset clamps to ±0.6, giving up to 54 degrees of rotation and a
		// push back of 0.36 itemWidth. In flat style it clamps to ±0.5, giving a push back of
		// itemWidth/6 and alpha down to 0.75.
		if( styleType == STYLE_ROTATE) {
			if (cv > .6f) {
				cv = .6f;
			}
			if (cv < -.6f) {
				cv = -.6f;
			}
			camera.translate(0, 0, Math.abs(cv) * itemWidth * .6f);
			camera.rotateY((int) (-90 * cv));
		}
		else {
			if (cv > .5f) {
				cv = .5f;
			}
			if (cv < -.5f) {
				cv = -.5f;
			}
			camera.translate(0, 0, Math.abs(cv) * itemWidth / 3);
			t.setAlpha(1.0f - (Math.abs(cv) / 2.0f));
		}
		camera.getMatrix(matrix);

		// Centers the camera transform on the middle of the item instead of its top-left corner.
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);

		childMatrices[child.getId()].set(matrix);

		camera.restore();
		return true;
	}
	
	int getGap() {
		switch( styleType) {
		default:
			return 0;
		case STYLE_ROTATE:
			// A negative gap makes neighbors overlap by half an item.
			return -itemWidth / 2;
		case STYLE_FLAT:
			return spacing;
		case STYLE_SPACED:
			return spacing;
		}
	}
	
	int getTransfer() {
		if( styleType == STYLE_FLAT || styleType == STYLE_SPACED) {
			return scrollPos - anchorPos;
		}
		if( styleType == STYLE_ROTATE) {
			return scrollPos - anchorPos;
		}
		return 0;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * If dragging, steal the event
		 */
		if( dragging) {
			return true;
		}
		// Every event is fed to onTouchEvent so a drag starting over a child is tracked; once
		// dragging, the carousel takes the rest of the stream.
		onTouchEvent(ev);
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if( views == null) {
			return;
		}
		for( int i = 0; i < views.length; i++) {
			childStates[i] = 4;
		}
		// Children are laid out in the carousel's own coordinates, from 0 to its width.
		int hw = right - left;
		hw /= 2;
		int l = hw;
		hw = itemWidth / 2;

		int transfer = getTransfer();
		
		int t = ((bottom - top) - itemHeight) / 2;
		int tl = l - hw + transfer;
		int rl = l + hw + transfer;

		views[currentIndex].layout(tl, t, rl, t + itemHeight);
		if( views[currentIndex].getVisibility() != View.VISIBLE) {
			views[currentIndex].setVisibility(VISIBLE);
		}
		childStates[currentIndex] = 0;

		boolean ld = true, rd = true;
		boolean toLeft = false;
		int lp = currentIndex, rp = currentIndex;

		int d = getGap();
		int fIndex = 1;
		// Places left and right neighbors alternately. A side stops when it runs out of indices,
		// reaches the carousel edge, or meets an item already placed through wrapping. The loop
		// ends when both sides have stopped.
		while( fIndex < views.length) {
			toLeft = fIndex % 2 == 1;
			if( toLeft) {
				lp = getPrevIndex(lp);
				if( lp < 0 || tl - d <= 0 || childStates[lp] == 0) {
					ld = false;
					if( !rd) {
						break;
					}
				}
				else {
					views[lp].layout(tl - itemWidth - d, t, tl - d, t + itemHeight);
					tl -= itemWidth + d;
					if( views[lp].getVisibility() != View.VISIBLE) {
						views[lp].setVisibility(VISIBLE);
					}
					childStates[lp] = 0;
				}
			} else {
				rp = getNextIndex(rp);
				if( rp < 0 || rl + d >= right - left || childStates[rp] == 0) {
					rd = false;
					if( !ld) {
						break;
					}
				}
				else {
					views[rp].layout(rl + d, t, rl + d + itemWidth, t + itemHeight);
					rl += itemWidth + d;
					if( views[rp].getVisibility() != View.VISIBLE) {
						views[rp].setVisibility(VISIBLE);
					}
					childStates[rp] = 0;
				}
			}
			fIndex++;
		}
		
		// Unplaced children become INVISIBLE rather than GONE, so onMeasure still counts their
		// width.
		for( int i = 0; i < views.length; i++) {
			if( childStates[i] == 4 && views[i].getVisibility() == VISIBLE) {
				views[i].setVisibility(INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int w = 0;
		int h = 0;
		
		// Width is the sum of all non-gone children and height is the tallest, plus padding.
		for( int i = 0; i < count; i++) {
			View c = getChildAt(i);
			if( c.getVisibility() != View.GONE) {
				measureChild(c, widthMeasureSpec, heightMeasureSpec);
				w += c.getMeasuredWidth();
				h = Math.max(h, c.getMeasuredHeight());
			}
		}
		
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		h = Math.max(h, getSuggestedMinimumHeight());
		w = Math.max(w, getSuggestedMinimumWidth());
		
		w = resolveSize(w, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);
		
		setMeasuredDimension(w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch( ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downX is kept only for the touch-slop test, while anchorPos and scrollPos hold the
			// drag offset.
			downX = (int) ev.getX();
			// A running animation keeps its offset until the first drag move rebases it.
			if( animTimer == null) {
				anchorPos = (int) ev.getX();
				scrollPos = (int) ev.getX();
			}
			if( velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(ev);
			
			if( !dragging && Math.abs( (int) ev.getX() - downX) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					// Stops parent scroll containers from taking the gesture once the carousel
					// drag has begun.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			// A drag during an animation cancels it but keeps the current offset, rebased on the
			// finger. animating stays true so later moves follow the finger. Moves within the
			// touch slop leave the animation running.
			if( !dragging && animTimer != null) {
				break;
			}
			if( animTimer != null) {
				animTimer.cancel();
				Log.w("cancel timer", "at 2");
				animTimer = null;
				int dist = scrollPos - anchorPos;
				anchorPos = (int) ev.getX();
				scrollPos = anchorPos + dist;
			}
			else if( animating) {
				scrollPos = (int) ev.getX();
			}
			else if( dragging) {
				anchorPos = (int) ev.getX();
				scrollPos = (int) ev.getX();
				animating = true;
			}
			
			// Example: stepSize 100, anchor 200, scroll 260 with a previous item: the anchor
			// becomes 300 and the index moves back, leaving offset -40. At a non-wrapping end, the
			// anchor is dragged along instead, holding the offset at half a step.
			if( Math.abs( scrollPos - anchorPos) > (stepSize / 2)) {
				if( scrollPos > anchorPos) {
					int nci = getPrevIndex(currentIndex);
					if( nci < 0) {
						anchorPos = scrollPos - (stepSize / 2);
					}
					else {
						anchorPos += stepSize;
						updateCurrentIndex( nci);
					}
				}
				else {
					int nci = getNextIndex(currentIndex);
					if( nci < 0) {
						anchorPos = scrollPos + (stepSize / 2);
					}
					else {
						anchorPos -= stepSize;
						updateCurrentIndex( nci);
					}
				}
			}
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On cancel vx stays 0, so a dragged carousel settles back onto its anchor.
			float vx = 0;
			if( ev.getAction() == MotionEvent.ACTION_UP) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				vx = velocityTracker.getXVelocity();
			}
			
			if( velocityTracker != null) {
				velocityTracker.clear();
				velocityTracker.recycle();
				velocityTracker = null;
			}
			
			if( dragging) {
				if( scrollPos == anchorPos) {
					animating = false;
				}
				else if( Math.abs(vx) < minFlingVelocity * 2) {
					startScroll( scrollPos, anchorPos);
				}
				else {
					// Fling right: if the item is left of center or there is no previous item, it
					// settles on the anchor. Otherwise it goes one step further toward the
					// previous index, with the fling velocity as speed.
					if( vx > 0) {
						if( anchorPos > scrollPos || (!wraps && getPrevIndex(currentIndex) < 0)) {
							startAnimation( scrollPos, anchorPos, (int) vx);
						}
						else {
							startAnimation( scrollPos, anchorPos + stepSize, (int) vx);
						}
					}
					else {
						if( anchorPos <= scrollPos || (!wraps && getNextIndex(currentIndex) < 0)) {
							startAnimation( scrollPos, anchorPos, (int) Math.abs(vx));
						}
						else {
							startAnimation( scrollPos, anchorPos - stepSize, (int) Math.abs(vx));
						}
					}
				}
				dragging = false;
				requestLayout();
				break;
			}
			
			// A tap, not a drag: visible children are tested front to back against their
			// transformed rectangles. The current item reports a selection, and any other item
			// scrolls into place if the carousel is idle.
			if( ev.getAction() == MotionEvent.ACTION_UP) {
				for( int i = 0; i < views.length; i++) {
					int ii = drawOrder[i];
					View child = views[ii];
					if( child.getVisibility() == View.VISIBLE) {
						RectF rf = new RectF(0, 0, itemWidth, itemHeight);
						childMatrices[child.getId()].mapRect(rf);
						rf.offset( child.getLeft(), child.getTop());
						if( rf.contains((int) ev.getX(), (int) ev.getY())) {
							if( ii == currentIndex) {
								synchronized( DDMActivity.nativeLock) {
									nativeCarouselItemSelected(nativeHandle, ii);
								}
							}
							else {
								scrollIfIdle( ii);
							}
							break;
						}
					}
				}
			}
			break;
		}
		return true;
	}
}
