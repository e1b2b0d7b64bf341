package com.selsario.cloudnote.handwriting;

import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GL texture name with its size. Every member makes GL calls, so it has to be used where the GL
 * context is current. The texture is not flipped: bitmap row 0 is t = 0.
 */
public class Texture2D {
	private int _id;
	private int _width;
	private int _height;

	private static final FloatBuffer TEX_COORDS = floats(0, 0, 1, 0, 0, 1, 1, 1);

	/**
	 * Uploads the bitmap's pixels.
	 */
	public Texture2D(Bitmap aBitmap) {
		this(aBitmap.getWidth(), aBitmap.getHeight(), aBitmap);
	}

	/**
	 * Empty RGBA texture, e.g. to render into through a framebuffer.
	 */
	public Texture2D(int width, int height) {
		this(width, height, null);
	}

	private Texture2D(int width, int height, Bitmap aBitmap) {
		_width = width;
		_height = height;
		int[] ids = new int[1];
		GLES11.glGenTextures(1, ids, 0);
		_id = ids[0];
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, _id);
		// No mipmaps, so the minifying filter must not use them.
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
		if (aBitmap != null) {
			GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, aBitmap, 0);
		} else {
			GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, width, height, 0,
					GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, null);
		}
	}

	public int getId() {
		return _id;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	private static FloatBuffer floats(float... values) {
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values);
		b.rewind();
		return b;
	}

	/**
	 * Draws the whole texture as a quad from (x, y) to (x + width, y + height), t = 0 at y, with
	 * the current color and blend function.
	 */
	public void draw(int x, int y, int width, int height) {
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, _id);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0,
				floats(x, y, x + width, y, x, y + height, x + width, y + height));
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, TEX_COORDS);
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glDisable(GLES11.GL_TEXTURE_2D);
	}

	public void destroy() {
		if (_id != 0) {
			GLES11.glDeleteTextures(1, new int[] { _id }, 0);
			_id = 0;
		}
	}
}
