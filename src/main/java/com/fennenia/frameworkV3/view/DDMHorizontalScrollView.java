/*
 * A horizontal scroll view around one ScrollViewContainer that holds the sub-views; it reports
 * scroll changes and touches to its owning DDMScrollView. scrollToRect stores a target and runs or
 * defers a ScrollRectRunnable until the view is laid out and the content size has settled. While
 * that is pending, scrolling is true, touches are refused and GetCachedPoint returns the target.
 * ScrollRectRunnable clears the flag and sets forceScroll once a scroll has been applied.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

class DDMHorizontalScrollView extends HorizontalScrollView implements DDMScrollViewInterface
{
	ScrollViewContainer container;
	boolean scrolling = false;
	boolean forceScroll = false;
	long lastContentUpdate = 0;
	
	DDMScrollView scrollView;
	
	public DDMHorizontalScrollView(Context context, DDMScrollView parent, ScrollViewContainer distributedContainer)
	{
		super(context);
	
		container = distributedContainer;
		// Without a shared container, the view creates its own.
		if( distributedContainer == null) {
			container = new ScrollViewContainer(context);
		}
		scrollView = parent;
		
		if( Build.VERSION.SDK_INT >= 16) {
			setScrollBarSize(0);
		}
		setHorizontalScrollBarEnabled(false);
		addView(container);
	}

	@Override
	public Point GetCachedPoint() {
		// Returns null when nothing is pending or the pending scroll is smooth.
		if( !scrolling || smoothScroll) {
			return null;
		}
		Point r = new Point();
		r.x = pendingX;
		r.y = pendingY;
		return r; 
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollView.notifyScrolling();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Refusing touches keeps the user from fighting a pending programmatic scroll.
		if( scrolling) {
			return false;
		}
		boolean ret = super.onTouchEvent(ev);
		scrollView.onChildTouchEvent(ev);
		return ret;
	}
	
	@Override
	public void addSub( View sub, ViewGroup.LayoutParams lp) {
		container.addView(sub, lp);
	}
	
	@Override
	public void removeSub( View sub) {
		container.removeView(sub);
	}
	
	@Override
	public ScrollViewContainer getContent() {
		return container;
	}
	
	@Override
	public boolean hasSub() {
		return container.getChildCount() > 0;
	}

	@Override
	public void setContentSize(int w, int h) {
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// lastContentUpdate being 0 forces the first call through even when the sizes already
		// match. The timestamp makes scrollToRect wait for layout.
		if( w != lp.width || h != lp.height || lastContentUpdate == 0) {
			lp.width = w;
			lp.height = h;
			container.setLayoutParams(lp);
			container.requestLayout();
			lastContentUpdate = System.currentTimeMillis(); 
		}
	}
	
	int pendingX;
	int pendingY;
	boolean smoothScroll;
	
	@Override
	public void scrollToRect(int x, int y, int width, int height, boolean smooth) {
		scrolling = true;
		smoothScroll = smooth;
		pendingX = x;
		pendingY = y;
		
		Runnable r = new ScrollRectRunnable( this, x, smooth, y);
		// Runs at once only when laid out on API 19+ or after an earlier scroll succeeded, and
		// when content has not changed in the last 300 ms. A recent change waits 200 ms; otherwise
		// it waits 300 ms.
		if( ((Build.VERSION.SDK_INT >= 19) && isLaidOut()) || forceScroll) { 
			if( lastContentUpdate + 300 > System.currentTimeMillis()) {
				postDelayed( r, 200);
			}
			else {
				r.run();
			}
		}
		else {
			postDelayed( r, 300);
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// Resizing this view counts as a content change and delays the next scroll.
		lastContentUpdate = System.currentTimeMillis();
		super.setLayoutParams(params);
	}
}
