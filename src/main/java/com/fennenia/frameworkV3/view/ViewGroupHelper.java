/*
 * Static helpers for creating view groups and managing their children. Create returns a
 * DDMViewGroup when usematrix is true and a plain AbsoluteLayout otherwise, each tagged with a
 * ViewTag. The reordering methods change drawing order by removing a child and re-adding it at a
 * computed index. The mask methods cast to DDMViewGroup, so they need a group made with usematrix
 * true.
 */
package com.fennenia.frameworkV3.view;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.fennenia.frameworkV3.DDMActivity;

public class ViewGroupHelper {

	public static ViewGroup Create(boolean usematrix) {
		ViewGroup group;
		if (usematrix) {
			group = new DDMViewGroup(DDMActivity.instance);
		} else {
			group = new AbsoluteLayout(DDMActivity.instance);
		}
		group.setTag(new ViewTag());
		return group;

	}

	public static void RemoveView(ViewGroup parent, View subview) {
		AbsoluteLayout p = (AbsoluteLayout)parent;
		// A waiting indicator's animation is stopped before the indicator leaves the hierarchy.
		if(subview instanceof DDMWaitingIndicator)
		{
			((DDMWaitingIndicator)subview).StopAnimation();
		}
		p.removeView(subview);
	}

	public static void AddView(ViewGroup parent, View subview) {
		// A view without layout params is logged and not added.
		if(subview == null || subview.getLayoutParams() == null)
		{
			Log.e("AddView", "no layout");
		}
		else
		{
			parent.addView(subview);
		}
	}

	public static void MoveSubViewToFront(ViewGroup parent, View subview) {
		subview.bringToFront();
		// Below API 19, bringToFront does not relayout or redraw by itself, so the parent is asked
		// to do both.
		if(Build.VERSION.SDK_INT < 19)
		{
			parent.requestLayout();
			parent.invalidate();
		}
	}

	public static void MoveSubViewToBack(ViewGroup parent, View subview) {
		parent.removeView(subview);
		parent.addView(subview, 0);
	}

	public static void MoveSubViewInFrontOf(ViewGroup parent, View subview, View forwardOfThisView) {
		ViewParent sp = subview.getParent();
		ViewParent fp = forwardOfThisView.getParent();
		ViewParent p = parent;
		// A parent mismatch is only logged; the move still runs.
		if ( sp != fp || p != sp) {
			Log.e("ViewGroupHelper", "MoveSubViewInFrontOf");
		}

		parent.removeView(subview);
		// The index is read after the removal, so i+1 lands directly above the reference. For
		// example, with children [A,S,B], moving S in front of B first gives [A,B]; B is at index
		// 1, so S is inserted at 2.
		int i = parent.indexOfChild(forwardOfThisView);
		parent.addView(subview, i+1);

	}

	public static void MoveSubViewBehind(ViewGroup parent, View subview, View behindThisView) {
		ViewParent sp = subview.getParent();
		ViewParent fp = behindThisView.getParent();
		ViewParent p = parent;

		if ( sp != fp || p != sp) {
			Log.e("ViewGroupHelper", "MoveSubViewBehind");
		}
		parent.removeView(subview);
		int i = parent.indexOfChild(behindThisView);
		// Inserting at the reference's index pushes the reference up one, which puts subview right
		// behind it.
		parent.addView(subview, i);

	}

	public static void SetMask(ViewGroup view, String maskName) {
		((DDMViewGroup)view).SetMask(maskName);
	}

	public static void SetCircleMask(ViewGroup view) {
		((DDMViewGroup)view).SetCircleMask();
	}

	public static void SetRoundedCornersMask(ViewGroup view, int radius){
		((DDMViewGroup)view).SetRoundedCornersMask(radius);
	}
	
	public static void SetClipping(ViewGroup view, boolean flag) {
		view.setClipChildren(flag);
	}
}
