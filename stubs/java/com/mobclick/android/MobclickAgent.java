/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android), which can't be had here: the app
 * reports its screens and errors to it, and this plain stand-in records nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
