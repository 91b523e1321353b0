/*
 * Callbacks for a browse result: a chosen image Uri, a cancel, or a failure.
 */
package com.fennenia.frameworkV3;

import android.net.Uri;

public interface BrowseListener
{
	void OnFinishedBrowse(Uri selectedImage);
	void OnCanceled();
	void OnFailed();
}
