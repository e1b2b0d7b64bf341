package com.selsario.cloudnote.handwriting;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds touches to the current stroke on the touch thread and draws its new vertices on the GL
 * thread. The stroke gets the first 3 points to start, the last 4 for every further point and the
 * last 3 at the end. Touch y runs down from the top; it is flipped to the layers' bottom-up y.
 * Both threads work on the stroke under this object's lock.
 */
public class TouchProcessor {

	private Paper            _paper;
	private Stroke           _stroke;
	private List<TouchPoint> _points = new ArrayList<TouchPoint>();
	private boolean          _ended;
	/**
	 * Strokes replaced before the GL thread had drawn all their vertices.
	 */
	private List<Stroke>     _undrawnStrokes = new ArrayList<Stroke>();
	/**
	 * Vertices already drawn of the oldest stroke not finished on screen (the first undrawn stroke,
	 * else the current one).
	 */
	private int              _drawnCount;

	public TouchProcessor(Paper aPaper) {
		_paper = aPaper;
	}

	public synchronized void setStroke(Stroke aStroke) {
		if (_stroke != null) {
			_undrawnStrokes.add(_stroke);
		}
		_stroke = aStroke;
		_points.clear();
		_ended = false;
	}

	public synchronized Stroke getStroke() {
		return _stroke;
	}

	public void handleTouch(MotionEvent event) {
		handleTouch(event.getAction(), event.getX(), event.getY(), event.getEventTime());
	}

	/**
	 * Up, outside and cancel add their point and end the stroke; later touches are ignored until
	 * the next setStroke.
	 */
	public synchronized void handleTouch(int action, float x, float y, long t) {
		if (_stroke == null || _ended) {
			return;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			addPoint(x, y, t);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			addPoint(x, y, t);
			end(_stroke);
			_ended = true;
			break;
		}
	}

	private void addPoint(float x, float y, long t) {
		_points.add(new TouchPoint(x, _paper.getHeight() - y, t));
		int n = _points.size();
		if (n == 3) {
			_stroke.startWithPoints(_points);
		} else if (n > 3) {
			_stroke.moveWithPoints(_points.subList(n - 4, n));
		}
	}

	/**
	 * Closes aStroke on the last point. Fewer than 3 points never started it, so it takes them all;
	 * a single point is doubled into a dot.
	 */
	private void end(Stroke aStroke) {
		int n = _points.size();
		if (n >= 3) {
			aStroke.endWithPoints(_points.subList(n - 3, n));
		} else {
			List<TouchPoint> points = new ArrayList<TouchPoint>(_points);
			if (n == 1) {
				points.add(points.get(0));
			}
			aStroke.startToEndWithAllPoints(points);
		}
	}

	/**
	 * GL thread, drawing layer begun: draws the vertices added since the last call, replaced
	 * strokes' rests first.
	 */
	public synchronized void drawStroke() {
		for (Stroke stroke : _undrawnStrokes) {
			stroke.draw(_drawnCount);
			_drawnCount = 0;
		}
		_undrawnStrokes.clear();
		if (_stroke != null) {
			_stroke.draw(_drawnCount);
			_drawnCount = _stroke.getPointCount();
		}
	}

	/**
	 * GL thread, preliminary layer cleared: while the finger is down, draws how the stroke would end
	 * at the last point, on a copy so the stroke itself is not ended.
	 */
	public synchronized void drawPreliminaryStroke() {
		if (_stroke == null || _ended || _points.isEmpty()) {
			return;
		}
		Stroke stroke = _stroke.duplicate();
		// duplicate() starts at the brush's low size; go on at the stroke's size.
		stroke.setCurrentSize(_stroke.getCurrentSize());
		end(stroke);
		stroke.draw(_stroke.getPointCount());
	}

	/**
	 * Hook for drawing the raw touch points over the stroke while debugging; the app draws none.
	 */
	public void drawDebugStroke() {
	}
}
