/*
 * Pairs a texture built from a bitmap with two sizes; CoonsStroke draws with the low size for slow
 * movement and the high size for fast movement.
 */
package com.selsario.cloudnote.handwriting;

import android.graphics.Bitmap;

public class Brush {
	private Texture2D _texture;
	private float _lowSize;
	private float _highSize;

	public Brush(Bitmap brushBitmap, float lowSize, float highSize) {
		super();
		_texture = new Texture2D(brushBitmap);
		_lowSize = lowSize;
		_highSize = highSize;
	}

	public Texture2D getTexture() {
		return _texture;
	}

	public float getLowSize() {
		return _lowSize;
	}

	public float getHighSize() {
		return _highSize;
	}

}
