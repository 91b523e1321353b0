/*
 * Performs a deferred scroll for DDMHorizontalScrollView. The target, multiplied by
 * DDMActivity.scaleFactor, is clamped to the content range, and nothing happens when the view is
 * already within one pixel of it. Every exit clears owner.scrolling so touches resume.
 */
package com.fennenia.frameworkV3.view;

import android.view.View;

import com.fennenia.frameworkV3.DDMActivity;

class ScrollRectRunnable implements Runnable {
	final DDMHorizontalScrollView owner;
	final int targetX;
	final boolean smooth;
	final int targetY;
	
	ScrollRectRunnable( DDMHorizontalScrollView sv, int tx, boolean isSmooth, int ty) {
		owner = sv;
		targetX = tx;
		smooth = isSmooth;
		targetY = ty;
	}

	@Override
	public void run() {
		int sx = owner.getScrollX();
		// Already at the left edge with a target at or before it, there is nothing to do.
		if( sx == 0 && targetX <= 0) {
			owner.scrolling = false;
			return;
		}
		if( owner.getChildCount() == 0) {
			owner.scrolling = false;
			return;
		}
		
		int width = owner.getWidth() - owner.getPaddingLeft() - owner.getPaddingRight();
        View child = owner.getChildAt(0);
        int right = child.getWidth();
        // Example: a 300-pixel viewport over 800 pixels of content gives maxX 500, so a scaled
        // target of 600 clamps to 500 for the comparison.
        int maxX = Math.max( 0,  right - width);
        
        int tx = (int) (targetX * DDMActivity.scaleFactor);
        if( tx < 0) {
        	tx = 0;
        }
        if( tx > maxX) {
        	tx = maxX;
        }
        if( Math.abs(sx - tx) < 2) {
        	owner.scrolling = false;
        	return;
        }
		
        owner.scrollView.snapPending = false;
		if( smooth) {
			owner.scrollView.scheduleSnapCheck(owner);
			owner.smoothScrollTo( (int) (targetX * DDMActivity.scaleFactor), (int) (targetY * DDMActivity.scaleFactor));
        }
        else {
			owner.scrollTo( (int) (targetX * DDMActivity.scaleFactor), (int) (targetY * DDMActivity.scaleFactor));
			owner.smoothScrollTo( (int) (targetX * DDMActivity.scaleFactor), (int) (targetY * DDMActivity.scaleFactor));
        }
		owner.scrolling = false;
		// After one applied scroll, later scrollToRect calls may run immediately even below API
		// 19.
		owner.forceScroll = true;
	}
}
