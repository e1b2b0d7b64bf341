/*
 * A glyph whose children are blocks. Drawing and bounds by cp walk the circular child list the
 * same way Block does. Hit testing pulls a point above the first child or below the last child
 * into that child's span. It then asks each child in turn and returns the first result that isn't
 * -1. getBlockContainCp returns the first child whose cp range covers the given cp.
 */
package com.selsario.cloudnote.editor.typo;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class Page extends Glyph{
	@Override
	public void draw(Canvas canvas, GlyphContext gc) {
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
				// With a first block whose top is 50, y 10 becomes 51. A point at or below the
				// last block's bottom becomes bottom minus 1. The caller's Point is changed in
				// place.
				if (tmp == this.getChildHead() && r.top >= p.y) {
					p.set(p.x, r.top + 1);
				} else if (tmp == this.getChildHead().previous() && r.bottom <= p.y) {
					p.set(p.x, r.bottom - 1);
				}
				
				int hitCp = tmp.getHitGlyphCp(p, null);
				// Unlike Block, a miss here moves on to the next child instead of stopping.
				if (hitCp != -1) {
					return hitCp;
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
		
		// The range check is the only guard, so a page whose cp range covers cp must have
		// children.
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
	
	public Block getBlockContainCp(int cp){
		if (cp < getCp() || cp > getMaxCp()) {
			return null;
		}
		Glyph head = getChildHead();
		Glyph tmp = head;
		Block r = null;
		do {
			if (cp >= tmp.getCp() && cp <= tmp.getMaxCp()) {
				// Every child is cast to Block, so a child of another type throws
				// ClassCastException.
				r = (Block)tmp;
				return r;
			}
			tmp = tmp.next();
		} while (tmp != head);
		return null;
	}
}
