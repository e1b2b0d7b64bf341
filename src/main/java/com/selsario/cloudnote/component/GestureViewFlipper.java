/*
 * Flips between child views on horizontal swipes, sliding the new child in from the side the
 * finger moved away from. Touch events go to a GestureDetector whose onFling picks the direction,
 * tells the optional listener the target index, then calls showNext or showPrevious with the
 * matching animations. Swipes stop at the first and last child rather than wrapping.
 */
package com.selsario.cloudnote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class GestureViewFlipper extends ViewFlipper {
	/**
	 * Both thresholds are raw values as GestureDetector reports them: pixels for distance, pixels
	 * per second for velocity.
	 */
	private final int FLING_MIN_DISTANCE = 100;
	private final int FLING_MIN_VELOCITY = 100;
	private GestureDetector gestureDetector;
	private Animation inAnimForward;
	private Animation outAnimForward;
	private Animation inAnimBackward;
	private Animation outAnimBackward;

	private ViewChangedListener listener;

	public GestureViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Animations are built once from the screen width at construction. Forward slides the new
		// child in from the right and the old one out to the left; backward mirrors that.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		inAnimForward = new TranslateAnimation(screenWidth, 0, 0, 0);
		outAnimForward = new TranslateAnimation(0, -screenWidth, 0, 0);
		inAnimBackward = new TranslateAnimation(-screenWidth, 0, 0, 0);
		outAnimBackward = new TranslateAnimation(0, screenWidth, 0, 0);

		inAnimForward.setDuration(200);
		inAnimForward.setInterpolator(new AccelerateInterpolator());
		outAnimForward.setDuration(200);
		outAnimForward.setInterpolator(new AccelerateInterpolator());
		inAnimBackward.setDuration(200);
		inAnimBackward.setInterpolator(new AccelerateInterpolator());
		outAnimBackward.setDuration(200);
		outAnimBackward.setInterpolator(new AccelerateInterpolator());

		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				Log.d("touch", "GestureViewFlipper onFling");

				if (e1 != null && e2 != null) {
					// Only flings that are mostly horizontal count. A finger moving left by more
					// than 100 px, for example from x 400 to 250, goes forward, and moving right
					// goes back.
					if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())) {
						if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
								&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
							if (indexOfChild(getCurrentView()) < getChildCount() - 1) {
								setInAnimation(inAnimForward);
								setOutAnimation(outAnimForward);

								// The listener is told the target index before the flip, while
								// getCurrentView is still the old child.
								if (listener != null) {
									listener.changeView(indexOfChild(getCurrentView()) + 1);
								}

								showNext();
							}
						} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
								&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
							if (indexOfChild(getCurrentView()) > 0) {
								setInAnimation(inAnimBackward);
								setOutAnimation(outAnimBackward);

								if (listener != null) {
									listener.changeView(indexOfChild(getCurrentView()) - 1);
								}

								showPrevious();
							}
						}
					}
				}

				return false;
			}

			@Override
			public boolean onDown(MotionEvent arg0) {
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("touch", "GestureViewFlipper " + event.getAction());

		return gestureDetector.onTouchEvent(event);
	}

	public void setViewChangedListener(ViewChangedListener listener) {
		this.listener = listener;
	}

	public interface ViewChangedListener {
		void changeView(int index);
	}
}
