/*
 * Builds brushes from bitmap assets under handwriting/ on first request and caches each one, so
 * later calls return the same Brush. Pen brushes have a low size above the high size and so thin
 * out on fast strokes, while eraser brushes widen.
 */
package com.selsario.cloudnote.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BrushFactory {
	private Context _context;

	private Brush _penSmallBrush = null;
	private Brush _penMediumBrush = null;
	private Brush _penBigBrush = null;

	private Brush _eraserSmallBrush = null;
	private Brush _eraserBigBrush = null;

	public BrushFactory(Context context) {
		super();
		this._context = context;
	}

	/**
	 * Returns null when the asset cannot be opened; because the callers test for null, a failed
	 * brush is tried again on the next call.
	 */
	private Brush createBrush(String name, float lowSize, float highSize) {
		Brush brush = null;
		try {
			InputStream is = _context.getAssets().open(String.format("handwriting/%s", name));
			try {
				Bitmap textureBitmap = BitmapFactory.decodeStream(is);
				brush = new Brush(textureBitmap, lowSize, highSize);
			} finally {
				// Closes the stream even when decoding or Brush construction throws.
				is.close();
			}
		} catch (IOException e) {
		}
		return brush;
	}

	public Brush penSmallBrush() {
		if (_penSmallBrush == null) {
			_penSmallBrush = createBrush("handwriting_brush_pen.png", 24, 12);
		}
		return _penSmallBrush;
	}

	public Brush penMediumBrush() {
		if (_penMediumBrush == null) {
			_penMediumBrush = createBrush("handwriting_brush_pen.png", 32, 16);
		}
		return _penMediumBrush;
	}

	public Brush penBigBrush() {
		if (_penBigBrush == null) {
			_penBigBrush = createBrush("handwriting_brush_pen.png", 64, 32);
		}
		return _penBigBrush;
	}

	public Brush eraserSmallBrush() {
		if (_eraserSmallBrush == null) {
			_eraserSmallBrush = createBrush("handwriting_brush_eraser.png", 32, 64);
		}
		return _eraserSmallBrush;
	}

	public Brush eraserBigBrush() {
		if (_eraserBigBrush == null) {
			_eraserBigBrush = createBrush("handwriting_brush_eraser.png", 64, 128);
		}
		return _eraserBigBrush;
	}

	/**
	 * The defaults are the big pen and the small eraser.
	 */
	public Brush defaultPenBrush() {
		return penBigBrush();
	}

	public Brush defaultEraserBrush() {
		return eraserSmallBrush();
	}

}
