/*
 * A glyph whose children are rows kept in a circular list. It draws each child and finds the
 * character position under a point by finding the first child whose vertical span contains the
 * point. It also finds bounds or the row for a given character position. Children are always
 * called with a null context. Lookups by cp first reject any cp outside [getCp(), getMaxCp()].
 */
package com.selsario.cloudnote.editor.typo;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class Block extends Glyph{
	@Override
	public void draw(Canvas canvas, GlyphContext gc) {
		// The list is circular, so the loop starts at the head and stops when next() wraps back to
		// it; each child is visited once.
		if (this.getChildHead() != null) {
			Glyph head = getChildHead();
			Glyph tmp = head;
			do {
				tmp.draw(canvas, null);
				tmp = tmp.next();
			} while (tmp != head);
		}
	}

	@Override
	public int getHitGlyphCp(Point p, GlyphContext gc){
		if (this.getChildHead() != null) {
			Glyph head = this.getChildHead();
			Glyph tmp = head;
			do {
				Rect r = tmp.getAbsBounds(null);
				// The first child whose vertical span covers p.y decides the result. An x outside
				// it is pulled one pixel inside, so with left 10 and x 3, x becomes 11. The
				// caller's Point is changed in place.
				if (r.top <= p.y && r.bottom >= p.y) {
					if (r.left > p.x) {
						p.set(r.left + 1, p.y);
					} else if (r.right < p.x) {
						p.set(r.right - 1, p.y);
					}
					
					int hitCp = tmp.getHitGlyphCp(p, null);
					// A miss inside the matching row ends the search with -1; later rows are not
					// tried.
					if (hitCp != -1) {
						return hitCp;
					} else {
						return -1;
					}
				}
				tmp = tmp.next();
			} while (tmp != head);
			
			return -1;
		} else {
			return -1;
		}
	}

	@Override
	public Rect getAbsBoundsByCp(int cp, GlyphContext gc){
		if (cp < getCp() || cp > getMaxCp()) {
			return null;
		}
		
		// The child head is not null-checked here, so a block whose cp range covers cp must have
		// at least one child.
		Glyph head = getChildHead();
		Glyph tmp = head;
		do {
			Rect r = tmp.getAbsBoundsByCp(cp, null);
			if (r != null) {
				return r;
			}
			tmp = tmp.next();
		} while (tmp != head);
		return null;
	}
	
	public Row getRowContainCp(int cp){
		if (cp < getCp() || cp > getMaxCp()) {
			return null;
		}
		Glyph head = getChildHead();
		Glyph tmp = head;
		Row r = null;
		do {
			if (cp >= tmp.getCp() && cp <= tmp.getMaxCp()) {
				// Every child is cast to Row, so a child of another type throws
				// ClassCastException.
				r = (Row)tmp;
				return r;
			}
			tmp = tmp.next();
		} while (tmp != head);
		return null;
	}
}
