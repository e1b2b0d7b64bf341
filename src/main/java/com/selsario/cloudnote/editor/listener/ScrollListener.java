package com.selsario.cloudnote.editor.listener;

/**
 * Receives scroll changes, giving a direction and a distance for each axis.
 */
public interface ScrollListener {
	/**
	 * Called when the scroll position changes.
	 */
	void onScrollChanged(int directionX, int directionY, int distanceX,
			int distanceY);
}
