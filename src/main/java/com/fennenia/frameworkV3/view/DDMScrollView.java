/*
 * Wraps one inner scrolling child inside an AbsoluteLayout and reports the scroll lifecycle to
 * native code through nativeHandle. The child is a DDMHorizontalScrollView or a
 * DDMVerticalScrollView, chosen by which dimension of the content exceeds this view's layout size.
 * A touch begins when a descendant asks this view not to intercept; that sends nativeScrollBegin
 * and records the start offset. The inner child forwards its touches to onChildTouchEvent, and on
 * up or cancel that method sends the drag end and starts a 50 ms polling loop through
 * scrollHandler. Each poll compares the offset with the last sample and, once it is stable, either
 * snaps to a page when paging is enabled or sends nativeScrollEnd. Native calls run under
 * DDMActivity.nativeLock and are skipped once OnDestroy zeroes the handle.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.fennenia.frameworkV3.DDMActivity;

class DDMScrollView extends AbsoluteLayout implements DDMViewInterface{  
	/**
	 * Zero means there is no native peer; every native call here checks it first.
	 */
	long nativeHandle = 0;

    /**
     * Offsets sampled each time a poll is queued; the next poll compares against them to decide
     * whether scrolling has stopped.
     */
    int lastScrollX = 0;
    int lastScrollY = 0;
    boolean pagingEnabled = false;
    /**
     * Set when a touch ends and cleared once a snap or end decision is made; it only causes page
     * snapping when pagingEnabled is also true.
     */
    boolean snapPending = false;
    /**
     * Scroll offset of the inner child when the touch began; page targets are measured from it.
     */
    int touchStartX;
    int touchStartY;
	/**
	 * Ensures nativeScrollBegin is sent once per touch; onChildTouchEvent clears it on up or
	 * cancel.
	 */
	boolean touchActive = false;
	
    public DDMScrollView(Context context, long nativeHandle) {
		super(context);

    	this.nativeHandle = nativeHandle;
    	setTag(new ViewTag());    
	}

    @Override
	public void OnDestroy()
	{
		nativeHandle = 0;
	}
	
	private native void nativeScrollBegin(long nativeHandle);
	private native void nativeScrolling(long nativeHandle);
	private native void nativeScrollDragEnd(long nativeHandle);
	native void nativeScrollEnd(long nativeHandle);
	
    public void SetContentSize (int width, int height)
    {
    	// Converts native units to pixels, e.g. a width of 320 at scaleFactor 2.0 becomes 640 px.
    	int childViewWidth = (int) (width * DDMActivity.scaleFactor);
    	int childViewHeight = (int) (height * DDMActivity.scaleFactor);
    	
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	
    	ScrollViewContainer scrollViewContainer;
    	ViewGroup scrollView = (ViewGroup)getChildAt(0);
    	
    	if (scrollView != null)
    	{
	    	// This only logs; tracing the checks below, a view that is too small in both
	    	// directions ends up with a vertical child.
	    	if ( childViewHeight > lp.height && childViewWidth > lp.width )
	        {
	    		Log.e("ScrollViewHelper", "Both width and height are scrollable");
	        }
	    	
	    	// True when the current orientation no longer fits, e.g. a view of 300x500 holding a
	    	// vertical child with content of 900x400: 300 < 900, so it is rebuilt, and since 500
	    	// >= 400 it becomes horizontal.
	    	boolean transformView = (scrollView instanceof DDMHorizontalScrollView) ? (lp.height < childViewHeight) : (lp.width < childViewWidth);
	       
	    	if (transformView)
			{
	        	ViewGroup.LayoutParams childLp;
	        	
	            // The content container is detached from the old scroller and handed to the new
	            // one, so the subviews carry over.
	            scrollViewContainer = ((DDMScrollViewInterface)scrollView).getContent();
	            
	        	scrollView.removeView(scrollViewContainer);
	
	        	// super is used because this class's removeView routes to the child's subviews
	        	// instead.
	        	super.removeView(scrollView);
	
	            if (lp.height >= childViewHeight)
	            {
	            	scrollView = new DDMHorizontalScrollView(DDMActivity.instance, this, scrollViewContainer);
	            }
	            else
	            {
	            	scrollView = new DDMVerticalScrollView(DDMActivity.instance, this, scrollViewContainer);
	            }
	            
				// The new scroller fills this view from its top-left corner.
				childLp = new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0);
	            super.addView(scrollView, childLp);
	            
	            ((DDMScrollViewInterface)scrollView).setContentSize (childViewWidth, childViewHeight);
			}
	    	else
			{
	    		((DDMScrollViewInterface)scrollView).setContentSize (childViewWidth, childViewHeight);
	        }
    	}
    }
    
    /**
     * Static, so it is shared by all instances; it is true only while super's call is running,
     * which lets a nested call be detected.
     */
    static boolean inDisallowIntercept = false;

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
    
    	// This is nasty stuff to overcome the problem where
    	// getParent().requestDisallowInterceptTouchEvent(true);
    	// causes re-entrancy to this function
    	
    	boolean startTouch = disallow;
    	
    	// A nested call caused by super's propagation must not start a second touch.
    	if (inDisallowIntercept)
    	{
    		startTouch = false;
    	}

    	inDisallowIntercept = true;
    	super.requestDisallowInterceptTouchEvent(disallow);
    	inDisallowIntercept = false;
    	
        // Only the first disallow=true of a touch begins a scroll.
        if (startTouch && !touchActive)
        {
        	touchActive = startTouch;
        	
            synchronized(DDMActivity.nativeLock)
            {
	        	if (nativeHandle != 0)
	        	{
	    			// If a poll from the previous fling is still queued, native gets its scroll
	    			// end before the new begin, and scrollEndSent keeps that queued poll from
	    			// sending a second end.
	    			if (scrollSnapPending)
	    			{
	    				nativeScrollEnd(nativeHandle);
	    				scrollEndSent = true;
	    			}
	
	        		nativeScrollBegin(nativeHandle);
	        	}
	
	    		// Start offsets are recorded even without a native handle, because the paging snap
	    		// uses them.
	    		touchStartX = getChildAt(0).getScrollX();
	    		touchStartY = getChildAt(0).getScrollY();
            }
        }
    }
    
    void notifyScrolling()
    {
        synchronized(DDMActivity.nativeLock)
        {               
	    	if (nativeHandle != 0)
	    	{
	    		nativeScrolling(nativeHandle);
	    	}
        }
    }

    void notifyDragEnd ()
    {
        synchronized(DDMActivity.nativeLock)
        {               
	    	if (nativeHandle != 0)
	    	{
	    		nativeScrollDragEnd(nativeHandle);
	    	}
        }
    }

    /**
     * Each message with what == 1 carries the inner scroll view and runs one poll step; the
     * Handler is bound to the looper of the thread that constructs this view.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            View v = (View)msg.obj;

            // detect position of view when no longer scrolling

            if (msg.what == 1)
            {
            	// Cleared first so that scheduleSnapCheck later in this step can queue the next
            	// poll.
            	scrollSnapPending = false;

                int currentViewX = v.getScrollX();
                int currentViewY = v.getScrollY();

                // The offset is unchanged since the last sample, so motion has stopped.
                if (lastScrollY == currentViewY && lastScrollX == currentViewX)
                {
		            if (snapPending && pagingEnabled)
		            {
		            	// Stays -1 when the offset equals the start offset, in which case no snap
		            	// scroll is made.
		            	int target = -1;
		            	
			    		if (v instanceof DDMHorizontalScrollView)
			    		{
			                int width = v.getWidth();

			    			if (touchStartX > currentViewX)
				            {
			    				// Moving back by at least half a page goes to the previous page;
			    				// otherwise the view returns to the start. For example, with width
			    				// 400, start 800 and offset 550, the distance is 250 >= 200, so
			    				// the target is 400.
			    				if ((touchStartX - currentViewX) >= width/2)
			    				{
			    				target = touchStartX - width;
			    				}
			    				else
			    				{
			    					target = touchStartX;
			    				}
				            }
				            else if (touchStartX < currentViewX)
				            {
								if ((currentViewX - touchStartX) >= width/2)
			    				{
			    					target = touchStartX + width;
			    				}
			    				else
			    				{
			    					target = touchStartX;
			    				}
				            }

							snapPending = false;

				            if (target >= 0)
				            {
				                // Rounds the target to the nearest page multiple:
				                // (400+200)/400*400 = 400, and a start of 810 gives
				                // (810+200)/400*400 = 800.
				                currentViewX = ((target + (width / 2)) / width) * width;
				                ((DDMHorizontalScrollView)v).smoothScrollTo(currentViewX, (int)v.getY());
				            }
				        }
			    		else if (v instanceof DDMVerticalScrollView)
			    		{
			                int height = v.getHeight();
			                
			    			if (touchStartY > currentViewY)
				            {
			    				if ((touchStartY - currentViewY) >= height/2)
			    				{
			    				target = touchStartY - height;
			    				}
			    				else
			    				{
			    					target = touchStartY;
			    				}
				            }
				            else if (touchStartY < currentViewY)
				            {
								if ((currentViewY - touchStartY) >= height/2)
			    				{
			    					target = touchStartY + height;
			    				}
			    				else
			    				{
			    					target = touchStartY;
			    				}
				            }

							snapPending = false;

				            if (target >= 0)
				            {
				                currentViewY = ((target + (height / 2)) / height) * height;
				                ((DDMVerticalScrollView)v).smoothScrollTo((int)v.getX(), currentViewY);
				            }
				        }
				        
                        // Polling continues while the smooth scroll settles; the next stable step
                        // finds snapPending false and sends the scroll end.
                        scheduleSnapCheck(v);
		            }
		            else
		            {
	                    synchronized(DDMActivity.nativeLock)
	                    {
	                        snapPending = false;

	                        // scrollEndSent is true when the end was already sent at the start of
	                        // a newer touch.
	                        if (nativeHandle != 0 && !scrollEndSent)
	                        {
	                            nativeScrollEnd(nativeHandle);
	                        }
	                    }
		            }
                }
                else
                {
		            // Still moving: with paging on, the view snaps as soon as the offset passes
		            // one full page from the start.
		            if (pagingEnabled && snapPending)
		            {
		            	// snap as soon as a full page has been passed
		            	
			    		if (v instanceof DDMHorizontalScrollView)
			    		{
			                int width = v.getWidth();
			                boolean snapTrigger;
			                int pageEdge;

			    			if (touchStartX > currentViewX)
				            {
			    				pageEdge = touchStartX - width;
			    				// Scrolling back, the trigger fires once the offset reaches the
			    				// start minus one page.
			    				snapTrigger = currentViewX <= pageEdge;
				            }
				            else if (touchStartX < currentViewX)
				            {
			    				pageEdge = touchStartX + width;
			    				snapTrigger = currentViewX >= pageEdge;
				            }
				            else
				            {
				            	snapTrigger = false;
				            	pageEdge = 0;
				            }

				            if (snapTrigger)
				            {
								snapPending = false;
				                // Example: width 400, start 800, moving forward: the edge is 1200,
				                // and an offset of 1210 snaps to (200+1200)/400*400 = 1200.
				                currentViewX = ((width / 2) + pageEdge) / width * width;
				                ((DDMHorizontalScrollView)v).smoothScrollTo(currentViewX, (int)v.getY());
				            }
				        }
			    		else if (v instanceof DDMVerticalScrollView)
			    		{
			                int height = v.getHeight();
			                boolean snapTrigger;
			                int pageEdge;

			    			if (touchStartY > currentViewY)
				            {
			    				pageEdge = touchStartY - height;
			    				snapTrigger = currentViewY <= pageEdge;
				            }
				            else if (touchStartY < currentViewY)
				            {
			    				pageEdge = touchStartY + height;
			    				snapTrigger = currentViewY >= pageEdge;
				            }
				            else
				            {
				            	snapTrigger = false;
				            	pageEdge = 0;
				            }

				            if (snapTrigger)
				            {
								snapPending = false;
				                currentViewY = (pageEdge + (height / 2)) / height * height;
				                ((DDMVerticalScrollView)v).smoothScrollTo((int)v.getX(), currentViewY);
				            }
				        }
		            }

                    // Keeps polling while the view is still moving.
                    scheduleSnapCheck(v);
                }
            }
        
        }
    };

    boolean scrollEndSent = false;
    boolean scrollSnapPending = false;
    
    /**
     * Queues one poll 50 ms ahead and samples the current offsets. scrollSnapPending keeps at most
     * one poll outstanding, and no poll is queued after the end was sent or after destroy.
     */
    void scheduleSnapCheck(View v)
    {
        if (!scrollEndSent && !scrollSnapPending && nativeHandle != 0)
        {
            scrollSnapPending = true;

            Message m = scrollHandler.obtainMessage(1, v);
            scrollHandler.sendMessageDelayed(m, 50);

            lastScrollY = v.getScrollY();
            lastScrollX = v.getScrollX();
        }
    }
    
    public void onChildTouchEvent (MotionEvent event)
    {
    	if (touchActive)
    	{
	        // Only the end of a touch matters here.
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	
	                // detect motion stop
	
	            	View v = getChildAt(getChildCount() - 1);
	
	                notifyDragEnd();
	
	                // Reset so that polling can start and its stable step can send
	                // nativeScrollEnd.
	                scrollEndSent = false;
	                scheduleSnapCheck(v);

	                // Paging snaps are only considered after release; the poll runs later, so it
	                // sees this flag even though it is set after scheduling.
	                snapPending = true;
	            	touchActive = false;            	
	            break;
	        }
    	}
    }

    @Override
    public void addView(View v)
    {
    	addView(v, v.getLayoutParams());
    }
    
    @Override
    public void addView(View v, ViewGroup.LayoutParams lp)
    {
    	// The first subview creates the inner scroller, which is horizontal unless the subview is
    	// taller than this view; later subviews join the existing scroller whatever their size.
    	if (getChildCount() == 0)
    	{
	    	ViewGroup.LayoutParams parentLp = getLayoutParams();
	    	
	    	ViewGroup childView;
	    	
            LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(parentLp.width, parentLp.height, 0, 0);
            
            if (lp.height > parentLp.height && lp.width > parentLp.width)
    		{
        		Log.e("ScrollViewHelper", "Both width and height are scrollable");
    		}
            
            if (parentLp.height >= lp.height)
            {
            	childView = new DDMHorizontalScrollView(DDMActivity.instance, this, null);
            }
            else
            {
            	childView = new DDMVerticalScrollView(DDMActivity.instance, this, null);
            }
	    	
            ((DDMScrollViewInterface)childView).addSub(v, lp);
            
            // An index of -1 appends the child at the end.
            super.addView(childView, -1, layoutParams);
    	}
    	else
    	{    		
	    	((DDMScrollViewInterface)getChildAt(0)).addSub(v, lp);
    	}
    }
    
    @Override  
    public void removeView(View v) {
    	View childView = getChildAt(0);
    	
    	// what if orientation changes?
    	
    	if (childView != null)
    	{
	    	((DDMScrollViewInterface)childView).removeSub(v);

	    	// The inner scroller is dropped with its last subview, so the next addView builds a
	    	// fresh one with a newly chosen orientation.
	    	if (!((DDMScrollViewInterface)childView).hasSub())
	    		super.removeView(childView);
    	}
    }
      
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp)
    {
    	if (getChildCount() > 0)
    	{
            // Keeps the inner scroller the same size as this view, at 0,0.
            LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0);
            
            View childView = getChildAt(0);
            childView.setLayoutParams(layoutParams);
    	}
    	
    	super.setLayoutParams(lp);
    }
    
    public void setPagingEnabled (boolean enabled)
    {
    	this.pagingEnabled = enabled;
    }
}
