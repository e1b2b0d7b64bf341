/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that can't be
 * had here: turns points into pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * Pixel position of the point on the map view, written into out (a new Point when out is null).
	 */
	Point toPixels(GeoPoint in, Point out);
}
