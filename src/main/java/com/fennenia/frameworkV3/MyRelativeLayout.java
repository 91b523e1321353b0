package com.fennenia.frameworkV3;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The activity's root layout; the game layer is centred in it.
 */
public class MyRelativeLayout extends RelativeLayout {
	public MyRelativeLayout(Context context) {
		super(context);
	}
}
