/*
 * Builds a full-screen translucent overlay that places a white rounded box holding caller-supplied
 * content next to an anchor view, with an arrow pointing at the anchor. buildLayout runs from the
 * constructor. It reads the anchor's on-screen rectangle, picks the side for the box and arrow,
 * clamps both into DDMActivity.gameRect, and adds the box, the arrow and the content as
 * absolute-positioned children. PopView stores the newest overlay in the static current field and
 * attaches it to the root layout. A tap on the overlay background, or a call to DismissPopover,
 * detaches it, frees the content and notifies native code under the shared native lock.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.fennenia.frameworkV3.DDMActivity;

public class PopoverView extends AbsoluteLayout {
	static native void nativeOnDismiss();
	
	View anchor;
	View content;
	/**
	 * Set by buildLayout to one of ArrowView's direction constants and handed to the arrow view it
	 * creates.
	 */
	int arrowDirection;
	/**
	 * True places the box above or below the anchor; false places it to the anchor's left or
	 * right.
	 */
	boolean vertical;
	
	public PopoverView(View anchor, ViewGroup content, boolean vertical){
		super(DDMActivity.instance);
		this.anchor = anchor;
		this.content = content;
		this.vertical = vertical;		
		this.buildLayout();
		
	
		this.setTag(new ViewTag());
	}
	
	/**
	 * Holds only the most recent overlay; PopView replaces it, so DismissPopover can only reach
	 * the newest one.
	 */
	static PopoverView current;
	/**
	 * Dismisses whatever overlay current holds and clears the field; with nothing shown it only
	 * clears the field.
	 */
	public static void DismissPopover(ViewGroup parent){
		if(current != null){
			current.dismiss();
		}
		current = null;
	}
	
	public static void PopView(View anchor, ViewGroup content, boolean vertical){
		current = new PopoverView(anchor, content, vertical);
		current.show();
	}
	
	void show(){
		// Covers the whole root layout, so taps outside the box land on the overlay's own click
		// listener.
		DDMActivity.rootLayout.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
	}
	
	
	
	/**
	 * Pushes a rectangle back inside bounds with a margin of 10 times the scale factor on each
	 * clamped axis. The right/bottom check runs second, so it wins when the rectangle is too big
	 * to fit between both margins. Example at scale 1, bounds left 0 and right 300, width 100 and
	 * x 250: x+width is 350, which is more than 290, so x becomes 190.
	 */
	void clampToBounds(LayoutParams p, Rect bounds, boolean clampX, boolean clampY){
		float scale = DDMActivity.scaleFactor;
		int margin = (int)(10*scale);
		if(clampX){
			if(p.x < bounds.left + margin){
				p.x = bounds.left + margin;
			}
			if(p.x + p.width > bounds.right - margin){
				p.x = bounds.right - p.width - margin;
			}	
		}
		if(clampY){
			
			if(p.y < bounds.top + margin){
				p.y = bounds.top + margin;
			}
			if(p.y + p.height > bounds.bottom - margin){
				p.y = bounds.bottom - p.height - margin;
			}	
		}
		
	}
	
	void dismiss(){
		
		// After the first dismiss the overlay has no parent, so a later tap or DismissPopover call
		// does nothing and native code is told only once.
		if(this.getParent() != null)
		{
			DDMActivity.rootLayout.removeView(this);
			// The content is freed, so that it can be shown again.
			removeView(content);
			// Serializes the native callback with other native calls through
			// DDMActivity.nativeLock.
			synchronized (DDMActivity.nativeLock) {
			PopoverView.nativeOnDismiss();
			}
		}
		
	}
	
	void buildLayout(){
		float scale = DDMActivity.scaleFactor;
		Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		int cx = (rect.left + rect.right)/2;
		int cy = (rect.top + rect.bottom)/2;
		int margin = (int)(10*scale);
		int arrowSize = (int)(40*scale);
		int viewMargin = (int)(10*scale);
		// The box size is the content's layout-param size plus viewMargin on each side, so the
		// content needs explicit pixel width and height before it is passed in.
		int cWidth = content.getLayoutParams().width + 2*viewMargin;
		int cHeight = content.getLayoutParams().height + 2*viewMargin;
		
		Rect bounds = DDMActivity.gameRect;
		
		
		AbsoluteLayout.LayoutParams arrowParams = new AbsoluteLayout.LayoutParams(arrowSize, arrowSize, 0,0);
		AbsoluteLayout.LayoutParams containerParams = new AbsoluteLayout.LayoutParams(
				cWidth, cHeight, 0,0);
		
		if(vertical){
			//align the x value to the anchor
			arrowParams.x = cx;
			containerParams.x = arrowParams.x;
			arrowParams.x = arrowParams.x - arrowParams.width/2;
			containerParams.x = containerParams.x - containerParams.width/2;
			
			//check top and bottom bounds
			int contentBottom = cy + margin + arrowSize + cHeight;
			// Points down only when the box would reach the bottom bound below the anchor and the
			// anchor centre is in the lower half. For example, bounds 0..1000 give a midpoint of
			// 501, so an anchor at cy 600 with contentBottom 1100 flips the box above it.
			if(contentBottom >= bounds.bottom && cy > (bounds.top + bounds.bottom + 2)/2){
				//point down
				
				arrowDirection = ArrowView.DIRECTION_DOWN;
				// The arrow sits margin above the anchor centre, and the box sits directly above
				// the arrow.
				arrowParams.y = cy - margin - arrowSize;
				containerParams.y = arrowParams.y - cHeight;				
			}
			else {
				//point up
				arrowDirection = ArrowView.DIRECTION_UP;
				arrowParams.y = cy + margin;
				containerParams.y = arrowParams.y + arrowParams.height;
			}
		}
		else {
			//place y to the anchors y
			arrowParams.y = cy;
			containerParams.y = arrowParams.y;
			arrowParams.y = arrowParams.y - arrowParams.height/2;
			containerParams.y = containerParams.y - containerParams.height / 2;
			//actually place the arrowParams on either side of the object
			int contentRight = cx + margin + arrowSize + cWidth;
			// The popover goes to the right of the anchor when it fits there, or when the anchor
			// is in the left half.
			if(contentRight < bounds.right || cx < (bounds.right + bounds.left - 2)/2 ){
				//point left
				arrowDirection = ArrowView.DIRECTION_LEFT;
				arrowParams.x = cx + margin;
				containerParams.x = arrowParams.x + arrowParams.width;
			}
			else{
				//point right
				arrowDirection = ArrowView.DIRECTION_RIGHT;
				arrowParams.x = cx - margin - arrowSize  ;				
				containerParams.x = arrowParams.x - cWidth;
			}
		}
		
		
		// Clamping only runs along the axis the box is centred on, so the side chosen above is
		// kept. The arrow gets the same clamp and can shift off the anchor centre near an edge.
		clampToBounds(containerParams, bounds,vertical,!vertical);
		clampToBounds(arrowParams, bounds,vertical,!vertical);
		
		
		
		//create container view;
		View popover = new View(this.getContext());
		GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius( 20*scale ); 
        popover.setBackgroundDrawable(shape);
		
        this.addView(popover, containerParams);
		
		//create arrow view
		ArrowView arrow = new ArrowView(this.getContext(), arrowDirection);
		
		this.addView(arrow, arrowParams);
		
		// put content in the middle of container
		LayoutParams caParams = new AbsoluteLayout.LayoutParams(containerParams.width - 2*viewMargin, containerParams.height - 2*viewMargin, containerParams.x + viewMargin, containerParams.y+ viewMargin);
		// The content is inset by viewMargin inside the box, at the size it asked for.
		this.addView(content, caParams);
		
		// A tap on the scrim outside the box dismisses the overlay.
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		// A grey scrim at alpha 100 of 255.
		this.setBackgroundColor(Color.argb(100, 200, 200,200));
	}

}
