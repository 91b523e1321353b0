/*
 * Callbacks reporting how a crop ended: by either of two completion paths, or by a cancel.
 */
package com.fennenia.frameworkV3;

interface CropListener
{
	void OnCropedNormally();
	void OnCropedProgramly();
	void OnCanceled();
}
