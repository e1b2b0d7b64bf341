/*
 * Holds a run of textured point sprites; each vertex stores x, y and a size and is drawn with a
 * brush texture, a color and the stroke's own blend factors. The start, move and end methods
 * append touch points at the brush's low size and reset the current size to it. draw renders the
 * vertices from an offset to the end in one call, then switches texturing, point sprites and the
 * client arrays off again.
 */
package com.selsario.cloudnote.handwriting;

import android.graphics.Color;
import android.opengl.GLES11;

import java.nio.Buffer;
import java.util.List;

public class Stroke implements Cloneable {
	
	protected VertexBuffer  vertexBuffer;
	protected float         currentSize;
	protected int           color;
	protected int           blendSourceFactor;
	protected int           blendTargetFactor;
	protected Brush         brush;
	
	public Stroke(Brush aBrush, int aColor, int aBlendSourceFactor, int aBlendTargetFactor)
	{
		brush = aBrush;
		color = aColor;
		blendSourceFactor = aBlendSourceFactor;
		blendTargetFactor = aBlendTargetFactor;
		currentSize = brush.getLowSize();
		vertexBuffer = new VertexBuffer(1000);
	}
	
	/**
	 * The copy shares the brush but gets the vertex buffer's own clone in place of the shared
	 * field.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Stroke newStroke = (Stroke) super.clone();
		newStroke.vertexBuffer = (VertexBuffer) vertexBuffer.clone();
		return newStroke;
	}
	
	/**
	 * Built through the constructor, so currentSize resets to the brush's low size instead of
	 * being copied.
	 */
	public Stroke duplicate()
	{
		Stroke newStroke = new Stroke(brush, color, blendSourceFactor, blendTargetFactor);
		newStroke.vertexBuffer = vertexBuffer.duplicate();
		return newStroke;
	}
	
	public int getPointCount()
	{
		return vertexBuffer.count();
	}
	
	/**
	 * Always zero here, for both location and length.
	 */
	public int getWindowLocation()
	{
		return 0;
	}
	
	public int getWindowLength()
	{
		return 0;
	}
	
	public Brush getBrush()
	{
		return brush;
	}
	
	public void draw()
	{
		this.draw(0);
	}
	
	/**
	 * Vertices before offset are skipped; nothing is drawn when count is no greater than offset,
	 * e.g. a count of 5 with an offset of 5.
	 */
	public void draw(int offset)
	{
		if (vertexBuffer.count() > offset) {
			GLES11.glEnable(GLES11.GL_TEXTURE_2D);

			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, brush.getTexture().getId());
			GLES11.glEnable(GLES11.GL_POINT_SPRITE_OES);
			GLES11.glTexEnvf(GLES11.GL_POINT_SPRITE_OES, GLES11.GL_COORD_REPLACE_OES, 1.0f);
			GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
			GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			GLES11.glEnableClientState(GLES11.GL_POINT_SIZE_ARRAY_OES);
			
			// set blending
			GLES11.glBlendFunc(blendSourceFactor, blendTargetFactor);
			// set color
			GLES11.glColor4ub((byte)Color.red(color),
					          (byte)Color.green(color),
					          (byte)Color.blue(color),
					          (byte)Color.alpha(color)
					          );
			// set point size
			GLES11.glPointSize(10);
			
			// set vertex pointer (x, y, size per vertex)
			Buffer b = vertexBuffer.asBuffer();
			// Each vertex is 12 bytes (three floats), hence the stride; rewind makes the vertex
			// pointer start at the first x.
			b.rewind();
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 12, b);
			
			// set point size pointer
			b.position(2);
			// Element 2 is the size component of the first vertex, the third value in each 12-byte
			// record.
			GLES11.glPointSizePointerOES(GLES11.GL_FLOAT, 12, b);
			
			// draw points
			GLES11.glDrawArrays (GLES11.GL_POINTS, offset, vertexBuffer.count() - offset);
			
			
			// Turning these states off keeps later texture draws from picking up point sprites or
			// the point size array.
			GLES11.glDisableClientState(GLES11.GL_POINT_SIZE_ARRAY_OES);
			GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
			
			GLES11.glTexEnvf(GLES11.GL_POINT_SPRITE_OES, GLES11.GL_COORD_REPLACE_OES, 0.0f);
			GLES11.glDisable(GLES11.GL_POINT_SPRITE_OES);
			GLES11.glDisable(GLES11.GL_TEXTURE_2D);
		}
	}
	
	public void clearVertex()
	{
		vertexBuffer.clear();
	}
	
	public float getCurrentSize()
	{
		return currentSize;
	}
	
	public void setCurrentSize(float size)
	{
		currentSize = size;
	}
	
	public void addVertex(float x, float y, float size)
	{
		vertexBuffer.addVertex(x, y, size);
		// The given size is stored with the vertex, yet the current size is always reset to the
		// brush's low size.
		this.setCurrentSize(brush.getLowSize());
	}
	
	public void startWithPoints(List<TouchPoint> points)
	{
		for (TouchPoint point : points) {
			vertexBuffer.addVertex(point.getX(), point.getY(), brush.getLowSize());
		}
		this.setCurrentSize(brush.getLowSize());
	}
	
	public void moveWithPoints(List<TouchPoint> points)
	{
		for (TouchPoint point : points) {
			vertexBuffer.addVertex(point.getX(), point.getY(), brush.getLowSize());
		}
		this.setCurrentSize(brush.getLowSize());

	}
	
	public void endWithPoints(List<TouchPoint> points)
	{
		for (TouchPoint point : points) {
			vertexBuffer.addVertex(point.getX(), point.getY(), brush.getLowSize());
		}
		this.setCurrentSize(brush.getLowSize());
	}
	
	public void endWithAllPoints(List<TouchPoint> points)
	{
		for (TouchPoint point : points) {
			vertexBuffer.addVertex(point.getX(), point.getY(), brush.getLowSize());
		}
		this.setCurrentSize(brush.getLowSize());
	}

	public void startToEndWithAllPoints(List<TouchPoint> points)
	{
		for (TouchPoint point : points) {
			vertexBuffer.addVertex(point.getX(), point.getY(), brush.getLowSize());
		}
		this.setCurrentSize(brush.getLowSize());
	}
	
}
