/*
 * A Paint that gives NUL characters ('\0') zero width, and that scales ascent and descent by a
 * text line height factor when its PropertySet holds one. The measuring overrides let the
 * superclass measure first. measureText then subtracts, for each NUL in the range, the width a
 * plain Paint at the same text size gives a NUL. getTextWidths instead sets the slot of each NUL
 * to zero. Both constructors turn on anti-aliasing and start the text size at 20 times
 * Define.DENSITY.
 */
package com.selsario.cloudnote.editor.style;

import android.graphics.Paint;

import com.selsario.cloudnote.define.Define;

public class DefaultPaint extends Paint{
	private PropertySet propertySet;
	
	public DefaultPaint(){
		super();
	
		setAntiAlias(true);
		setTextSize(20 * Define.DENSITY);
	}
	
	public DefaultPaint(PropertySet propertySet){
		this();
		
		this.propertySet = propertySet;
	}
	
	/**
	 * A new Paint is built on every call and set to this paint's current text size, so the width
	 * removed follows the size in use at the time of measuring.
	 */
	private float getEmptyCharWidth(){
		Paint p = new Paint();
		p.setTextSize(getTextSize());
		return p.measureText(String.valueOf('\0'));
	}
	
	@Override
	public float measureText(char[] text, int index, int count) {
		float width = super.measureText(text, index, count);
		// Each NUL costs one subtraction; measuring "a\0b" returns the super width minus one NUL
		// width.
		for (int i = index; i < index + count; i++) {
			if (text[i] == '\0') {
				width -= getEmptyCharWidth();
			}
		}
		return width;
	}
	
	@Override
	public float measureText(CharSequence text, int start, int end){
		float width = super.measureText(text,start,end);
		for (int i = start; i < end; i++) {
			if (text.charAt(i) == '\0') {
				width -= getEmptyCharWidth();
			}
		}
		return width;
	}
	
	@Override
	public int getTextWidths(char[] text, int index, int count, float[] widths) {
		int num = super.getTextWidths(text, index, count, widths);
		for (int i = index; i < index + count; i++) {
			if (text[i] == '\0') {
				// widths is filled from slot 0 for the measured range, so text position i maps to
				// slot i - index.
				widths[i - index] = 0;
			}
		}
		return num;
	}
	
	@Override
	public int getTextWidths(CharSequence text, int start, int end, float[] widths) {
		int num = super.getTextWidths(text, start, end, widths);
		for (int i = start; i < end; i++) {
			if (text.charAt(i) == '\0') {
				widths[i - start] = 0;
			}
		}
		return num;
	}
	
	@Override
	public int getTextWidths(String text, float[] widths) {
		int num = super.getTextWidths(text, widths);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\0') {
				widths[i] = 0;
			}
		}
		return num;
	}
	
	@Override
	public float ascent() {
		float f = 0.0f;
		// The value must be a Float, or the cast throws. With a factor of 1.5 and a super ascent
		// of -20, this returns -30.
		if (propertySet != null && propertySet.contain(PropertyId.text_line_height)) {
			float ascent = super.ascent();
			f = ((Float)propertySet.get(PropertyId.text_line_height, 1.0f)) * ascent;
		} else {
			f = super.ascent();
		}
		
		return f;
	}
	
	@Override
	public float descent() {
		float f = 0.0f;
		// Descent gets the same factor, so descent() - ascent() grows in proportion. For example,
		// 1.5 times (5 - -20) gives 37.5.
		if (propertySet != null && propertySet.contain(PropertyId.text_line_height)) {
			float descent = super.descent();
			f = ((Float)propertySet.get(PropertyId.text_line_height, 1.0f)) * descent;
		} else {
			f = super.descent();
		}
		
		return f;
	}
	
}
