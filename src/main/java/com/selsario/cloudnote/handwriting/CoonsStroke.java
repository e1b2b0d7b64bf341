/*
 * Turns touch points into a smooth stroke by sampling uniform cubic B-spline segments, each built
 * from a sliding window of four points. Each vertex carries x, y and a size. u advances by one
 * over the curve's speed, so vertices fall about one unit apart. lastU carries the leftover u into
 * the next segment so spacing continues across joins.
 */
package com.selsario.cloudnote.handwriting;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CoonsStroke extends Stroke {

	public CoonsStroke(Brush aBrush, int aColor, int aBlendSourceFactor, int aBlendTargetFactor) {
		super(aBrush, aColor, aBlendSourceFactor, aBlendTargetFactor);
	}

	@Override
	public Stroke duplicate() {
		// Carries the vertex buffer's duplicate and lastU, so the copy can continue the curve.
		CoonsStroke newCoonsStroke = new CoonsStroke(brush, color, blendSourceFactor, blendTargetFactor);
		newCoonsStroke.vertexBuffer = vertexBuffer.duplicate();
		newCoonsStroke.lastU = lastU;
		return newCoonsStroke;
	}

	@Override
	public int getWindowLocation() {
		return -2;
	}

	@Override
	public int getWindowLength() {
		return 4;
	}

	@Override
	public void startWithPoints(List<TouchPoint> points) {
		TouchPoint p1 = points.get(0);
		TouchPoint p2 = points.get(1);
		TouchPoint p3 = points.get(2);

		// Repeating p1 makes the first segment start exactly on it: (p1 + 4·p1 + p1)/6 = p1.
		curve(p1.getX(), p1.getY(), p1.getX(), p1.getY(), p1.getX(), p1.getY(), p2.getX(),
				p2.getY());
		curve(p1.getX(), p1.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(),
				p3.getY());
	}

	@Override
	public void moveWithPoints(List<TouchPoint> points) {
		TouchPoint p1 = points.get(0);
		TouchPoint p2 = points.get(1);
		TouchPoint p3 = points.get(2);
		TouchPoint p4 = points.get(3);
		curve(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(),
				p4.getY());
	}

	@Override
	public void endWithPoints(List<TouchPoint> points) {
		TouchPoint p1 = points.get(0);
		TouchPoint p2 = points.get(1);
		TouchPoint p3 = points.get(2);

		// Mirrors p2 through p3, so p2 = (10,0) and p3 = (20,0) give (30,0). The segment then ends
		// at (p2 + 4·p3 + p4)/6 = p3.
		float p4x = p3.getX() * 2 - p2.getX();
		float p4y = p3.getY() * 2 - p2.getY();

		curve(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4x, p4y);
		lastU = 0;
	}

	@Override
	public void endWithAllPoints(List<TouchPoint> points) {
		List<TouchPoint> remainingPoints = new ArrayList<TouchPoint>(points);
		// Five points give windows 0–3 and 1–4, then the last three go to endWithPoints; at least
		// three points are needed.
		while (remainingPoints.size() > 3) {
			List<TouchPoint> curvePoints = remainingPoints.subList(0, 4);
			moveWithPoints(curvePoints);
			remainingPoints.remove(0);
		}
		endWithPoints(remainingPoints);
		lastU = 0;
	}

	@Override
	public void startToEndWithAllPoints(List<TouchPoint> points) {
		TouchPoint firstPoint = points.get(0);
		TouchPoint lastPointButOne = points.get(points.size() - 2);
		TouchPoint lastPoint = points.get(points.size() - 1);

		List<TouchPoint> remainingPoints = new ArrayList<TouchPoint>(points);
		// Two extra copies of the first point plus a mirrored end point give n windows for n
		// points. The first window starts on the first point and the last ends on the last; at
		// least two points are needed.
		remainingPoints.add(0, firstPoint);
		remainingPoints.add(0, firstPoint);

		float virtualLastPointX = lastPoint.getX() * 2 - lastPointButOne.getX();
		float virtualLastPointY = lastPoint.getY() * 2 - lastPointButOne.getY();

		TouchPoint virtualLastTouchPoint = new TouchPoint(virtualLastPointX, virtualLastPointY,
				lastPoint.getTime());

		remainingPoints.add(virtualLastTouchPoint);

		while (remainingPoints.size() > 3) {
			List<TouchPoint> curvePoints = remainingPoints.subList(0, 4);
			moveWithPoints(curvePoints);
			remainingPoints.remove(0);
		}
	}

	private float lastU;

	/**
	 * Adds the vertices of the cubic B-spline segment defined by the four control points.
	 */
	private void curve(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y) {
		// calculate ax, bx, cx, dx
		float ax = (-1.0f * p1x + 3.0f * p2x - 3.0f * p3x + p4x) / 6.0f;
		float bx = (3.0f * p1x - 6.0f * p2x + 3.0f * p3x) / 6.0f;
		float cx = (-3.0f * p1x + 3.0f * p3x) / 6.0f;
		// At u = 0 the point is (p1 + 4·p2 + p3)/6 and at u = 1 it is (p2 + 4·p3 + p4)/6, so
		// consecutive windows join.
		float dx = (4.0f * p2x + p1x + p3x) / 6.0f;
		// calculate ay, by, cy, dy
		float ay = (-1.0f * p1y + 3 * p2y - 3 * p3y + p4y) / 6;
		float by = (3 * p1y - 6 * p2y + 3 * p3y) / 6;
		float cy = (-3 * p1y + 3 * p3y) / 6;
		float dy = (4 * p2y + p1y + p3y) / 6;
		// value of u starting
		float u = lastU;
		// point size temp value
		float tmpCurrentSize = getCurrentSize();

		long startTime = System.currentTimeMillis();
		// loop u from u0 to 1
		while (u < 1) {
			// calculate point x,y accrding to u and abcds
			float tmpPointX = ((ax * u + bx) * u + cx) * u + dx;
			float tmpPointY = ((ay * u + by) * u + cy) * u + dy;
			// calculate du
			float dux = (3 * ax * u + 2 * bx) * u + cx;
			float duy = (3 * ay * u + 2 * by) * u + cy;
			float du = (float) Math.sqrt(dux * dux + duy * duy);
			// if du is too small, use a straight line instead
			if (du < 2) {
				// Below a speed of 2 the segment barely moves at this u, so the rest is drawn as a
				// straight line to its u = 1 end at constant size.
				float targetPointX = ax + bx + cx + dx;
				float targetPointY = ay + by + cy + dy;
				straightLine(tmpPointX, tmpPointY, targetPointX, targetPointY, tmpCurrentSize, tmpCurrentSize);
				u = 1;
				break;
			}

			// integrating du value for size calculation
			float brushLowSize = getBrush().getLowSize();
			float brushHighSize = getBrush().getHighSize();
			float targetSize = 0f;
			// For the big pen (64, 32), du = 42 gives 64 − 32·32/64 = 48. At or below 10 the
			// target is 64, and above 74 it is 32.
			if (du <= 10) {
				targetSize = brushLowSize;
			} else if (du > (10 + 64)) {
				targetSize = brushHighSize;
			} else {
				targetSize = (float) (brushLowSize - ((du - 10.0) * (brushLowSize - brushHighSize) / 64.0));
			}
			// Size moves by 0.1 per vertex toward the target. The following step u += 1/du spaces
			// vertices about one unit apart; du = 50 gives a step of 0.02.
			if (tmpCurrentSize == targetSize) {
				// same size, do nothing
			} else if (tmpCurrentSize < targetSize) {
				tmpCurrentSize += 0.1;
			} else {
				tmpCurrentSize -= 0.1;
			}
			// add vertex to vertex buffer
			vertexBuffer.addVertex(tmpPointX, tmpPointY, tmpCurrentSize);
			// next u
			u += 1 / du;
		}

		// set current size for next curve
		float lastPointSize = vertexBuffer.getVertexSize(vertexBuffer.count() - 1);
		setCurrentSize(lastPointSize);
		// set u for next curve
		lastU = u - 1.0f;

		long endTime = System.currentTimeMillis();
		Log.v("HW", String.format("curve use time: %d ms", endTime - startTime));
	}

	private void straightLine(float p1x, float p1y, float p2x, float p2y, float beginSize, float endSize) {
		float kx = p2x - p1x;
		float ky = p2y - p1y;
		float ds = endSize - beginSize;
		float du = (float) Math.sqrt(kx * kx + ky * ky);
		float u = 0;
		while (u < 1) {
			float x = kx * u + p1x;
			float y = ky * u + p1y;
			float s = ds * u + beginSize;
			vertexBuffer.addVertex(x, y, s);
			// Coincident points give du = 0, a step of infinity, and a single vertex.
			u += 1.0f / du;
		}
		lastU = 0;
	}
}
