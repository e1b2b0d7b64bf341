/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that can't be
 * had here: a plain view that draws a plain background and its overlays over it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The plain map has no zoom controls to show.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Linear projection around the centre of the view: the whole world (360 degrees) is 256 * 2^zoom
	 * pixels wide, north is up.
	 */
	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				double pxPerE6 = 256.0 * (1 << zoom) / 360e6;
				if (out == null) {
					out = new Point();
				}
				out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * pxPerE6);
				out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * pxPerE6);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
