/*
 * Holds one rendered buffer: its bitmap, the page rect it covers, and pending requests for a full
 * redraw or a redraw of one dirty rect. The bitmap is owned here, so replacing it or calling
 * recycle frees the old one.
 */
package com.selsario.cloudnote.editor.draw;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class DrawCache {
	private Bitmap cacheBitmap;
	private Rect rect;
	private boolean needRefresh;
	private Rect dirtyRect;
	public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}
	/**
	 * The old bitmap is recycled before the new one is stored, so callers must stop using it.
	 */
	public void setCacheBitmap(Bitmap cacheBitmap) {
		if(this.cacheBitmap!=null)
		{
			this.cacheBitmap.recycle();
			this.cacheBitmap = null;
		}
		this.cacheBitmap = cacheBitmap;
	}
	public Rect getRect() {
		return rect;
	}
	public void setRect(Rect rect) {
		this.rect = rect;
	}
	
	public boolean hasCache()
	{
		return cacheBitmap!=null;
	}
	
	public void recycle()
	{
		if(cacheBitmap!=null && !cacheBitmap.isRecycled())
		{
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
	}
	public boolean isNeedRefresh() {
		return needRefresh;
	}
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	public Rect getDirtyRect() {
		return dirtyRect;
	}
	public void setDirtyRect(Rect dirtyRect) {
		this.dirtyRect = dirtyRect;
	}
}
