/*
 * Static helpers that create DDMTextView instances on DDMActivity.instance and set text, font,
 * colour, alignment and line mode. SizeToFit and SetMultipleLines cast to DDMTextView, so they
 * need a view made by Create.
 */
package com.fennenia.frameworkV3.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenia.frameworkV3.DDMActivity;

public class TextViewHelper {
	
	public static TextView Create(){
		return new DDMTextView(DDMActivity.instance);
	}
	
	public static void SetText(TextView textView, String string){
		textView.setText(string);
	}
	
	public static String GetText(TextView textView) {
		return textView.getText().toString();
	}
	
	public static void SetFont(TextView textView, String fontName, int size){
		FontHelper.SetTextViewFont(textView, fontName);
		// The size is multiplied by DDMActivity.textScale and set in raw pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size* DDMActivity.textScale);
	}
	
	/**
	 * Maps alignment codes: 0 gives left and 2 gives right, both centred vertically; 1 and every
	 * other value give full centring.
	 */
	static int toGravity(int pAlignment){
		switch(pAlignment){
		case 0:
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		case 2:
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		default:
			return Gravity.CENTER;
		}
	}
	
	public static void SetTextAlignment(TextView textView, int pAlignment){
		textView.setGravity(toGravity(pAlignment));
		
	}
	
	public static void SetTextColor(TextView textView, int color){
		textView.setTextColor(color);
	}
	
	public static int[] SizeToFit(TextView textView) {
		return ((DDMTextView)textView).sizeToFit();
	}

	public static void SetMultipleLines(TextView textView, boolean flag) {
		((DDMTextView)textView).SetMultipleLines(flag);
		
	}
}
