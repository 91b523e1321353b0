/*
 * A single-line, centred, borderless text field. It reports focus and text changes both to its
 * EditTextWithClose callback and, under DDMActivity.nativeLock, to native code through
 * nativeHandle. Whenever the text, its size or the font bounds change, it picks the largest text
 * size that fits the frame between the minimum and maximum. It finds that size by binary search on
 * a copy of its paint. It also raises the soft keyboard on focus and can ignore touches while
 * unfocused.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fennenia.frameworkV3.DDMActivity;

import java.util.ArrayList;

class MyEditText extends EditText{
	EditTextWithClose callback;
	
	int minFontSize = -1, maxFontSize = -1, textWidth;
	boolean inputDisabled = false;
	String text;
	int maxLength = 0;
	boolean allowEmoji = true;
	long nativeHandle = 0;

	public MyEditText(Context context, long handle, EditTextWithClose callback) {
		super(context);
		this.callback = callback;
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		setSingleLine();
		setPadding(0, 0, 0, 0);
		if(Build.VERSION.SDK_INT >= 16)
			setBackground(null);
		else
			setBackgroundDrawable(null);

		setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				callback.OnFocusChanged(hasFocus);
				synchronized (DDMActivity.nativeLock) {
					EditTextHelper.nativeOnFocusChanged(nativeHandle, hasFocus);
				}
				if (hasFocus) {
					DDMActivity.lastTouchTime = System.currentTimeMillis();
					// Delayed 100 ms and rechecked so the keyboard is forced up only if focus has
					// stayed.
					postDelayed(new Runnable() {
						public void run() {
							if (isFocused()) {
								InputMethodManager imm = (InputMethodManager) DDMActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(MyEditText.this, InputMethodManager.SHOW_FORCED);
							}
						}
					}, 100);
				} else {
					InputMethodManager imm = (InputMethodManager) DDMActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(MyEditText.this.getWindowToken(), 0);
				}
			}
		});
		setTextSize(TypedValue.COMPLEX_UNIT_PX, DDMActivity.baseTextSize);
		nativeHandle = handle;
	}
	
public void DisableInputOnTouch(boolean disable){
	inputDisabled = disable;
}

	private void applyFilters() {
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
		if (!allowEmoji) {
			filters.add(new EmojiFilter());
		}
		if (maxLength > 0) {
			filters.add(new InputFilter.LengthFilter(maxLength));
		}
		setFilters(filters.toArray(new InputFilter[filters.size()]));
	}

/**
 * Only stores the flag; the emoji filter takes effect the next time applyFilters runs, which
 * SetTextLimit triggers.
 */
public void SetAllowEmoji(boolean allow) {
	allowEmoji = allow;
}

/**
 * The size becomes the upper bound for fitting and is applied at once, so it stays in effect when
 * no minimum is set and fitting is skipped.
 */
public void SetFontSize(int size){
	maxFontSize = size;
	setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	autoFitText();
}
	
public void SetMinimumFontSize(int size){
	minFontSize = size;
	autoFitText();
}

public void SetText(String text){
	this.text = text;
	setText(text);
	autoFitText();
}

public void SetTextLimit(int limit){
	maxLength = limit;
	applyFilters();
}

	/**
	 * Returns the largest size in [min, max] whose measured width plus one fits width and whose
	 * line height fits height, or min if none does. The midpoint rounds up so every step shrinks
	 * the range. Example: min 10 and max 20 try 15; if that fits, 15 to 20 tries 18; if 18 fails,
	 * 15 to 17 tries 16, and so on.
	 */
	int findFittingTextSize(int min, int max, TextPaint paint, int width, int height){
	if(min < max){
		int size = (min + max + 1) / 2;
		paint.setTextSize(size);
		boolean fits = true;
		int textWidth = (int) (paint.measureText(text)+1);
		if(textWidth > width)
		{
			fits = false;
		}
		int textHeight = paint.getFontMetricsInt(null);
		if(textHeight > height)
			fits = false;
		if(fits)
			min = findFittingTextSize(size, max, paint, width, height);
		else
			min = findFittingTextSize(min, size-1, paint, width, height);
	}
	return min;
}

void autoFitText(){
	if(minFontSize <= 0 || text == null || text.length() == 0)
		return;
	// Without a maximum the search reaches twice the minimum, for example 12 to 24.
	int max = maxFontSize > 0 ? maxFontSize : minFontSize * 2;
	fitTextToSize(minFontSize, max);
}

void fitTextToSize(int minimumSize, int maximumSize){
	// The field's frame, the EditTextWithClose's layout params set by SetFrame, must exist and hold
	// explicit pixel sizes. MATCH_PARENT or WRAP_CONTENT leaves negative space, and the result falls
	// back to the minimum.
	ViewGroup.LayoutParams layoutParams = callback.getLayoutParams();
	TextPaint paint = getPaint();
	// Probing on a copy leaves the view's own paint untouched until the final setTextSize.
	TextPaint paintCopy = new TextPaint(paint);
	int fontSizeToUse = findFittingTextSize(minimumSize, maximumSize, paintCopy,
		layoutParams.width - getCompoundPaddingLeft() - getCompoundPaddingRight(),
		layoutParams.height - getCompoundPaddingBottom() - getCompoundPaddingTop());
	
	Log.d("adjustFontSize to",""+fontSizeToUse);
	setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeToUse);
}

@Override
public boolean onKeyPreIme(int keyCode, KeyEvent event)
{
	// The key event is dispatched first; a released back key then tells native code focus was
	// lost, without clearing the view's own focus.
	boolean ret = super.dispatchKeyEvent(event);

	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
		synchronized (DDMActivity.nativeLock) {
			EditTextHelper.nativeOnFocusChanged(nativeHandle, false);
		}
	}
	return ret;
}

@Override
protected void onSizeChanged(int width, int height, int oldwidth, int oldheight){
	if(width != oldwidth || height != oldheight)
		autoFitText();
}

@Override
protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter){
	super.onTextChanged(text, start, lengthBefore, lengthAfter);
	this.text = text.toString();
	// callback and nativeHandle are checked because the superclass constructor can report text
	// before this constructor assigns them.
	if(callback!=null)
		callback.OnTextChanged(this.text);
	autoFitText();
	if (nativeHandle != 0) {
		synchronized (DDMActivity.nativeLock) {
			EditTextHelper.nativeOnTextChanged(nativeHandle);
		}
	}
}

@Override
public boolean onTouchEvent(MotionEvent event) {
	// While input is disabled, an unfocused field passes touches on instead of taking focus; once
	// focused it behaves normally.
	if (!inputDisabled || isFocused()) {
		return super.onTouchEvent(event);
	} else {
		return false;
	}
}
}
