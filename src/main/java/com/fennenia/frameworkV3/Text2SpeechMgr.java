package com.fennenia.frameworkV3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

/**
 * Checks for text-to-speech data when the activity starts. DDMActivity hands the result of
 * request 200 to OnTTSCheckActivityResult, which readies the engine or asks to install the data.
 */
public class Text2SpeechMgr {
	static final int REQUEST_TTS_CHECK = 200;
	public static Text2SpeechMgr instance;
	TextToSpeech textToSpeech;

	public Text2SpeechMgr() {
		instance = this;
		startActivity(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), true);
	}

	public void OnTTSCheckActivityResult(int resultCode, Intent data) {
		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			textToSpeech = new TextToSpeech(DDMActivity.instance, null);
		} else {
			startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), false);
		}
	}

	void startActivity(Intent intent, boolean forResult) {
		try {
			if (forResult) {
				DDMActivity.instance.startActivityForResult(intent, REQUEST_TTS_CHECK);
			} else {
				DDMActivity.instance.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Log.w("Text2SpeechMgr", "No text-to-speech engine: " + intent.getAction());
		}
	}
}
