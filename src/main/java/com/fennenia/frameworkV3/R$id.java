package com.fennenia.frameworkV3;

public final class R$id {
	/**
	 * View id constant used to look up the text view in layouts.
	 */
	public static final int text1=0x7f0c006c;
}
