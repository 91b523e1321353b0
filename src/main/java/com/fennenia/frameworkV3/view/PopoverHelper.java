/*
 * Shows one view at a time in a focusable PopupWindow above an anchor, tracked in static fields
 * that the dismiss listener clears. On dismiss the view's size is restored and DDMActivity is
 * asked to hide the system UI. The popover's layout params must hold explicit pixel sizes.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fennenia.frameworkV3.DDMActivity;

public class PopoverHelper {
	static ViewGroup popoverAnchor=null;
	static PopupWindow popupWindow=null;
	
	public static void DismissPopover(ViewGroup control) {
		if(popupWindow != null)
			popupWindow.dismiss();
		DDMActivity.instance.PostHideSystemUI();
	}

	public static void PopoverView(View anchor, final ViewGroup popover) {
		Rect anchorRect = new Rect();
		anchor.getGlobalVisibleRect(anchorRect);

		ViewGroup.LayoutParams lp = popover.getLayoutParams();
		// Hosting the view in a PopupWindow replaces its layout params, so its size is put back on
		// dismiss for the next show.
		final ViewGroup.LayoutParams savedLayoutParams = new ViewGroup.LayoutParams(lp.width, lp.height);
		// Centred above the anchor, clamped to gameRect horizontally, and moved below the anchor
		// if it would cross gameRect's top. Example: an anchor at x 100, 80 wide, with a popover
		// 200 wide gives left 40, raised to 50 if gameRect starts at 50.
		int anchorCenter = anchorRect.left + anchorRect.width() / 2;
		int left = anchorCenter - lp.width / 2;
		int top = anchorRect.top - lp.height;
		Rect r = DDMActivity.gameRect;
		if(left < r.left)
			left = r.left;
		if(left + lp.width > r.right)
			left = r.right - lp.width;
		if(top < r.top)
			top = anchorRect.bottom;
		popoverAnchor = popover;

		popupWindow = new PopupWindow(popover, lp.width, lp.height);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				DDMActivity.instance.PostHideSystemUI();
				popover.setLayoutParams(savedLayoutParams);
				popupWindow = null;
				popoverAnchor = null;
			}
		});
		popupWindow.showAtLocation(DDMActivity.rootLayout, Gravity.LEFT | Gravity.TOP, left, top);
	}
}
