package com.selsario.cloudnote.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for browsing a picture. setImage shows the bitmap centred at the given fitted size;
 * two fingers zoom it from that size up to MAX_ZOOM times, one finger drags it. A smaller side
 * stays centred and a larger one keeps the view covered.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4;
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private float fitScale;
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];
				float factor = Math.max(fitScale / scale, Math.min(MAX_ZOOM * fitScale / scale, detector.getScaleFactor()));
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	/**
	 * Shows bm scaled to displayWidth x displayHeight in the middle of the view, unzoomed.
	 */
	public void setImage(Bitmap bm, int displayWidth, int displayHeight) {
		setImageBitmap(bm);
		fitScale = (float) displayWidth / getDrawable().getIntrinsicWidth();
		matrix.setScale(fitScale, (float) displayHeight / getDrawable().getIntrinsicHeight());
		keepInView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the drag goes on from the first finger that stays down
			int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInView();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	private void keepInView() {
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * Move that centres a span shorter than size, or closes a gap at either end of a longer one.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
