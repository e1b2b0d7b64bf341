/*
 * A leaf glyph holding one char. Instances are shared through CharacterFactory, so position,
 * bounds and style come from the GlyphContext passed in, not from fields. draw fills the column
 * under the char across the parent's full height with the background color (white by default). It
 * tints that column when the context cp is selected, draws the underline and strike lines, and
 * then draws the text. Absolute bounds are the parent's absolute bounds plus the context bounds,
 * moved down so the char sits on the parent's bottom edge. Child editing and getMaxCp() throw
 * UnSupportMethodException; getMaxCp(GlyphContext) returns the context cp instead.
 */
package com.selsario.cloudnote.editor.typo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.exception.UnSupportMethodException;

/**
 * Single character node<br>
 * <b>attention: please use CharacterFactory to create the object</b>
 * 
 *
 */
public class Character extends Glyph{
	private char ch;
	
	public Character(char ch) {
		this.ch = ch;
	}
	
	@Override
	public void draw(Canvas canvas, GlyphContext gc) {
		// gc and its property set are dereferenced throughout, so draw needs a non-null context.
		Paint p = PaintFactory.getPaint(gc.getPropertySet());
		Rect r = this.getAbsBounds(gc);
		
		Paint background = PaintFactory.getPaint(null);
		background.setColor(((Integer)gc.getPropertySet().get(PropertyId.text_background,Color.WHITE)));
		
		// The rectangle takes the char's horizontal extent but the parent's full height, so
		// background and selection tint cover the whole line box and not only the glyph.
		Rect c = new Rect(r.left, gc.getParent().getAbsBounds(null).top, r.right, gc.getParent().getAbsBounds(null).bottom);
		canvas.drawRect(c, background);
		
		if (Editor.getInstance().getSelection().containCp(gc.getCp())) {
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(EditorDefine.SELECT_BACKGROUND_COLOR);
			// 64 out of 255 makes the tint about a quarter opaque, so the background and text stay
			// visible under it.
			backgroundPaint.setAlpha(64);
			canvas.drawRect(c, backgroundPaint);
		}
		
		if ((Boolean)gc.getPropertySet().get(PropertyId.text_underline,false)) {
			canvas.drawLine(r.left, r.bottom - p.descent(),r.right, r.bottom - p.descent(), p);
		}
		if ((Boolean)gc.getPropertySet().get(PropertyId.text_strike, false)) {
			canvas.drawLine(r.left, r.bottom - (p.descent() - p.ascent())/2, r.right, r.bottom - (p.descent() - p.ascent())/2, p);
		}

		// The baseline is placed ascent below the top; with top 100 and ascent -15, text is drawn
		// at y 115.
		canvas.drawText(java.lang.Character.toString(ch), r.left, r.top - p.ascent(), p);
	}
	
	/**
	 * get the y offset
	 * 
	 * @param gc {@link GlyphContext}
	 * @return y offset
	 */
	private int getYOffset(GlyphContext gc){
		// This is the parent height minus the char height, read from the parent's raw bounds
		// field. A parent of 30 and a char of 20 give 10, which pushes the char down so chars of
		// different sizes share a bottom edge.
		return gc.getParent().bounds.bottom - gc.getParent().bounds.top - gc.getBounds().bottom + gc.getBounds().top;
	}

	@Override
	public int getHitGlyphCp(Point p, GlyphContext gc) {
		// Hit testing is never resolved at this level; the result is always -1.
		return -1;
	}

	@Override
	public Rect getAbsBounds(GlyphContext gc) {
		Rect r = null;
		// Returns null when the context has no bounds or the parent has no absolute bounds.
		if (gc.getBounds() != null) {
			Rect rect = gc.getParent().getAbsBounds(gc);
			if (rect != null) {
				r = new Rect(rect.left + gc.getBounds().left, rect.top + gc.getBounds().top + getYOffset(gc),
						rect.left + gc.getBounds().right, rect.top + gc.getBounds().bottom + getYOffset(gc));
			}
		}
		return r;
	}

	@Override
	public Rect getAbsBoundsByCp(int cp, GlyphContext gc) {
		// The char answers only for the one position its context gives it.
		if (cp == gc.getCp()) {
			return getAbsBounds(gc);
		} else {
			return null;
		}
	}

	@Override
	public void insert(Glyph g, int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	@Override
	public void append(Glyph g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	@Override
	public void remove(Glyph g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	@Override
	public void remove(int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public int getMaxCp(){
		// A shared instance has no single position of its own, so the position must come from a
		// context.
		throw new UnSupportMethodException("Character don't support getMaxCp() method, please user getMaxCp(GlyphContext)");
	}
	
	public int getMaxCp(GlyphContext gc){
		return gc.getCp();
	}
	
	@Override
	public void setCp(int cp) {
		super.setCp(cp);
	}
}
