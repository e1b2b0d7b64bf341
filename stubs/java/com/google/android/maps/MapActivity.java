/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that can't be
 * had here: a map screen is a plain Activity.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * Whether the screen shows a route; every map screen must answer.
	 */
	protected abstract boolean isRouteDisplayed();
}
