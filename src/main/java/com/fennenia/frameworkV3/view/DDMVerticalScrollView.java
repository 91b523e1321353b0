/*
 * A vertical scroller used as DDMScrollView's inner child. It holds one ScrollViewContainer with
 * the subviews and forwards scroll changes and touches to the owning DDMScrollView. scrollToRect
 * scrolls to a position given in native units, either at once or after a delay when the view is
 * not yet laid out or its content was resized within the last 300 ms. While such a scroll is
 * pending, touches are ignored and GetCachedPoint reports the target.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fennenia.frameworkV3.DDMActivity;

class DDMVerticalScrollView extends ScrollView implements DDMScrollViewInterface
{
	ScrollViewContainer content;
	DDMScrollView scrollView;
	
	boolean scrollPending = false;
    int targetX;
    int targetY;
    
	public DDMVerticalScrollView(Context context, DDMScrollView scrollView, ScrollViewContainer container)
	{
		super(context);
				
		// Reusing a given container keeps its subviews when DDMScrollView rebuilds the scroller in
		// the other orientation.
		if (container == null)
			content = new ScrollViewContainer(context);
		else
			content = container;

		this.scrollView = scrollView;
		
		this.addView(content);
		
	    if (Build.VERSION.SDK_INT >= 16)
	    {
	    	setScrollBarSize(0);
	    }

    	setVerticalScrollBarEnabled(false);
	}
	
    @Override
    public Point GetCachedPoint ()
    {
    	Point point = null;
    	
    	// Returns null unless a non-animated scroll is pending; the point is in native units, as
    	// passed to scrollToRect.
    	if (scrollPending && !animate)
    	{
    		point = new Point();
    		point.x = targetX;
    		point.y = targetY;
    	}
    	
    	return point;
    }
    
    boolean hasScrolled = false;

    @Override
    public void scrollToRect (final int x, final int y, final int width, final int height, final boolean animate)
    {
    	// seems strange, but it's possible for the subview to be
    	// added to the layout AFTER the scroll parent has been
    	// created... not sure why this is possible, but
    	// we keep trying to scroll until we are laid out
    	
		scrollPending = true;
		this.animate = animate;
		
		targetX = x;
		targetY = y;

		Runnable doScroll = new Runnable () {
			@Override
			public void run() {
				int currentY = getScrollY();
				// Already at the top and asked for the top or above, so there is nothing to do.
				if (currentY == 0 && y <= 0)
				{
					scrollPending = false;
				}
				else if (getChildCount() == 0)
				{
					scrollPending = false;
				}
				else
				{
				
					int pageHeight = getHeight() - getPaddingBottom() - getPaddingTop();
					int contentHeight = getChildAt(0).getHeight();
					// Sets the clamp limit, e.g. with a page of 500 and content of 1200 the
					// maximum is 700, so y = 400 at scale 2.0 (800) is clamped to 700 for the
					// check below.
					int maxScrollYForContent = Math.max(0, contentHeight - pageHeight);
					
					int targetYLocal = (int)(y * DDMActivity.scaleFactor);
					
					if (targetYLocal < 0)
					{
						targetYLocal = 0;
					}
					
					if (targetYLocal > maxScrollYForContent)
					{
						targetYLocal = maxScrollYForContent;
					}
						
					final int threshold = 2;
					
					// Within 2 px counts as already there, so no scroll is made.
					if ((Math.abs(currentY - targetYLocal) < threshold))
					{
						scrollPending = false;
					}
					else
					{
			            if (animate)
						{
							// An animated scroll clears the paging snap and starts the owner's
							// polling loop where that loop is allowed to run, so native hears the
							// scroll end once motion stops.
							scrollView.snapPending = false;
			                scrollView.scheduleSnapCheck(DDMVerticalScrollView.this);
			            	smoothScrollTo((int)(x * DDMActivity.scaleFactor), (int)(y * DDMActivity.scaleFactor));
			            }
			            else
			            {
			                // Jumps first, then issues a smooth scroll to the same point.
			                scrollTo((int)(x * DDMActivity.scaleFactor), (int)(y * DDMActivity.scaleFactor));
			            	smoothScrollTo((int)(x * DDMActivity.scaleFactor), (int)(y * DDMActivity.scaleFactor));
			            }
						
						hasScrolled = true;
						
						scrollPending = false;
					}
				}
			}
		};
        
        // Evaluated as (API 19+ and laid out) or hasScrolled; once any scroll has run, the delay
        // is only used after recent relayouts.
        if (Build.VERSION.SDK_INT >= 19 && isLaidOut() || hasScrolled)
        {
            // Content resized within the last 300 ms: waits 200 ms for the new layout to apply.
            if (lastLayoutTime + 300 > System.currentTimeMillis())
            {
                postDelayed(doScroll, 200);
            }
            else
            {
            	// run straight away if more than 300ms since
            	// last relayout
            	doScroll.run();
            }
        }
        else
        {
            // not laid out yet and never scrolled: wait 300ms
            // before trying

            postDelayed(doScroll, 300);
        }
    }
    /**
     * Updated by setContentSize and setLayoutParams; it stays 0 until then, so the first
     * setContentSize always applies.
     */
    long lastLayoutTime = 0;

    boolean animate;

	@Override
	public void addSub(View v, ViewGroup.LayoutParams lp)
	{
		content.addView(v, lp);
	}

	@Override
	public void removeSub(View v)
	{
		content.removeView(v);
	}

	@Override
	public boolean hasSub()
	{
		return (content.getChildCount() > 0);
	}

	@Override
	public ScrollViewContainer getContent()
	{
		return content;
	}

	@Override
	public void setContentSize(int width, int height)
	{
        ViewGroup.LayoutParams lp = content.getLayoutParams();

        // An unchanged size is skipped, except on the very first call.
        if (lp.width != width || lp.height != height || lastLayoutTime == 0)
        {
	        lp.width = width;
	        lp.height = height;
	        content.setLayoutParams(lp);
	        content.requestLayout();
	        
	        lastLayoutTime = System.currentTimeMillis();
        }
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
	    super.onScrollChanged(l, t, oldl, oldt);
	    
    	scrollView.notifyScrolling();
	}

    @Override  
    public boolean onTouchEvent(MotionEvent ev) {

    	boolean ret = false;
    	
    	// While a scroll is pending, touches are swallowed and not forwarded, so DDMScrollView
    	// sees no touch.
    	if (!scrollPending)
    	{
	    	ret = super.onTouchEvent(ev);  
	    	scrollView.onChildTouchEvent(ev);
    	}
    	
	    return ret;
    }

	@Override
    public void setLayoutParams(ViewGroup.LayoutParams lp)
    {
    	lastLayoutTime = System.currentTimeMillis();

    	super.setLayoutParams(lp);
    }
}
