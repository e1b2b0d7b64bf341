/*
 * Keeps one ARGB_8888 bitmap per width and height, created on first request and shared on later
 * ones, until recycle frees all of them and empties the pool.
 */
package com.selsario.cloudnote.editor.draw;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapPool {
	private HashMap<Integer,Bitmap> pool = new HashMap<Integer, Bitmap>();
	
	private Integer getKey(int width,int height)
	{
		// Width fills the high 16 bits and height the low ones, e.g. 100x50 gives 6553650.
		return (width<<16) + height;
	}
	
	public Bitmap getBitmap(int width,int height)
	{
		Bitmap bitmap = null;
		Integer key = getKey(width,height);
		if(pool.containsKey(key))
		{
			bitmap = pool.get(key);
		}
		else
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			pool.put(key, bitmap);
		}
		return bitmap;
	}
	
	public void recycle()
	{
		for(Integer key:pool.keySet())
		{
			Bitmap bitmap = pool.get(key);
			if(bitmap!=null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		pool.clear();
	}
}
