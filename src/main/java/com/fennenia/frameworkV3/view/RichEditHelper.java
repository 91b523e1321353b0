/*
 * Static entry points that take a RichEdit, or create one from a long callback value, and forward
 * to RichEdit, FontHelper and EditTextHelper. They also show one floating PopupWindow above or
 * below an edit field, tracked in static fields. When that window closes, the popup view's
 * original size is restored and native code is told through nativeOnPopoverDismissed, unless
 * DismissPopover closed it.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fennenia.frameworkV3.DDMActivity;

public class RichEditHelper {
 
	static native void nativeOnPopoverDismissed();
	
	/**
	 * The callback value is handed to RichEdit unchanged.
	 */
	public static RichEdit Create(long callback) {

		return new RichEdit(DDMActivity.instance, callback);

	}

	public static void SetText(RichEdit text, String string) {
		text.SetNormalText(string);		
	}

	public static void SetFormatedText(RichEdit textedit, String string) {
		textedit.SetFormatedString(string);		
	}

	
	public static String GetFormatedText(RichEdit textedit)
	{
		return textedit.GetFormatedString();
	}

	public static void SetMultiFormatEnabled(RichEdit textedit, boolean enabled)
	{
		textedit.setMultiFormatEnabled(enabled);
	}

	public static String GetText(RichEdit text) {
		// Returns the plain text content, unlike GetFormatedText, which asks RichEdit for its
		// formatted string.
		return text.getText().toString();
	}
	public static void SetEditable(RichEdit text, boolean flag){
		// Editability is switched through setEnabled, which changes the view's whole enabled
		// state.
		text.setEnabled(flag);
	}

	public static boolean HasText(RichEdit text) {
		return text.HasText();
	}

	public static void SelectAll(RichEdit text) {
		text.selectAll();
	}

	public static void SetToolbar(RichEdit text, ViewGroup toolbar) {
		text.SetToolBar(toolbar);		
	}

	/**
	 * State of the one popup in use. Each PopoverView call overwrites all four fields, and the
	 * dismiss listener clears them, so only one popup is tracked at a time.
	 */
	public static ViewGroup savedParent;
	public static ViewGroup.LayoutParams savedLayoutParams;
	public static PopupWindow popup;
	public static boolean dismissedProgrammatically;

	public static void PopoverView(View editText, ViewGroup popupView){
		
		Rect hitRect = new Rect();
		editText.getGlobalVisibleRect(hitRect);
		ViewGroup.LayoutParams lp = popupView.getLayoutParams();

		// A copy of the popup view's size, taken before the window shows it and restored onto the
		// view in onDismiss.
		savedLayoutParams = new ViewGroup.LayoutParams(lp.width, lp.height);

		// Centres the popup horizontally on the edit field and sets it just above. For example,
		// field left 100, field width 200 and popup width 80 give x 160.
		int x = hitRect.left + hitRect.width()/2 - lp.width/2;
		int y = hitRect.top - lp.height;
		// When there is no room above the top of the screen, the popup goes directly under the
		// field instead.
		if(y < 0)
		{
			y = hitRect.bottom;
		}
		
		// Reset here so that a close the user causes still reaches native code.
		dismissedProgrammatically = false;
		
		savedParent = popupView;
		popup = new PopupWindow(popupView, lp.width, lp.height);
		// Together with the background drawable set below, outside touches are delivered so that a
		// tap outside closes the window.
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		// empty drawable as background
		popup.setBackgroundDrawable(new BitmapDrawable());
		
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The null checks make the size restore and the native notification happen once
				// per shown popup.
				if(savedParent != null && savedLayoutParams != null)
				{
					savedParent.setLayoutParams(savedLayoutParams);
					savedLayoutParams = null;
					savedParent = null;
					// Only closes not started by DismissPopover, such as a tap outside, notify
					// native code.
					if (!dismissedProgrammatically)
					{
						synchronized(DDMActivity.nativeLock) {
							RichEditHelper.nativeOnPopoverDismissed();
						}
					}
				}
				popup = null;
			}
		});
		// x and y are offsets from the top-left of the window that hosts rootLayout.
		popup.showAtLocation(DDMActivity.rootLayout, Gravity.TOP | Gravity.LEFT, x, y);
		
	}
	
	/**
	 * The flag is set before dismiss() so the listener sees it when it runs; nothing happens when
	 * no popup is tracked.
	 */
	public static void DismissPopover(ViewGroup popupView){
		if(popup != null)
		{
			dismissedProgrammatically = true;
			popup.dismiss();
		}
	}


	public static boolean SetDefaultStyle(RichEdit edit, int[] style)
	{
		return edit.applyStyles(style);
	}
	
	public static void UpdateStyle(RichEdit edit, int selectedStyleType, int selectedStyleIndex)
	{
		edit.UpdateStyle(selectedStyleType, selectedStyleIndex);
	}
	
	public static String[] GetSupportedFonts()
	{
		return FontHelper.GetSupportedFonts();
	}
	
	public static void SetFont(RichEdit textView, String fontName, int size){
		FontHelper.SetTextViewFont(textView, fontName);
		// The size is multiplied by DDMActivity.textScale and applied in raw pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * DDMActivity.textScale);
	}

	public static void SetTextColor(RichEdit textView, int color){
		textView.setTextColor(color);
	}

	public static int CalculateRowCount(RichEdit textView) {
		return textView.CalculateRowCount();
	}

	public static int GetFontSize(RichEdit textview){
		return textview.GetFontSize();
	}
	
	public static boolean AdjustFontSizeToFitViewSize(RichEdit richedit, int minFont, int maxFont, int step, int maxRows, boolean multipleLines)
	{
		return richedit.AdjustFontSizeToFitViewSize(minFont, maxFont, step, maxRows, multipleLines);
	}


	public static int[] GetTextSize(RichEdit textview){
		return textview.GetTextSize();
	}
	
	public static void SetTextLimit(RichEdit textview, int max) {
		// Replaces any existing input filters with a single limit of max characters.
		textview.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
		
	}
	
	public static void SetNumericOnly(RichEdit text, boolean numericOnly) {
		EditTextHelper.SetNumericOnly(text, numericOnly);	
	}
	
	public static void SetAutocapitalizationType(RichEdit text, int autocapitalizationType) {
		EditTextHelper.SetAutocapitalizationType(text, autocapitalizationType);
	 }
	
	public static void DisableInputOnTouch(RichEdit richedit, boolean flag)
	{
		richedit.DisableInputOnTouch(flag);
	}

}
