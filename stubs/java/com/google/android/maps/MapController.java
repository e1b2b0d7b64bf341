/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that can't be
 * had here: moves and zooms a MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the point at once (the plain map has no animation).
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * Sets the zoom level: each level doubles the scale.
	 */
	public void setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
	}
}
