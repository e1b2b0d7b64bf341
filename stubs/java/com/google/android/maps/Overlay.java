/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that can't be
 * had here: something a MapView draws over its background.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Draws this overlay on the map; the base overlay draws nothing of its own.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
