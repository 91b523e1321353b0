/*
 * Operations DDMScrollView needs from its inner scroller of either orientation: managing the
 * subviews in a shared content container, sizing it, and scrolling to a rectangle.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

interface DDMScrollViewInterface
{
    void addSub(View v, ViewGroup.LayoutParams lp);
    void removeSub(View v);
    boolean hasSub();
	ScrollViewContainer getContent();
    void setContentSize(int width, int height);
    Point GetCachedPoint();
    void scrollToRect(int x, int y, int width, int height, boolean animate);
}
