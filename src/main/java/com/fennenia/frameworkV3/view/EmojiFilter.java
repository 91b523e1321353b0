/*
 * An input filter that replaces the inserted text with an empty string when EmojiHelper.IsEmoji
 * flags the whole source string; returning null keeps the input as typed.
 */
package com.fennenia.frameworkV3.view;

import android.text.InputFilter;
import android.text.Spanned;

import com.fennenia.frameworkV3.utils.EmojiHelper;

class EmojiFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (source.length() > 0) {
			String src = source.toString();
			if(EmojiHelper.IsEmoji(src)){
				return "";
			}
		}
		return null;
	}
}
