/*
 * A spinner image that turns endlessly about its centre. StartAnimation builds a linear full turn
 * of 1.2 s that repeats without end, StopAnimation clears and discards it, and CreateInstance
 * builds one on DDMActivity.instance.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.R;

public class DDMWaitingIndicator extends ImageView
{
	RotateAnimation rotate;
	
	public DDMWaitingIndicator(Context context)
	{
		super(context);
		
		setImageResource(R.drawable.waiting_indicator);
		
    	setTag(new ViewTag());
	}
	
	public static DDMWaitingIndicator CreateInstance ()
	{
		return new DDMWaitingIndicator(DDMActivity.instance); 
	}
	
	public void StartAnimation ()
	{
		// Each start builds a new animation, which replaces any that is running.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		rotate.setDuration(1200);  
		rotate.setInterpolator(new LinearInterpolator());  
		rotate.setRepeatMode( Animation.RESTART);  
	    rotate.setRepeatCount(Animation.INFINITE);
	     
	    this.startAnimation(rotate);  		
	}
	
	public void StopAnimation ()
	{
		// Stopping without a start, or stopping twice, does nothing because rotate is null.
		if (rotate != null)
		{
			clearAnimation();
			rotate.cancel();
			rotate.reset();
			rotate = null;
		}
	}
}
