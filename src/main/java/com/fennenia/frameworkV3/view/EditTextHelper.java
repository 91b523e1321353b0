/*
 * Static entry points for a native text field. Every call but CreateEditText takes an Object that
 * must be an EditTextWithClose, and most act on its inner editText. Integer codes are mapped to
 * Android gravity, input types and IME actions. SetInputType, SetNumericOnly and
 * SetSecureTextEntry replace the whole input type, so calling one after SetAutoCorrection or
 * SetAutocapitalizationType drops the flags those set. The native methods take the handle that was
 * given at creation.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fennenia.frameworkV3.DDMActivity;

public class EditTextHelper {
	
	/**
	 * pnh is passed unchanged to the inner field; DDMActivity.instance must exist, because it is
	 * the context.
	 */
	public static View CreateEditText(long pnh) {
		return new EditTextWithClose(DDMActivity.instance, pnh);
	}
	
	public static void DisableInputOnTouch(Object v, boolean disable){
		((EditTextWithClose)v).editText.DisableInputOnTouch(disable);
	}
	
	public static String GetPlaceHolder(Object v){
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		// A field whose hint was never set has an empty placeholder.
		CharSequence hint = edit.getHint();
		return hint == null ? "" : hint.toString();
	}

	public static String GetText(Object v) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		return edit.getText().toString();
	}
	
	/**
	 * 0 gives LEFT and 2 gives RIGHT; 1 and any other code give CENTER_HORIZONTAL.
	 */
	public static int MapTextHorizontalAlignment(int alignment) {
		int gravity = Gravity.CENTER_HORIZONTAL;
		switch(alignment){
		case 0:
			gravity = Gravity.LEFT;
			break;
		case 2:
			gravity = Gravity.RIGHT;
			break;
		}
		return gravity;
	}

	/**
	 * 1 gives TOP, 2 BOTTOM and 3 FILL_VERTICAL; 0 and any other code give CENTER_VERTICAL.
	 */
	public static int MapTextVerticalAlignment(int alignment) {
		int gravity = Gravity.CENTER_VERTICAL;
		switch(alignment){
		case 1:
			gravity = Gravity.TOP;
			break;
		case 2:
			gravity = Gravity.BOTTOM;
			break;
		case 3:
			gravity = Gravity.FILL_VERTICAL;
			break;
		}
		return gravity;
	}


	/**
	 * The two gravities are ORed, so horizontal 2 with vertical 1 gives RIGHT|TOP.
	 */
	public static void  SetAlignment (Object v, int horizontal, int vertical) {
		((EditTextWithClose)v).editText.setGravity(MapTextVerticalAlignment(vertical) | MapTextHorizontalAlignment(horizontal));
	}
	
	public static void SetAllowEmoji(Object v, boolean allow){
		EditTextWithClose view = (EditTextWithClose) v;
		view.editText.SetAllowEmoji(allow);
	}

	/**
	 * Enables or disables use of auto-correction features.
	 * 
	 * @param enable bool true to enable auto-correction, false to disable auto-correction
	 */
	public static void SetAutoCorrection(Object v, boolean enable) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		// Starts from the current type so that only the no-suggestions flag changes and all other
		// bits stay.
		int type = edit.getInputType();
		if (!enable) {
			type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		} else {
			type &= ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		edit.setInputType(type);
	}
	
	/**
	 * Fields whose class is neither text nor TYPE_NULL, such as number or phone, are left as they
	 * are; a TYPE_NULL field becomes a text field.
	 */
	public static void SetAutocapitalizationType(EditText edit, int type) {
		int inputType = edit.getInputType();
		if (((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT)
				&& ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_NULL)) {
			return;
		}
		// All three capitalization flags are cleared first, so at most one is set afterwards.
		inputType = (inputType | InputType.TYPE_CLASS_TEXT) &
		// remove all ways of auto capitalization
				(~InputType.TYPE_TEXT_FLAG_CAP_WORDS
						& ~InputType.TYPE_TEXT_FLAG_CAP_SENTENCES & ~InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// Code 0 and any code outside 1 to 3 leave no capitalization flag.
		switch (type) {
		case 1:
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case 2:
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case 3:
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		}
		edit.setInputType(inputType);
	}
	
	/**
	 * Autocapitalization type for the text object.
	 * When you edit text in a text object, this property determines whether automatic capitalization is applied to what the user types.
	 * @param type
	 *            0:no automatic capitalization
	 *            1:automatically capitalize the first letter of words
	 *            2:automatically capitalize the first letter of sentences
	 *            3:automatically capitalize all characters
	 */
	public static void SetAutocapitalizationType(Object v, int type) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		SetAutocapitalizationType(edit, type);
	}
	
	public static void SetBackgroundColor(Object v, int color) {
		EditTextWithClose view = (EditTextWithClose) v;
		// The color goes on the wrapper, and dispatchDraw paints any border on top of it.
		view.setBackgroundColor(color);
	}

	public static void SetBorderStyle(Object v, int type) {
		EditTextWithClose view = (EditTextWithClose) v;
		view.borderStyle = type;
		// A redraw is needed so that dispatchDraw paints the new border style.
		view.invalidate();
	}

	public static void SetClearButtonMode(Object v, int clearMode) {
		EditTextWithClose view = (EditTextWithClose) v;
		view.SetClearButtonMode(clearMode);
	}
	
	public static void SetDoneCallback(Object v, final int callbackId) {
		EditTextWithClose view = (EditTextWithClose) v;
		// Options are filled in only if none are set yet, so a key chosen earlier with
		// SetReturnKeyType is kept.
		if(view.editText.getImeOptions() == 0){
			view.editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		}
		view.editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)DDMActivity.instance.getSystemService(
						  Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if(v.isFocused() && v.getVisibility() == View.VISIBLE)
							DDMActivity.instance.DoCallback(callbackId);
				return false;
			}
		});
	}

	public static void SetEditable(Object v, boolean enable) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		edit.setEnabled(enable);
	}

	// only the size is applied, the font name is ignored
	public static void SetFont(Object v, String fontName, int size) {
		EditTextWithClose view = (EditTextWithClose) v;
		// The size is scaled and truncated: 14 with textScale 1.5 gives 21.
		view.editText.SetFontSize((int) (size * DDMActivity.textScale));
	}

	public static void SetHint(Object v, String hint) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		edit.setHint(hint);
		// The hint color is fixed and does not follow SetTextColor.
		edit.setHintTextColor(Color.rgb(228, 228, 228));
	}

	public static void SetInputType(Object v, int inputType) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		// Codes other than 1 to 4 keep the current type. Codes 1 to 4 replace every class and flag
		// bit.
		int type = edit.getInputType();
		switch(inputType){
		case 1:
			type = InputType.TYPE_CLASS_NUMBER;
			break;
		case 2:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case 3:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 4:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			break;
		}
		edit.setInputType(type);
	}

	/**
	 * Sets the minimum font size.
	 * @param size
	 */
	public static void SetMinimumFontSize(Object v, int size) {
		EditTextWithClose view = (EditTextWithClose) v;
		view.editText.SetMinimumFontSize((int) (size * DDMActivity.textScale));
	}

	/**
	 * Number input only when numericOnly is true, plain text input otherwise.
	 * @param numericOnly
	 */
	public static void SetNumericOnly(Object v, boolean numericOnly) {
		EditTextWithClose view = (EditTextWithClose) v;
		SetNumericOnly(view.editText, numericOnly);
	}

	/**
	 * Both branches overwrite the whole input type.
	 */
	public static void SetNumericOnly(EditText edit, boolean numericOnly) {
		if(numericOnly)
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	
	// maps the return key type to an IME action
	static int mapReturnKeyType(int type) {
		// Code 0 and unknown codes give IME_ACTION_NONE.
		int flag = EditorInfo.IME_ACTION_NONE;
		switch (type) {
		case 0:
			break;
		case 1:
			flag = EditorInfo.IME_ACTION_GO;
			break;
		case 2:
			flag = EditorInfo.IME_ACTION_SEARCH;
			break;
		case 3:
			flag = EditorInfo.IME_ACTION_DONE;
			break;
		case 4:
			flag = EditorInfo.IME_ACTION_NEXT;
			break;
		}
		return flag;
	}

	/**
	 * 设置输入键盘右下角键
	 */
	public static void SetReturnKeyType(Object v, int type) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		// Replaces all IME options; NO_FULLSCREEN is always included, so code 2 gives
		// SEARCH|NO_FULLSCREEN.
		int flag = EditorInfo.IME_FLAG_NO_FULLSCREEN | mapReturnKeyType(type);
		edit.setImeOptions(flag);
	}

	public static void SetSecureTextEntry(Object v, boolean secureTextEntry) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		// Both branches replace the whole input type, dropping suggestion and capitalization
		// flags.
		if(secureTextEntry)
			edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		else
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	public static void SetText(Object v, String text) {
		EditTextWithClose view = (EditTextWithClose) v;
		view.editText.SetText(text);
	}
	

	public static void SetTextColor(Object v, int color) {
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		edit.setTextColor(color);
	}

	/**
	 * Sets the text limit.
	 * @param size
	 */
	public static void SetTextLimit(Object v, int size) {
		EditTextWithClose view = (EditTextWithClose) v;
		view.editText.SetTextLimit(size);
	}
	
	public static void ShowKeyboard(Object v){
		EditTextWithClose view = (EditTextWithClose) v;
		EditText edit = view.editText;
		// Focus comes first so that the forced keyboard attaches to this field.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager)DDMActivity.instance.getSystemService(
		  Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Callbacks into native code, keyed by the field's native handle; the clear button calls
	 * nativeBeforeTextCleared before it empties the text.
	 */
	native static void nativeOnTextChanged(long nativeTextEdit);
	native static void nativeOnFocusChanged(long nativeTextEdit, boolean focused);
	native static void nativeBeforeTextCleared(long nativeTextEdit);
}
