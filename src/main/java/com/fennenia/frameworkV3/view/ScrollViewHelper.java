/*
 * Builds scroll views as a DDMScrollView holding one scroller child, a HorizontalScrollView or a
 * ScrollView, which in turn holds the content view. SetContent picks the scroller type from the
 * sizes. The other methods reach the scroller through getChildAt(0), so they expect SetContent to
 * have run first. Offsets and sizes going out are divided by DDMActivity.scaleFactor.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.fennenia.frameworkV3.DDMActivity;

public class ScrollViewHelper {
	
	public static ViewGroup Create(long callback) {
		ViewGroup v = new DDMScrollView(DDMActivity.instance, callback);
		v.setPadding(0, 0, 0, 0);
		return v;
	}
	
	public static void SetContent(ViewGroup scrollview, View contentview) {
		// Drops any earlier scroller, so the container holds exactly one child.
		scrollview.removeAllViews();
		
		ViewGroup.LayoutParams clp = contentview.getLayoutParams();
		
		ViewGroup.LayoutParams svlp = scrollview.getLayoutParams();
		AbsoluteLayout.LayoutParams nlp = new AbsoluteLayout.LayoutParams(svlp.width, svlp.height, 0, 0);
		
		// Only one direction can scroll; when the content exceeds both, an error is logged and
		// vertical scrolling is used.
		if(clp.height > svlp.height && clp.width > svlp.width)
		{
			Log.e("ScrollViewHelper", "Both width and height are scrollable");
		}
		ViewGroup scroller;
		// Horizontal scrolling is chosen whenever the content height fits, even if the width fits
		// too.
		if (svlp.height >= clp.height) {
			scroller = new HorizontalScrollView(DDMActivity.instance);
		} else {
			scroller = new ScrollView(DDMActivity.instance);
		}
		scroller.setPadding(0, 0, 0, 0);
		scroller.addView(contentview);
		scrollview.addView(scroller, nlp);
		
	}
	
	public static int[] GetVisibleRect(ViewGroup scrollview) {
		ViewGroup scroller = ((ViewGroup) scrollview.getChildAt(0));
		View contentview = scroller.getChildAt(0);
		
		ViewGroup.LayoutParams contentlp = contentview.getLayoutParams();
		ViewGroup.LayoutParams scrollerlp = scroller.getLayoutParams();
		
		int[] rect = new int[4];
		// A cached point from the scroller is returned as it is; otherwise the pixel scroll offset
		// is divided by the scale.
		Point cachedScrollPoint = ((DDMScrollViewInterface)scroller).GetCachedPoint();
		if (cachedScrollPoint == null) {
			rect[0] = (int)(scroller.getScrollX() / DDMActivity.scaleFactor);
			rect[1] = (int)(scroller.getScrollY() / DDMActivity.scaleFactor);
			for (int i=0; i<2; i++) {
				if (rect[i]>0) {
					// For example, a 25 px scroll at scale 2 gives 12.5, which truncates to 12 and
					// is bumped to 13; an offset of zero stays 0.
					rect[i]++; // compensate for truncation
				}
			}
		} else {
			rect[0] = cachedScrollPoint.x;
			rect[1] = cachedScrollPoint.y;
		}
		
		// Width and height are the smaller of the scroller and content sizes, plus one pixel, then
		// divided by the scale. For example, scroller 300, content 500 and scale 2 give 301/2,
		// which truncates to 150.
		if (scrollerlp.width<contentlp.width) {
			rect[2] = (int)((scrollerlp.width + 1)/ DDMActivity.scaleFactor);
		} else{
			rect[2] = (int)((contentlp.width + 1)/ DDMActivity.scaleFactor);
		}
		if (scrollerlp.height<contentlp.height) {
			rect[3] = (int)((scrollerlp.height + 1)/ DDMActivity.scaleFactor);
		} else{
			rect[3] = (int)((contentlp.height + 1)/ DDMActivity.scaleFactor);
		}
			
		return rect;
	}
	
	public static void ScrollToRect(ViewGroup scrollview, int x, int y, int width, int height, boolean animated) {
		
		View scrollchild = scrollview.getChildAt(0);
		
		// Logs a warning and does nothing when no scroller has been added yet.
		if (scrollchild==null) {
			Log.w("ScrollToRect", "There is no child");
		} else {
			((DDMScrollViewInterface)scrollchild).scrollToRect(x, y, width, height, animated);			
		}
		
	}
	
	public static void SetContentSize(ViewGroup sv, int width, int height) {
		((DDMScrollView)sv).SetContentSize(width, height);
	}
	
	public static void SetScrollEnabled(ViewGroup scrollview, boolean flag) {
		ViewGroup scroller = ((ViewGroup) scrollview.getChildAt(0));
		if (flag) {
			// A null listener restores normal touch handling.
			scroller.setOnTouchListener(null);
		} else {
			scroller.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Returning true consumes every touch, so the scroller never scrolls.
					return true;
				}
			});
		}
	}
	
	public static void SetPagingEnabled(ViewGroup scrollview, boolean flag) {
		((DDMScrollView)scrollview).setPagingEnabled(flag);
	}
}
