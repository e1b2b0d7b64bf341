package com.selsario.cloudnote.editor.style;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.selsario.cloudnote.define.Define;

import java.util.Set;

public class PaintFactory {
	
	/**
	 * get the {@link Paint} object<br>
	 * construct {@link Paint} object according to given propertySet
	 * 
	 * @param propertySet word's style info
	 * @return paint object
	 */
	public static Paint getPaint(PropertySet propertySet){
		Paint p = new DefaultPaint(propertySet);
		if (propertySet != null) {
			Set<Integer> propertyIds = propertySet.getAllPropertyId();
			boolean bold = false;
			boolean italic = false;
			for (Integer id : propertyIds) {
				if (id == PropertyId.text_bold) {
					// Bold and italic must be Boolean, and size and color must be Integer. Other
					// types throw ClassCastException, and a null value throws on unboxing.
					bold = (Boolean)propertySet.get(id);
				} else if (id == PropertyId.text_italic) {
					italic = (Boolean)propertySet.get(id);
				} else if (id == PropertyId.text_size) {
					// text_size is unscaled. For example, 16 at DENSITY 2 gives 32.
					p.setTextSize((Integer)propertySet.get(id) * Define.DENSITY);
				} else if (id == PropertyId.text_color) {
					p.setColor((Integer)propertySet.get(id));
				}
			}
			if (!propertyIds.contains(PropertyId.text_size)) {
				p.setTextSize(20*Define.DENSITY);
			}
			if (bold && italic) {
				p.setTypeface(Typeface.create("serif", Typeface.BOLD_ITALIC));
			} else if (bold) {
				p.setTypeface(Typeface.create("serif", Typeface.BOLD));
			} else if (italic) {
				p.setTypeface(Typeface.create("serif", Typeface.ITALIC));
			} else {
				p.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			}
			return p;
		} else {
			return p;
		}
	}

	/**
	 * get the {@link Paint} object<br>
	 * construct {@link Paint} object according to the given height requirement
	 * 
	 * @param maxHeight max height requirement
	 * @param minHeight min height requirement
	 * @return paint object
	 */
	public static Paint getPaintByLineHeight(float maxHeight, float minHeight) {
		Paint p = new DefaultPaint();
		int size = 20;
		float height = 0.0f;
		// Once a size has been too low, a size too high means no size fits between the bounds:
		// the size below is kept.
		boolean grown = false;
		while (height < minHeight || height > maxHeight) {
			p.setTextSize(size);
			height = p.descent() - p.ascent();
			if ( height < minHeight) {
				size += 1;
				grown = true;
			} else if (height > maxHeight) {
				if (grown) {
					p.setTextSize(size - 1);
					break;
				}
				size -= 1;
			}
		}
		return p;
	}
}
