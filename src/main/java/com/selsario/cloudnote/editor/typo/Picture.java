/*
 * Draws a picture node of the document and answers position queries for the single cp it occupies.
 * draw paints only when both the picture width and height properties are set. It fills the
 * background, adds a selection tint, then draws the bitmap from the picture fragment found at this
 * node's cp. Paths beginning with image/note_icon get an icon layout: a centred bitmap, a shadowed
 * frame, an optional clipped caption and an optional progress percentage, both read from the
 * picture_extras map. Bounds are stored relative to the parent and made absolute by adding the
 * parent's absolute origin.
 */
package com.selsario.cloudnote.editor.typo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.DefaultPaint;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.exception.UnSupportMethodException;

import java.util.HashMap;

/**
 * 图片节点
 */
public class Picture extends Glyph {

	public Picture() {
		super();
	}

	@Override
	public void draw(Canvas canvas, GlyphContext gc) {
		// 26: 显示高度, 25: 显示宽度
		if (propertySet.contain(PropertyId.picture_height) && propertySet.contain(PropertyId.picture_width)) {

			Paint p = PaintFactory.getPaint(null);
			p.setColor((Integer) propertySet.get(PropertyId.picture_background, Color.WHITE));
			canvas.drawRect(getAbsBounds(null), p);
			// The tint goes on after the background and before the bitmap, which is then drawn on
			// top of it.
			if (Editor.getInstance().getSelection().containCp(this.getCp())) {
				Paint paint = new Paint();
				paint.setColor(EditorDefine.SELECT_BACKGROUND_COLOR);
				paint.setAlpha(64);
				canvas.drawRect(getAbsBounds(null), paint);
			}

			// left and top start at the node's absolute corner and are shifted below only for icon
			// pictures.
			int left = getAbsBounds(null).left;
			int top = getAbsBounds(null).top;
			Bitmap bitmap = null;

			Fragment fragment = Editor.getInstance().getDocument().getFragmentContainCp(this.getCp());
			if (fragment instanceof PictureFragment) {
				bitmap = ((PictureFragment) fragment).getBitmap();
				if (((PictureFragment) fragment).getPicPath().startsWith("image/note_icon")) {
					if (bitmap != null) {
						// Centres the bitmap horizontally and drops it by an eighth of the height:
						// width 200, bitmap width 120 and height 160 give left+40 and top+20.
						left += ((Integer) propertySet.get(PropertyId.picture_width) - bitmap.getWidth()) / 2;
						top += (Integer) propertySet.get(PropertyId.picture_height) / 8;
					}
					p.setShadowLayer(5.0F, 3.0F, 3.0F, Color.MAGENTA);
					Rect rect = getAbsBounds(null);
					// The frame is 10 px narrower and shorter than the bounds, and the caption
					// baseline and progress text are placed against this reduced rectangle.
					rect.bottom -= 10;
					rect.right -= 10;
					canvas.drawRect(rect, p);

					if (propertySet.contain(PropertyId.picture_extras)) {
						HashMap<String, Object> map = (HashMap<String, Object>) propertySet
								.get(PropertyId.picture_extras);
						if (map.containsKey("text")) {
							String text = (String) map.get("text");
							// Both paint sizes follow the picture height; with height 160 the
							// arguments are 60 and 40.
							Paint paint = PaintFactory.getPaintByLineHeight(
									((Integer) propertySet.get(PropertyId.picture_height) / 8) * 3,
									(Integer) propertySet.get(PropertyId.picture_height) / 4);
							paint.setColor(Color.BLACK);
							text = clipText(text, paint, rect.width());

							float x = getAbsBounds(null).left;
							// The caption is clipped to the frame width but centred over the full
							// picture width.
							x = x + ((Integer) propertySet.get(PropertyId.picture_width) - paint.measureText(text)) / 2;
							canvas.drawText(text, x, rect.bottom - paint.descent(), paint);
						}

						if (map.containsKey("progress")) {
							// progress is a Float fraction truncated to a whole percent, so 0.456
							// is drawn as 45%, 10 px right of the bitmap's shifted left edge.
							String progress = String.valueOf(((int) (100 * ((Float) map.get("progress")))));
							progress = progress + "%";
							Paint paint = new DefaultPaint();
							paint.setTextSize(20.0f);
							paint.setColor(Color.BLACK);
							canvas.drawText(progress, left + (bitmap == null ? 0 : bitmap.getWidth()) + 10, rect.centerY() - paint.descent(),
									paint);
						}
					}

				}
			}

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, left, top, null);
				// The bitmap is recycled right after drawing, so this reference must not be drawn
				// or read again.
				bitmap.recycle();
			}

		}
	}

	// 图片节点不能添加子节点
	@Override
	public void insert(Glyph g, int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	// 图片节点不能添加子节点
	@Override
	public void append(Glyph g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	// 图片节点不能删除子节点
	@Override
	public void remove(Glyph g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	// 图片节点不能删除子节点
	@Override
	public void remove(int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	@Override
	public int getHitGlyphCp(Point p, GlyphContext gc) {
		// The result is this node's single cp when the point lies inside its absolute bounds,
		// otherwise -1.
		if (intersects(p, null)) {
			return getCp();
		}

		return -1;
	}

	@Override
	public int getMaxCp() {
		// A picture occupies exactly one cp, so its first and last cp are the same.
		return getCp();
	}

	// 取图片绝对坐标
	@Override
	public Rect getAbsBounds(GlyphContext gc) {
		Rect absBounds = null, parentBounds = null;

		// Null results when no relative bounds are set or the parent has no absolute bounds.
		if (bounds != null) {
			parentBounds = getParent().getAbsBounds(null);
			if (parentBounds != null) {
				absBounds = new Rect(parentBounds.left + bounds.left, parentBounds.top + bounds.top, parentBounds.left
						+ bounds.right, parentBounds.top + bounds.bottom);
			}
		}

		return absBounds;
	}

	@Override
	public Rect getAbsBoundsByCp(int cp, GlyphContext gc) {
		if (cp == getCp()) {
			return getAbsBounds(null);
		}

		return null;
	}

	/**
	 * Text that does not fit keeps a head and a tail around "...". prePos is the last index whose
	 * running rounded width is at most max. For example, 10 chars with prePos 7 keep 2 head chars,
	 * "..." and 2 tail chars. With prePos 3 or less, the first prePos+1 chars are kept, so at
	 * least one char of a non-empty text remains.
	 */
	private String clipText(String text, Paint paint, int max) {
		float[] widths = new float[text.length()];

		paint.getTextWidths(text, widths);
		int sum = 0;
		// prePos starts at 0, so a first char wider than max still counts as fitting; empty text
		// skips the loop and comes back unchanged.
		int prePos = 0;
		for (int i = 0; i < text.length(); i++) {
			sum += Math.round(widths[i]);
			if (sum > max) {
				break;
			} else {
				prePos = i;
			}
		}

		// The text is changed only when some char did not fit.
		if (prePos < (text.length() - 1)) {
			if (prePos > 3) {
				text = text.substring(0, (prePos - 3) / 2) + "..."
						+ text.substring(text.length() - (prePos - 3) / 2);
			} else {
				text = text.substring(0, prePos + 1);
			}
		}

		return text;
	}
}
