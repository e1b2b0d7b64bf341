/*
 * Draws a row of page-indicator dots, one per page, with the dot for curIndex in white and the
 * rest grey.
 */
package com.selsario.cloudnote.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.define.Define;

public class IndexShowView extends View {
	/**
	 * Dot radius and spacing are in raw pixels, while the view's size is scaled by density.
	 */
	private final float radius = 5;
	private int width;
	private int height;
	private int count;
	private int curIndex;
	
	public IndexShowView(ActivityController context, int count) {
		super(context);
		
		this.count = count;
		this.curIndex = 0;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size ignores the measure specs: 20 scaled by Define.DENSITY per dot in width, and 45
		// scaled in height.
		width = (int) (count * 20 * Define.DENSITY);
		height = (int) (45 * Define.DENSITY);
				
		this.setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		for (int i = 1; i <= count; i++) {
			float x;
			if (count % 2 == 0) {
				// For an even count the two middle dots sit 1.5 × radius either side of the centre.
				// For example, count 4 gives width/2 − 22.5, − 7.5, + 7.5 and + 22.5.
				x = (width / 2) + (i > count / 2 ? 1 : -1) * ((i > count / 2 ? i - count / 2 - 1 : count / 2 - i) * 3 + 1.5f) * radius;
			} else {
				// For an odd count the middle dot sits on the centre and neighbours are 3 × radius
				// apart, so count 3 gives width/2 − 15, width/2 and width/2 + 15.
				x = (width / 2) + (i > (count / 2 + 1) ? 1 : -1) * (Math.abs(i - count / 2 - 1) * 3) * radius;
			}
			
			if (i - 1 == curIndex) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.GRAY);
			}
			
			canvas.drawCircle(x, height / 2, radius, paint);
		}
	}
	
	/**
	 * Only stores the index; the white dot moves on the next draw.
	 */
	public void setCurIndex(int index) {
		this.curIndex = index;
	}
}
