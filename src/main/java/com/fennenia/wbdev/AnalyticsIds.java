/*
 * Holds a single compile-time int constant that callers copy by value.
 */
package com.fennenia.wbdev;

public final class AnalyticsIds {
	
	public static final int gtm_analytics = 2131034112;
}
