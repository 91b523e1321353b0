/*
 * Stacks a web view and a transparent clickable view in an absolute layout and hands URLs to the
 * web view. Once the inner view reports its page prepared, the clickable view shrinks to a strip
 * barHeight pixels tall along the bottom, so touches there never reach the page. The pixel sizes
 * are computed once, when the class loads, from the display metrics of DDMActivity.instance.
 */
package com.fennenia.frameworkV3.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.fennenia.frameworkV3.DDMActivity;

public class MapWebView extends AbsoluteLayout {

  MapWebViewInternel webView;
	View clickShield;

	static int buttonHeight = 55, barTextSize = 16, barHeight = 0;

	static {
		// Runs on first use of the class, so DDMActivity.instance must already be set. With xdpi
		// 288 and scaledDensity 2, 55 pt becomes 220 px and barHeight becomes 220 + 32 = 252 px.
		Activity context = DDMActivity.instance;
		Resources resources = context.getResources();
		buttonHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, buttonHeight, resources.getDisplayMetrics());
		barHeight = buttonHeight + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, barTextSize, resources.getDisplayMetrics());
	}

  public MapWebView(Context context) {
    super(context);
    webView = new MapWebViewInternel(context, this);
    
    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
    addView(webView, layoutParams);

		// Added after webView so it sits above it. It is fully transparent, and being clickable it
		// consumes touches inside its bounds.
		clickShield = new View(context);
		layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
		clickShield.setLayoutParams(layoutParams);
		clickShield.setBackgroundColor(Color.TRANSPARENT);
		clickShield.setClickable(true);
		addView(clickShield);

		setTag(new ViewTag());
  }

	public static MapWebView Create()
	{
		return new MapWebView(DDMActivity.instance);
	}

public void OnFinishLoad()
{
	post(new Runnable() {
		public void run() {
			LayoutParams layoutParams = (LayoutParams)getLayoutParams();
			layoutParams = (LayoutParams)clickShield.getLayoutParams();
			// The strip's top is measured from this view's own layout height, which must be an
			// explicit pixel value.
			layoutParams.y = getLayoutParams().height - barHeight;
			layoutParams.height = barHeight;
			clickShield.setLayoutParams(layoutParams);
		}
	});
}

  public void SetUrl(String url) {
    webView.loadUrl(url);
  }
}
