package com.selsario.cloudnote.editor.typo;

import android.graphics.Rect;

import com.selsario.cloudnote.editor.style.PropertySet;

/**
 * the context of {@link Glyph}<br>
 * <b>attention: the class is for get Glyph temporary info. It doesn't modify any info</b>
 * 
 *
 */
public class GlyphContext {
	/**
	 * Per-use data for a shared Character: bounds within the parent, style, cp and parent glyph.
	 * All fields are set once in the constructor.
	 */
	private Rect bounds;
	private PropertySet propertySet;
	/**
	 * character position
	 */
	private int cp;
	private Glyph parent;
	
	public GlyphContext(Rect bounds,PropertySet propertySet,int cp,Glyph parent){
		this.bounds = bounds;
		this.propertySet = propertySet;
		this.cp = cp;
		this.parent = parent;
	}

	public Rect getBounds() {
		return bounds;
	}

	public PropertySet getPropertySet() {
		return propertySet;
	}

	public int getCp() {
		return cp;
	}

	public Glyph getParent() {
		return parent;
	}
}
