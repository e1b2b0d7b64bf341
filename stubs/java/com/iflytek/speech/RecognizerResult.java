/*
 * Plain stand-in for the iFlytek speech recognizer (a device and service that can't be had here):
 * one piece of recognized text.
 */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
