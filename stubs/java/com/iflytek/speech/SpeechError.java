/*
 * Plain stand-in for the iFlytek speech recognizer (a device and service that can't be had here):
 * the error a session ends with. Typed input never fails, so the plain dialog ends with null.
 */
package com.iflytek.speech;

public class SpeechError {
}
