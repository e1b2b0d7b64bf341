/*
 * Draws the map_pointer bitmap at one NoteOverlayItem's geographic point on every map redraw. The
 * map projection turns the point into screen pixels.
 */
package com.selsario.cloudnote.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.selsario.cloudnote.R;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class NoteOverlay extends Overlay {
	private NoteOverlayItem item;

	public NoteOverlay(NoteOverlayItem item)
	{
		this.item = item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);
		// draw pointer bitmap
		Projection projection = mapView.getProjection();
		Point point = projection.toPixels(item.point, null);
		// The bitmap is decoded afresh on every draw call, including the shadow pass.
		Bitmap bmp = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.map_pointer);
		// The offset puts the bitmap's bottom-centre on the point; for example, a 40x60 image at
		// pixel (200,300) is drawn from (180,240).
		canvas.drawBitmap(bmp, point.x - bmp.getWidth() / 2, point.y - bmp.getHeight(), null);
	}
}
