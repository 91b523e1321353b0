package com.fennenia.frameworkV3;

import android.os.AsyncTask;

import com.fennenia.frameworkV3.utils.VideoEditor;

import java.io.File;

/**
 * Keeps the first duration seconds of a video, in place, then calls back into the engine with the
 * ok or the error id on the UI thread.
 */
class TrimVideoTask extends AsyncTask<Integer, Integer, Boolean> {
	String input;
	float duration;
	int callbackOnOk;
	int callbackOnError;

	TrimVideoTask(String input, float duration, int callbackOnOk, int callbackOnError) {
		this.input = input;
		this.duration = duration;
		this.callbackOnOk = callbackOnOk;
		this.callbackOnError = callbackOnError;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		File source = new File(VideoEditor.GetAbsolutePath(input));
		File trimmed = new File(source.getPath() + ".trim.mp4");
		return VideoEditor.Trim(source.getPath(), trimmed.getPath(), duration)
				&& trimmed.renameTo(source);
	}

	@Override
	protected void onPostExecute(Boolean trimmed) {
		DDMActivity.instance.DoCallback(trimmed ? callbackOnOk : callbackOnError);
	}
}
