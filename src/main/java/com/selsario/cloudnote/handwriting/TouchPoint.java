package com.selsario.cloudnote.handwriting;

/**
 * One touch sample in layer coordinates (y grows up from the bottom edge) with its event time.
 */
public class TouchPoint {
	private float _x;
	private float _y;
	private long  _time;

	public TouchPoint(float x, float y, long time) {
		_x = x;
		_y = y;
		_time = time;
	}

	public float getX() {
		return _x;
	}

	public float getY() {
		return _y;
	}

	public long getTime() {
		return _time;
	}
}
