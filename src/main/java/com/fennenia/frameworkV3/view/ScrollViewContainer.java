/*
 * An AbsoluteLayout whose measured size follows its own layout-param width and height, limited by
 * the parent's measure spec, rather than the size of its children.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

class ScrollViewContainer extends AbsoluteLayout {

	public ScrollViewContainer(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams myParams = this.getLayoutParams();
		this.setMeasuredDimension(resolveSizeAndState(myParams.width, widthMeasureSpec, 0), resolveSizeAndState(myParams.height, heightMeasureSpec, 0));

	}

}
