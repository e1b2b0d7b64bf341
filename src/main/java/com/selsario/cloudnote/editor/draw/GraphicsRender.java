package com.selsario.cloudnote.editor.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.editor.typo.Row;

/**
 * Double buffering: a background thread paints the backward cache and swaps it to the front, and
 * draw() only copies the front bitmap.
 */
public class GraphicsRender {
	private DrawCache forwardCache = new DrawCache();
	private DrawCache backwardCache = new DrawCache();
	private BitmapPool bitmapPool = new BitmapPool();
	private boolean needSwitch;
	private Thread thread;
	private volatile boolean isCompleted;
	public synchronized void draw(Canvas canvas,Rect visibleRect)
	{
		// Until the front buffer holds a live bitmap, the page is drawn directly. Synchronized with
		// the swap and the final recycle, so the front bitmap and rect are read as one pair.
		if(forwardCache.hasCache() && !forwardCache.getCacheBitmap().isRecycled())
			canvas.drawBitmap(forwardCache.getCacheBitmap(), forwardCache.getRect().left,forwardCache.getRect().top, null);
		else
			drawGlyph(canvas, visibleRect,Editor.getInstance().getPage());
	}
	
	public Bitmap getBitmapInRect(Rect rect)
	{
		Bitmap bm = bitmapPool.getBitmap(rect.width(), rect.height());
		Canvas canvas = new Canvas(bm);
		// Maps the rect's top-left to pixel (0,0); e.g. a rect at (0,500) puts page y=500 on row
		// 0.
		canvas.translate(-rect.left, -rect.top);
		drawGlyph(canvas, rect,Editor.getInstance().getPage());
		return bm;
	}
	
	/**
	 * Polls about every 20 ms until stopCache() sets isCompleted, then recycles every bitmap on
	 * this thread.
	 */
	public void startCache()
	{
		thread = new Thread()
		{
			@Override
			public void run() {
				Log.d("draw", "cache thread running");
				while(!isCompleted)
				{
					Rect visibleRect = Editor.getInstance().getVisibleRect();
					if(visibleRect!=null && visibleRect.width() >0 && visibleRect.height() > 0)
					{
						// (re)allocate the back buffer when missing or smaller than the visible area
						if(!backwardCache.hasCache() ||
								backwardCache.getRect().width() < visibleRect.width() || backwardCache.getRect().height() < visibleRect.height())
						{
							prepareCache(visibleRect);
							needSwitch = true;
						}
						
						if(backwardCache.hasCache())
						{
							long now = System.currentTimeMillis();
							// A scroll, or a forced refresh, repaints the whole buffer; a pending
							// dirty rect is repainted afterwards.
							if(!backwardCache.getRect().equals(visibleRect) || backwardCache.isNeedRefresh())
							{
								backwardCache.setRect(visibleRect);
								refreshCache();
								needSwitch = true;
								backwardCache.setNeedRefresh(false);
							}
							
							if(backwardCache.getDirtyRect()!=null)
							{
								refreshCache(backwardCache.getDirtyRect());
								needSwitch = true;
								backwardCache.setDirtyRect(null);
							}
							
							Log.d("draw", "refreshCache " + String.valueOf(System.currentTimeMillis() - now));
								
							if(needSwitch)
							{
								// Swap first, then invalidate, so the UI draws the buffer that was
								// just painted.
								switchForwardToBackward();
								Editor.getInstance().delayInvalidate(0);
								needSwitch = false;
							}
						}
						
					}
					try {
						sleep(20);
					} catch (InterruptedException e) {
						
					}
				}
				
				synchronized (GraphicsRender.this) {
					forwardCache.recycle();
					backwardCache.recycle();
					bitmapPool.recycle();
				}
			}
		};
		// Must be reset before start, or a restarted thread would exit at once.
		isCompleted = false;
		thread.start();
	}
	
	/**
	 * Waits for the thread to end, so it does not draw through the next editor. The wait is
	 * bounded by 1000 ms: a glyph's own draw can take that long, or never end.
	 */
	public void stopCache()
	{
		isCompleted = true;
		try {
			if(thread != null)
				thread.join(1000);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Children form a ring, so the loop stops when it wraps back to the head, or once the cache is
	 * stopped: a row that the UI thread has just taken out of the ring may never lead back to it.
	 * Any glyph outside visibleRect is skipped together with its subtree.
	 */
	private void drawGlyph(Canvas canvas,Rect visibleRect,Glyph glyph)
	{
		if(glyph!=null && visibleRect!=null && canvas!=null && Rect.intersects(glyph.getAbsBounds(null), visibleRect))
		{
			if(glyph instanceof Row)
			{
				((Row)glyph).draw(canvas, null,visibleRect);
			}
			else if(glyph.getChildHead()!=null)
			{
				Glyph child =glyph.getChildHead();
				do {
					drawGlyph(canvas, visibleRect, child);
					child = child.next();
				} while (child!=glyph.getChildHead() && !isCompleted);
			}
		}
	}
	
	private Rect[] getNotCoincideRect(Rect fRect,Rect sRect)
	{
		Rect[] rtns = null;
		if(fRect.contains(sRect))
			rtns = null;
		else if(!Rect.intersects(fRect, sRect))
		{
			rtns = new Rect[1];
			rtns[0] = sRect;
		}
		else
		{
			fRect.intersect(sRect);
			rtns = new Rect[4];
			rtns[0] = new Rect(0,0,sRect.right,fRect.top);
			rtns[1] = new Rect(0,fRect.top,fRect.left,fRect.bottom);
			rtns[2] = new Rect(fRect.right,fRect.top,sRect.right,fRect.bottom);
			rtns[3] = new Rect(0,fRect.bottom,sRect.right,sRect.bottom);
		}
		return rtns;
	}
	
	private Rect getIntersectRect(Rect fRect,Rect sRect)
	{
		Rect rtn = null;
		if(Rect.intersects(fRect, sRect))
		{
			rtn = new Rect(fRect);
			rtn.intersect(sRect);
		}
		return rtn;
	}
	
	private void prepareCache(Rect visibleRect)
	{
		Log.d("draw", "prepareCache  " + visibleRect.toShortString());
		if(visibleRect.width()>0 && visibleRect.height()>0)
		{
		// Sized exactly to visibleRect and drawn in page coordinates, shifted so its top-left is
		// pixel (0,0).
		Bitmap bm = Bitmap.createBitmap(visibleRect.width(),visibleRect.height(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.translate(-visibleRect.left, -visibleRect.top);
		drawGlyph(canvas, visibleRect,Editor.getInstance().getPage());
		backwardCache.setCacheBitmap(bm);
		backwardCache.setRect(visibleRect);
		}
	}
		
	private void refreshCache()
	{
			Canvas canvas = new Canvas(backwardCache.getCacheBitmap());
			// The whole bitmap is painted white before the page is redrawn in page coordinates,
			// clipped to the cached rect.
			canvas.drawColor(Color.WHITE);
			canvas.translate(-backwardCache.getRect().left, -backwardCache.getRect().top);
			canvas.save();
			canvas.clipRect(backwardCache.getRect());
			drawGlyph(canvas, backwardCache.getRect(), Editor.getInstance().getPage());
			canvas.restore();
	}
	
	private void refreshCache(Rect dirtyRect)
	{
		Log.d("draw", "refreshCache  " + backwardCache.getRect().toString() + "  " + dirtyRect.toString() + " needRefresh " +backwardCache.isNeedRefresh());
		Canvas canvas = new Canvas(backwardCache.getCacheBitmap());
		canvas.translate(-backwardCache.getRect().left, -backwardCache.getRect().top);
		canvas.save();
		// Only dirtyRect is painted white and the glyphs meeting it redrawn.
		canvas.clipRect(dirtyRect);
		canvas.drawColor(Color.WHITE);
		drawGlyph(canvas, dirtyRect, Editor.getInstance().getPage());
		canvas.restore();
	}
	
	/**
	 * Synchronized on this renderer while the two references are exchanged.
	 */
	private synchronized void switchForwardToBackward()
	{
		DrawCache temp = forwardCache;
		forwardCache = backwardCache;
		backwardCache = temp;
	}
	
	public void forceInvalidate()
	{
		// Both buffers are flagged, so whichever is the back buffer after a swap still repaints.
		forwardCache.setNeedRefresh(true);
		backwardCache.setNeedRefresh(true);
	}
	
	public void forceInvalidate(Rect dirtyRect)
	{
		// Set on both buffers for the same reason as forceInvalidate().
		forwardCache.setDirtyRect(dirtyRect);
		backwardCache.setDirtyRect(dirtyRect);
	}
}
