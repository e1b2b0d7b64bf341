/*
 * Lays out and paints one line of a paragraph covering the cps from getCp() to getMaxCp(), and
 * maps between points, cps and rectangles within it. For each cp the code fetches the fragment
 * that holds it. A text char is measured with the fragment's paint and advances an x offset, with
 * its glyph coming from CharacterFactory. A picture is a child glyph looked up by cp and moves the
 * offset to its right edge. draw, getHitGlyphCp and getAbsBoundsByCp repeat this same walk, so a
 * change to how widths are measured has to be made in all three. The first row of a paragraph also
 * paints a bullet or a number left of its bounds, and curWidth is set from outside and read only
 * by lackOfSpace.
 */
package com.selsario.cloudnote.editor.typo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;

public class Row extends Glyph {
	private int curWidth;

	@Override
	public void draw(Canvas canvas, GlyphContext gc) {
		// The whole row is treated as visible, so every char and picture in it is drawn.
		draw(canvas, gc, getAbsBounds(gc));
	}
	public void draw(Canvas canvas, GlyphContext gc,Rect visiblerange) {
		// A row with cp -1 holds nothing and draws nothing, not even its background.
		if (getCp() != -1) {
			Paint p = PaintFactory.getPaint(null);
			p.setColor(Color.WHITE);
			// The white band spans x from 0 to Define.widthPx whatever the row's left edge is, so
			// it also covers the margin where list markers are drawn.
			canvas.drawRect(new Rect(0, getAbsBounds(null).top, Define.widthPx, getAbsBounds(null).bottom), p);
			// 处理列表
			if (this == getParent().getChildHead()) {
				// Only the first row of its parent gets a marker, and the bullet wins over
				// numbering when both flags are set.
				Paragraph para = Editor.getInstance().getDocument().getParagraphContainCp(getCp());
				if (para != null) {
					PropertySet propertySet = para.getPropertySet();
					// 处理固定符号列表
					if ((Boolean) propertySet.get(PropertyId.paragraph_list_symbol, false)) {
						p = PaintFactory.getPaint(null);
						p.setColor(Color.BLACK);
						// The marker is right-aligned to end exactly at the row's left edge, with
						// its baseline at the row centre plus the descent.
						canvas.drawText(String.valueOf('●'),
								getAbsBounds(null).left - Math.round(p.measureText(String.valueOf('●'))),
								getAbsBounds(null).centerY() + p.descent(), p);
					} else if((Boolean) propertySet.get(PropertyId.paragraph_list_num, false) && getListIndex()>=1){
						// 处理编号列表
						String listIndex = String.valueOf(getListIndex()) + String.valueOf('.');
						// A list index below 1 draws no number; otherwise the label reads like 3.
						p = PaintFactory.getPaint(null);
						p.setColor(Color.BLACK);
						canvas.drawText(listIndex,
								getAbsBounds(null).left - Math.round(p.measureText(listIndex)),
								getAbsBounds(null).centerY() + p.descent(), p);	
						
					}
				}
			}

			// xoffset is relative to the row, so each char rect is row-local and is handed to the
			// character with this row in its GlyphContext.
			int xoffset = 0;
			for (int i = getCp(); i <= getMaxCp(); i++) {
				Fragment frag = Editor.getInstance().getDocument().getFragmentContainCp(i);

				if (frag instanceof TextFragment) {
					java.lang.Character curChar = ((TextFragment) frag).getChar(i);
					if (curChar != null) {
						p = PaintFactory.getPaint(frag.getPropertySet());
						
						float[] width = new float[1];
						p.getTextWidths(String.valueOf(curChar), width);
						int rowHeight = Math.round(p.descent() - p.ascent());
						// Each char takes its height from its own paint, so mixed font sizes give
						// rects of different heights, all with top 0.
						Rect bounds = new Rect(xoffset, 0, Math.round(width[0]) + xoffset, rowHeight);
						xoffset += Math.round(width[0]);
						com.selsario.cloudnote.editor.typo.Character character = CharacterFactory.getCharacter(curChar);
						GlyphContext charGlyphContext = new GlyphContext(bounds, frag.getPropertySet(), i, this);
						// Chars outside visiblerange are still measured, so the offset stays
						// correct for the chars after them.
						if(Rect.intersects(character.getAbsBounds(charGlyphContext), visiblerange)){
							character.draw(canvas, charGlyphContext);
						}
					}
				} else if (frag instanceof PictureFragment) {
					Glyph g = getGlyphContainCp(i);
					if (g != null) {
						// Chars after a picture continue from its relative right edge.
						xoffset = g.getBounds(null).right;
						if(Rect.intersects(g.getAbsBounds(null), visiblerange)){
							g.draw(canvas, null);
						}
					}
				}
			}
		}
	}

	@Override
	public int getHitGlyphCp(Point p, GlyphContext gc) {
		int cp = -1;

		if (getCp() != -1) {
			// Unlike draw, the offset here starts at the absolute left edge because it is compared
			// with the touch x. A char is hit once its right edge reaches p.x: with left 100 and
			// widths 10 and 12, x 115 passes 110 and stops at 122 on the second char. Text checks
			// only x.
			int xoffset = getAbsBounds(null).left;
			for (int i = getCp(); i <= getMaxCp(); i++) {
				Fragment frag = Editor.getInstance().getDocument().getFragmentContainCp(i);
				if (frag instanceof TextFragment) {
					java.lang.Character curChar = ((TextFragment) frag).getChar(i);
					if (curChar != null) {
						Paint paint = PaintFactory.getPaint(frag.getPropertySet());
						float[] width = new float[1];
						paint.getTextWidths(String.valueOf(curChar), width);
						xoffset += Math.round(width[0]);
						if (p.x <= xoffset) {
							cp = i;
							break;
						}
					}
				} else if (frag instanceof PictureFragment) {
					Glyph g = getGlyphContainCp(i);
					if (g != null) {
						if (g.intersects(p, null)) {
							cp = i;
							break;
						} else {
							// A missed picture moves the offset to its absolute right edge.
							xoffset = g.getAbsBounds(null).right;
						}
					}
				}
			}
			if (cp == -1) {
				// A point past the last char falls back to the last cp, so -1 comes back only for
				// an empty row.
				cp = getMaxCp();
			}
		}

		return cp;
	}

	/**
	 * 检测行操作时，本行是否有足够的空间放下新加的子节点对象
	 * 
	 * @param insertChildWidth
	 *            子节点宽度
	 * @return 返回true是无足够空间， 返回false的话有足够空间
	 */
	public boolean lackOfSpace(int insertChildWidth) {
		// An equal width still fits: parent width 300, curWidth 280 and a child of 20 give 300,
		// which is not greater, so false.
		int maxWidth = getParent().getBounds(null).right - getParent().getBounds(null).left;
		if (curWidth + insertChildWidth > maxWidth) {
			return true;
		}
		return false;
	}

	public int getCurWidth() {
		return curWidth;
	}

	public void setCurWidth(int curWidth) {
		this.curWidth = curWidth;
	}

	@Override
	public Rect getAbsBoundsByCp(int cp, GlyphContext gc) {
		// Null results outside the row's cp range, or when no char or picture sits at cp.
		if (cp >= getCp() && cp <= getMaxCp()) {
			int xoffset = 0;
			for (int i = getCp(); i <= getMaxCp(); i++) {
				Fragment frag = Editor.getInstance().getDocument().getFragmentContainCp(i);
				if (frag instanceof TextFragment) {
					java.lang.Character curChar = ((TextFragment) frag).getChar(i);
					if (curChar != null) {
						Paint p = PaintFactory.getPaint(frag.getPropertySet());
						float[] width = new float[1];
						p.getTextWidths(String.valueOf(curChar), width);
						int rowHeight = Math.round(p.descent() - p.ascent());
						Rect bounds = new Rect(xoffset, 0, Math.round(width[0]) + xoffset, rowHeight);

						xoffset += Math.round(width[0]);
						if (cp == i) {
							com.selsario.cloudnote.editor.typo.Character c = CharacterFactory
									.getCharacter(curChar);
							GlyphContext glyphContext = new GlyphContext(bounds, frag.getPropertySet(), i, this);
							return c.getAbsBounds(glyphContext);
						}
					}
				} else if (frag instanceof PictureFragment) {
					Glyph g = getGlyphContainCp(i);
					if (g != null) {
						if (cp == g.getCp()) {
							return g.getAbsBounds(null);
						}
						xoffset = g.getBounds(null).right;
					}
				}
			}
		}
		return null;
	}

	private Glyph getGlyphContainCp(int cp) {
		if (cp >= getCp() && cp <= getMaxCp()) {
			// Children form a ring through next(), so the walk stops on returning to the head, and
			// only an exact cp match is found.
			if (getChildHead() == null) {
				return null;
			}
			Glyph g = getChildHead();
			do {
				if (g.getCp() == cp) {
					return g;
				}
				g = g.next();
			} while (g != getChildHead());
		}
		return null;
	}
	
	// 向前数连续的编号列表段落，得到本段的编号
	private int getListIndex(){
		Paragraph paragraph = Editor.getInstance().getDocument().getParagraphContainCp(getCp());
		int index=-1;
		// Gives -1 when this paragraph is not numbered. Otherwise it walks back through sibling
		// paragraphs, counting each numbered one with content, until it meets an unnumbered
		// paragraph or has counted the first sibling. With unnumbered A, numbered B and numbered C
		// (this one), the result is 2. An empty numbered paragraph adds nothing but does not end
		// the run.
		if(paragraph!=null && (Boolean) paragraph.getPropertySet().get(PropertyId.paragraph_list_num, false)){
			index=0;
			do{
				if(!(Boolean) paragraph.getPropertySet().get(PropertyId.paragraph_list_num, false)){
					return index;
				}
				if(paragraph.getChildHead()!=null && paragraph.length()>=1){
					index++;
				}
				paragraph = (Paragraph) paragraph.previous();
				
			}while(paragraph!=paragraph.getParent().getChildHead().previous());
		}
		return index;
	}
	public Picture getPictureContainCp(int cp){
		if (cp >= getCp() && cp <= getMaxCp()) {
			if (getChildHead() == null) {
				return null;
			}
			Glyph g = getChildHead();
			do {
				if (g.getCp() == cp) {
					// A child at cp that is not a Picture makes this cast throw
					// ClassCastException, so callers must pass the cp of a picture.
					return (Picture) g;
				}
				g = g.next();
			} while (g != getChildHead());
		}
		return null;
	}
}
