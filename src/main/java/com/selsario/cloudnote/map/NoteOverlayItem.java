package com.selsario.cloudnote.map;

import com.google.android.maps.GeoPoint;

/**
 * A marked point of the map; NoteOverlay draws the pointer at point. The pointer shows no text, so
 * title and snippet are not kept.
 */
public class NoteOverlayItem {
	public final GeoPoint point;

	public NoteOverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}
}
