package com.fennenia.frameworkV3.utils;

/**
 * Tells whether a text holds an emoji: pictographs, symbols and dingbats, regional indicators and
 * the emoji presentation selector.
 */
public class EmojiHelper {
	public static boolean IsEmoji(String text) {
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			if ((codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
					|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
					|| codePoint == 0xFE0F) {
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}
}
