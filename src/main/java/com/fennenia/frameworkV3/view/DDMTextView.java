/*
 * A text label sized in native units. It starts single-line, with no padding, the Done IME action
 * and the activity's base text size. sizeToFit measures the label and converts the result back
 * through DDMActivity.scaleFactor.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fennenia.frameworkV3.DDMActivity;

class DDMTextView extends TextView{  
	boolean singleLine = true;
    public DDMTextView(Context context) {  
        super(context);  
    	setPadding(0, 0, 0, 0);
       	setSingleLine(true);
       	setImeOptions(EditorInfo.IME_ACTION_DONE);
       	setTextSize(TypedValue.COMPLEX_UNIT_PX, DDMActivity.baseTextSize);
       	
       	setTag(new ViewTag());
    }
    
    public void SetMultipleLines(boolean multipleLines)
    {
    	// Kept in step with the widget so that sizeToFit chooses the matching way to measure.
    	singleLine = !multipleLines;
        setSingleLine(!multipleLines);
    }
    
    /**
     * sizeToFit
     * 
     * sizes to fit multi line 
     * 
     */
    public int[] sizeToFit()
    {
        ViewGroup.LayoutParams lp = getLayoutParams();
               
        if (singleLine)
        {
        	// Single line: the width is unconstrained (the size passed with UNSPECIFIED is
        	// ignored) and the height is fixed to the layout height.
        	measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
    	}
        else
        {
        	measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        	
        	int measuredHeight = getMeasuredHeight();
        	// If the wrapped text is shorter than about one line, it is measured again as a single
        	// line so the width shrinks to fit the text.
        	double minHeight = getTextSize() * 1.6;
        	
        	if (measuredHeight < minHeight)
        	{
        		measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        	}
        }
       
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        // The +1 rounds up after truncation, e.g. 201 px at scaleFactor 2.0 gives 100 + 1 = 101.
        return new int[]{ (int)(width / DDMActivity.scaleFactor)+1, (int)(height / DDMActivity.scaleFactor)+1 };
    }
}
