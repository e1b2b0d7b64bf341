/*
 * Wraps an offscreen texture and the framebuffer object it is attached to, so drawing can be sent
 * into the texture and the texture later composited onto whatever framebuffer is bound. Callers
 * bracket rendering with begin (or beginAndClearWithRGBA) and end. begin saves the current
 * framebuffer binding, viewport and matrix and switches to the layer, and end restores them. The
 * bitmap loaders, the layer copy and the resize all use that bracket with an overwrite blend.
 * Every GL call goes through the static GL object given to setGL, so setGL must run before any
 * layer is built, on the thread that owns the GL context.
 */
package com.selsario.cloudnote.handwriting;

import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class Layer {
	
	/**
	 * Shared by every layer and null until setGL is called; createTexture dereferences it, so
	 * constructing a Layer first throws NullPointerException.
	 */
	private static GL11ExtensionPack _gl;

	private Texture2D _texture;
	/**
	 * Framebuffer id; zero means none, which lets destroy skip the deletion.
	 */
	private int       _textureFrameBuffer;
	/**
	 * Viewport saved by begin as x, y, width, height and handed back to glViewport by end.
	 */
	private int[]     _oldViewPort;
	/**
	 * Binding saved by begin or createTexture and rebound by end, so the layer's target is left
	 * after drawing.
	 */
	private int       _oldFrameBuffer;
	
	/**
	 * Applied only when the layer is composited by draw, not while drawing into the layer.
	 */
	private int       _blendSourceFactor;
	private int       _blendTargetFactor;
	
	public Layer (int width, int height)
	{
		_oldViewPort = new int[4];
		createTexture(width, height);
		
		// The default blends the layer's alpha over what lies beneath it.
		_blendSourceFactor = GLES11.GL_SRC_ALPHA;
		_blendTargetFactor = GLES11.GL_ONE_MINUS_SRC_ALPHA;
	}
	
	public static GL11ExtensionPack getGL()
	{
		return _gl;
	}
	
	public static void setGL(GL11ExtensionPack gl)
	{
		_gl = gl;
	}
	
	/**
	 * Both fields are reset after release, so a second call does nothing.
	 */
	public void destroy ()
	{
		if (_texture != null) {
			_texture.destroy();
			_texture = null;
		}
		if (_textureFrameBuffer != 0) {
			int[] framebuffers = new int[1];
			framebuffers[0] = _textureFrameBuffer;
			GL11ExtensionPack gl = Layer.getGL();
			gl.glDeleteFramebuffersOES(1, framebuffers, 0);
			_textureFrameBuffer = 0;
		}
	}
	
	/**
	 * Makes a new texture and framebuffer and overwrites both fields without freeing the old ones;
	 * setSize depends on this by saving the old handles first. The current framebuffer binding is
	 * read first and rebound at the end, so the caller's render target stays unchanged.
	 */
	protected void createTexture (int width, int height)
	{
		GL11ExtensionPack gl = Layer.getGL();
		int[] intv = new int[1];
		gl.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, intv, 0);
		_oldFrameBuffer = intv[0];
		
		Texture2D newTexture = new Texture2D(width, height);
		
		// create texture frame buffer
		int[] framebuffers = new int[1];
		gl.glGenFramebuffersOES(1, framebuffers, 0);
		_textureFrameBuffer = framebuffers[0];
		
		gl.glBindFramebufferOES (GLES11Ext.GL_FRAMEBUFFER_OES, _textureFrameBuffer);
		gl.glFramebufferTexture2DOES (GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
		                              GLES11.GL_TEXTURE_2D, newTexture.getId(), 0);
		_texture = newTexture;
		
		// An incomplete framebuffer is only logged; no exception is thrown and the layer keeps the
		// new handles.
		int status = gl.glCheckFramebufferStatusOES (GLES11Ext.GL_FRAMEBUFFER_OES);
		if (status != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES)
		{
			Log.v("Error", "Could not attach texture to framebuffer");
		}
		
		gl.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, _oldFrameBuffer);
	}
	
	/**
	 * Resizes by drawing the old texture stretched into a new texture of the new size, so content
	 * is scaled, not cropped: going from 100x50 to 200x100 doubles every stroke. Only after that
	 * copy are the old texture and framebuffer freed.
	 */
	public void setSize (int width, int height)
	{
		GL11ExtensionPack gl = Layer.getGL();
		
		Texture2D oldTexture = _texture;
		int oldTextureFrameBuffer = _textureFrameBuffer;
		
		// create new texture
		this.createTexture(width, height);
		
		// clear new texture
		beginAndClearWithRGBA(0, 0, 0, 0);
		// draw old texture
		{
			// set blend factor to default (overwrite)
			GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ZERO);
			
			// The overwrite blend copies old pixels, alpha included, instead of blending them onto
			// the transparent clear.
			oldTexture.draw(0, 0, width, height);
		}
		end();
		
		// delete old texture
		oldTexture.destroy();
		
		// delete old frame buffer
		{
			int[] framebuffers = new int[1];
			framebuffers[0] = oldTextureFrameBuffer;
			gl.glDeleteFramebuffersOES(1, framebuffers, 0);
		}
	}
	
	public int getWidth()
	{
		return _texture.getWidth();
	}
	
	public int getHeight()
	{
		return _texture.getHeight();
	}
	
	public void setBlendFactor (int sourceFactor, int targetFactor)
	{
		_blendSourceFactor = sourceFactor;
		_blendTargetFactor = targetFactor;
	}
	
	/**
	 * Must be paired with end. A second begin on the same layer before end overwrites the saved
	 * binding and viewport, so the outer end would not return to the original target.
	 */
	public void begin()
	{
		GL11ExtensionPack gl = Layer.getGL();
		
		// save stack
		GLES11.glPushMatrix();
		
		// save frame buffer
		int[] intv = new int[1];
		gl.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, intv, 0);
		_oldFrameBuffer = intv[0];
		// save view port
		int[] vpIntv = new int[4];
		GLES11.glGetIntegerv(GLES11.GL_VIEWPORT, vpIntv, 0);
		_oldViewPort = vpIntv;
		
		// setup layer perspective
		
		gl.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, _textureFrameBuffer);
		
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// One unit maps to one texel, with the origin at bottom-left and y up; for a 320x480 layer
		// the point (320, 480) is the top-right corner.
		GLES11.glOrthof(0, this.getWidth(), 0, this.getHeight(), -1024, 1024.0f);
		
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		
		GLES11.glViewport(0, 0, this.getWidth(), this.getHeight());
		
		// Only depth is cleared; the color content is kept so drawing accumulates on what is
		// already there.
		GLES11.glClear(GLES11.GL_DEPTH_BUFFER_BIT);
		
	}
	
	/**
	 * Leaves the layer begun, so the caller must still call end. The previous clear color is read
	 * back and restored so other code keeps its own.
	 */
	public void beginAndClearWithRGBA(float red, float green, float blue, float alpha)
	{
		// setup frame buffer and perspective
		this.begin();
		
		{
			// save old clear color
			float[] zClearColors = new float[4];
			GLES11.glGetFloatv(GLES11.GL_COLOR_CLEAR_VALUE, zClearColors, 0);
			
			// set to requested color
			GLES11.glClearColor(red, green, blue, alpha);
			
			// clear it
			GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
			
			// restore old clear color
			GLES11.glClearColor(zClearColors[0],
			                    zClearColors[1],
			                    zClearColors[2],
			                    zClearColors[3]);
		}
		
	}
	
	/**
	 * Uses the values saved by the latest begin on this layer and pops the matrix that begin
	 * pushed.
	 */
	public void end()
	{
		GL11ExtensionPack gl = Layer.getGL();
		
		// restore frame buffer
		gl.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, _oldFrameBuffer);
		// restore view port
		GLES11.glViewport(_oldViewPort[0], _oldViewPort[1], _oldViewPort[2], _oldViewPort[3]);
		
		// restore matrix
		GLES11.glPopMatrix();
	}
	
	public void clearContent ()
	{
		clearContentWithRGBA(0, 0, 0, 0);
	}
	
	public void clearContentWithRGBA(float red, float green, float blue, float alpha)
	{
		beginAndClearWithRGBA(red, green, blue, alpha);
		end();
	}
	
	/**
	 * Replaces the whole content with the bitmap stretched to the layer size, transparent wherever
	 * the bitmap is transparent.
	 */
	public void setContentImage (Bitmap aBitmap)
	{
		// clear with transparent color
		beginAndClearWithRGBA(0, 0, 0, 0);
		
		// set to default blend factor (overwrite)
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ZERO);
		
		// disable color blending (use texture's color)
		GLES11.glColor4f(1, 1, 1, 1);
		
		// setup texture
		Texture2D contentTexture = new Texture2D (aBitmap);
			
		// flip y
		GLES11.glPushMatrix();
		{
			// Bitmap rows run top-down while the projection has y up. Scaling y by -1 and then
			// moving by -height maps y to height minus y: for a height of 480, y 0 goes to 480 and
			// y 480 goes to 0.
			GLES11.glScalef(1, -1, 1);
			GLES11.glTranslatef(0, -this.getHeight(), 0);
		}
		
		// draw
		contentTexture.draw(0, 0, this.getWidth(), this.getHeight());
		
		// restore y-flip
		GLES11.glPopMatrix();
		
		// destroy the working texture
		contentTexture.destroy();
		
		end();
	}
	
	/**
	 * Fills the layer with opaque white, then draws the bitmap centered.
	 */
	public void setBackgroundImage(Bitmap aBitmap)
	{
		// clear with opaque color
		beginAndClearWithRGBA(1, 1, 1, 1);
		
		// set to default blend factor (overwrite)
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ZERO);
		
		// disable color blending
		GLES11.glColor4f(1, 1, 1, 1);
		
		int imageWidth;
		int imageHeight;
		float rateX = (float)(this.getWidth()) / aBitmap.getWidth();
		float rateY = (float)(this.getHeight()) / aBitmap.getHeight();
		// The bitmap is shrunk only when it is larger than the layer on both axes. For a 320x480
		// layer and a 400x300 bitmap, rateY is 1.6, so the bitmap is drawn at 400x300 with imageX
		// of -40, reaching 40 pixels past each side.
		if (rateX >= 1 || rateY >= 1) {
			// don't scale up
			imageWidth = aBitmap.getWidth();
			imageHeight = aBitmap.getHeight();
		}
		else {
			// scale down
			float rate = Math.min(rateX, rateY);
		
			// For a 320x480 layer and a 640x800 bitmap, rate is min(0.5, 0.6) = 0.5, giving
			// 320x400 at imageX 0 and imageY 40.
			imageWidth = Math.round(aBitmap.getWidth() * rate);
			imageHeight = Math.round(aBitmap.getHeight() * rate);
		}
		
		// Integer division drops the odd pixel, and centering gives the same offset whether y is
		// flipped or not.
		int imageX = (this.getWidth() - imageWidth) / 2;
		int imageY = (this.getHeight() - imageHeight) / 2;
		
		// setup texture
		Texture2D backgroundTexture = new Texture2D(aBitmap);
		
		// flip y
		GLES11.glPushMatrix();
		{
			GLES11.glScalef(1, -1, 1);
			GLES11.glTranslatef(0, -this.getHeight(), 0);
		}
		
		// draw
		backgroundTexture.draw(imageX, imageY, imageWidth, imageHeight);
		
		// restore y-flip
		GLES11.glPopMatrix();
		
		// destroy the working texture
		backgroundTexture.destroy();
		
		end();
	}
	
	/**
	 * Does not clear first, but the overwrite blend makes the result equal the source texture
	 * stretched to this layer's size.
	 */
	public void copyContentFromLayer(Layer aLayer)
	{
		begin();
		
		// set to default blend factor (overwrite)
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ZERO);
		
		// disable color blending (use texture's color)
		GLES11.glColor4f(1, 1, 1, 1);
		
		// draw texture
		aLayer._texture.draw(0, 0, this.getWidth(), this.getHeight());
		
		end();
	}
	
	public void draw ()
	{
		this.draw(0, 0, this.getWidth(), this.getHeight());
	}
	
	/**
	 * Draws into whatever framebuffer is bound at the call; the blend function stays set after it
	 * returns.
	 */
	public void draw (int x, int y, int width, int height)
	{
		GLES11.glBlendFunc(_blendSourceFactor, _blendTargetFactor);
		_texture.draw(x, y, width, height);
	}
	
	/**
	 * Reads RGBA bytes into a direct buffer and reinterprets each four-byte pixel as a
	 * native-order int.
	 */
	public Bitmap contentImage2()
	{
		int bufferSize = this.getWidth() * this.getHeight();
		ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize * 4);
		buffer.order(ByteOrder.nativeOrder());
		
		begin();
		GLES11.glReadPixels(0, 0, this.getWidth(), this.getHeight(),
				            GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, buffer);
		end();
		
		int[] intBuffer = new int[bufferSize];
		buffer.asIntBuffer().get(intBuffer);
		Bitmap b = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		// negative stride flips the image vertically
		b.setPixels(intBuffer,
				bufferSize - this.getWidth(),
				-this.getWidth(), 0, 0, this.getWidth(), this.getHeight());
		intBuffer = null;
		
		return b;
	}
	
	/**
	 * Reads the layer back into an ARGB bitmap with a red/blue swap and a vertical row flip.
	 */
	public Bitmap contentImage()
	{
		int width = this.getWidth();
		int height = this.getHeight();
		int bitmapBuffer[] = new int[width * height];
		int bitmapSource[] = new int[width * height];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		
		begin();
		GLES11.glReadPixels(0, 0, this.getWidth(), this.getHeight(),
						GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, intBuffer);
		end();
		
		// swap red and blue channels and flip rows vertically
		int offset1, offset2;
		for(int i=0; i<height; i++) {
			for(int j=0; j<width; j++) {
				offset1 = i * width + j;
				// glReadPixels returns rows from the bottom up, so row i goes to bitmap row
				// height-1-i: with a height of 480, the first row read lands at row 479.
				offset2 = (height - i - 1) * width + j;
				int texturePixel = bitmapBuffer[offset1];
				int blue  = (texturePixel >> 16) & 0xff;
				int red   = (texturePixel << 16) & 0xff0000;
				// Moves bits 0 to 7 into bits 16 to 23 and the reverse, keeping alpha and green,
				// e.g. 0xFF3322AA becomes 0xFFAA2233.
				int pixel = (texturePixel & 0xff00ff00) | red | blue;
				bitmapSource[offset2] = pixel;
			}
		}
		
		Bitmap b = Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888);
		return b;
	}
}
