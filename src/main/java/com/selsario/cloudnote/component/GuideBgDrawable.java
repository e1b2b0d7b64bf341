/*
 * Paints a dark translucent mask over totalRect, leaving blankRect uncovered as a hole when one is
 * given.
 */
package com.selsario.cloudnote.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GuideBgDrawable extends Drawable {
	private Rect totalRect;
	private Rect blankRect;
	
	public GuideBgDrawable(Rect totalRect, Rect blankRect) {
		this.totalRect = totalRect;
		this.blankRect = blankRect;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		// Alpha 224 of 255 leaves about 12% of what lies below showing through.
		paint.setARGB(224, 0, 0, 0);
		
		if (blankRect != null) {
			// The mask is split into four strips around the hole: top and bottom span the full
			// width, and left and right fill the sides between blankRect.top and bottom. The
			// strips start at x 0 and y 0 rather than at totalRect's left and top.
			Rect topRect = new Rect(0, 0, totalRect.right, blankRect.top);
			Rect leftRect = new Rect(0, blankRect.top, blankRect.left, blankRect.bottom);
			Rect rightRect = new Rect(blankRect.right, blankRect.top, totalRect.right, blankRect.bottom);
			Rect bottomRect = new Rect(0, blankRect.bottom, totalRect.right, totalRect.bottom);

			canvas.drawRect(topRect, paint);
			canvas.drawRect(leftRect, paint);
			canvas.drawRect(rightRect, paint);
			canvas.drawRect(bottomRect, paint);
		} else {
			canvas.drawRect(totalRect, paint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}
}
