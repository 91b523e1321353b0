/*
 * Draws a view tree into a given Canvas. Before drawing, it adds a helper view next to each
 * TextureView in the tree, and removes them all once the draw is done. DrawView fills the shared
 * textureHelpViews list through insertHelperViews and empties it through removeHelperViews, so
 * each draw begins and ends with no helpers in place.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DrawViewHelper {

	/**
	 * Holds the helpers added by the draw in progress; removeHelperViews empties it after each
	 * draw.
	 */
	static ArrayList<TextureHelpView> textureHelpViews = new ArrayList<TextureHelpView>();
	
	public static void DrawView(View view, Canvas canvas){
		//hack to make a view with Textureviews draws to canvas
		insertHelperViews(view);
		// The view must already have layout params; their width and height become the right and
		// bottom edges passed to layout below.
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		// An UNSPECIFIED measure lets each child take the size it wants, and layout needs a
		// measure pass before it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		view.layout(0, 0, layout.width, layout.height);
		// The view's own scroll is applied as its parent would, e.g. for a right-aligned label
		canvas.save();
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		canvas.restore();
		removeHelperViews();
	}
	
	static void removeHelperViews() {
		for(TextureHelpView texv : textureHelpViews){
			ViewGroup parent = (ViewGroup)texv.getParent();
			parent.removeView(texv);
		}
		textureHelpViews.clear();
	}
	
	/**
	 * Returns true only when the view is a TextureView and a helper was put into its parent, so a
	 * parent loop can step over the new child.
	 */
	static boolean insertHelperViews(View view) {
		if(view instanceof TextureView){
			TextureView texv = (TextureView)view;
			TextureHelpView helpView = new TextureHelpView(texv);
			ViewGroup parent = (ViewGroup)texv.getParent();
			// The helper goes right after the TextureView with the same layout params, so it is
			// drawn after it; the TextureView must have a ViewGroup parent.
			parent.addView(helpView, parent.indexOfChild(texv) + 1, texv.getLayoutParams());
			textureHelpViews.add(helpView);
			return true;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				if(insertHelperViews(group.getChildAt(i))) {
					// The child list grew by one, so the loop skips the new helper. For children
					// [A, T, B]: at i=1 the helper lands at index 2, count becomes 4, and i
					// reaches 3, which is B.
					count++;
					i++;
				}
			}
		}
		return false;
	}
}
