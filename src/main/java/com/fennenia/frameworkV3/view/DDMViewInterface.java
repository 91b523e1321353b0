/*
 * A single hook for views to release state when destroyed.
 */
package com.fennenia.frameworkV3.view;

public interface DDMViewInterface
{
	public void OnDestroy();
}
