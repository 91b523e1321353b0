package com.fennenia.frameworkV3;

public final class R$layout {
	/**
	 * Layout resource id used when inflating the list view template.
	 */
	public static final int listview_template=0x7f03001a;
}
