/*
 * Plain stand-in for the iFlytek speech recognizer (a device and service that can't be had here):
 * receives what a RecognizerDialog heard.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/**
	 * The session is over, after the results or without any; error is null when nothing failed.
	 */
	void onEnd(SpeechError error);
}
