package com.fennenia.frameworkV3;

public final class R$style {
	public static final int AppBaseTheme=0x7f080003;
	/**
	 * Style resource ids for the application's base and main themes.
	 */
	public static final int AppTheme=0x7f080078;
}
