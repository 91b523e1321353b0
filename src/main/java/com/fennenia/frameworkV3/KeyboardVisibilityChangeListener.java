/*
 * Callback receiving whether the keyboard became visible and its height.
 */
package com.fennenia.frameworkV3;

public interface KeyboardVisibilityChangeListener {
	void OnKeyboardVisiblityChnaged(boolean visible, int keyboardHeight);
}
