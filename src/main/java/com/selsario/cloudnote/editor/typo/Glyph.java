/*
 * The base node of the layout tree, built on a multi-layer circular linked node. Each glyph's
 * bounds are relative to its parent. getAbsBounds adds the parent's absolute offset recursively up
 * to a parentless root, whose bounds count as absolute. A new glyph starts with cp and max cp at
 * -1. The cast overrides narrow node results to Glyph, so every node in the tree must be a Glyph.
 */
package com.selsario.cloudnote.editor.typo;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.selsario.cloudnote.editor.ds.MultiLayerCircularLinkedNode;
import com.selsario.cloudnote.editor.style.PropertySet;

public abstract class Glyph extends MultiLayerCircularLinkedNode{
	/**
	 * The bounds are relative to the parent and stay null until set. The setBounds* helpers read
	 * them and so need them to be non-null.
	 */
	protected Rect bounds;
	protected PropertySet propertySet;
	
	public Glyph(){
		this.setCp(-1);
		this.setMaxCp(-1);
	}
	
	public abstract void draw(Canvas canvas,GlyphContext gc);
	
	public abstract int getHitGlyphCp(Point p,GlyphContext gc);
	
	public abstract Rect getAbsBoundsByCp(int cp, GlyphContext gc);
	
	public Rect getBounds(GlyphContext gc){
		return this.bounds;
	}
	
	public void setBounds(Rect r){
		this.bounds = r;
	}
	
	public void setBoundsLeft(int left){
		// A new Rect replaces the old one instead of changing it, so a Rect returned earlier by
		// getBounds keeps its old values.
		this.bounds = new Rect(left, bounds.top, bounds.right, bounds.bottom);
	}
	
	public void setBoundsTop(int top){
		this.bounds = new Rect(bounds.left, top, bounds.right, bounds.bottom);
	}
	
	public void setBoundsRight(int right){
		this.bounds = new Rect(bounds.left, bounds.top, right, bounds.bottom);
	}
	
	public void setBoundsBottom(int bottom){
		this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bottom);
	}
	
	public Rect getAbsBounds(GlyphContext gc){
		Rect r = null;
		if (bounds != null) {
			// For a non-root glyph, child bounds (5, 10, 25, 30) under a parent at absolute (100,
			// 200) become (105, 210, 125, 230).
			if (this.getParent() == null) {
				r = this.bounds;
			} else {
				Rect rect = this.getParent().getAbsBounds(gc);
				// A null anywhere up the chain makes the result null.
				if (rect != null) {
					r = new Rect(rect.left + this.bounds.left, rect.top + this.bounds.top, 
							rect.left + bounds.right, rect.top + bounds.bottom);
				}
			}
		}

		return r;
	}
	
	public boolean intersects(Point p, GlyphContext gc){
		Rect r = getAbsBounds(gc);
		if (r != null) {
			// Android's Rect.contains includes the left and top edges and excludes the right and
			// bottom edges.
			return r.contains(p.x, p.y);
		} else {
			return false;
		}
	}
	
	public void setPropertySet(PropertySet propertySet) {
		// Entries are copied into a new set, so later puts on the argument don't reach this glyph,
		// but the values themselves are the same objects. The argument must not be null.
		this.propertySet = new PropertySet();
		for(int id : propertySet.getAllPropertyId()) {
			this.propertySet.put(id, propertySet.get(id));
		}
	}
	
	//
	// Cast Method
	//
	
	@Override
	public Glyph getChild(int index) {
		// The cast throws ClassCastException if a non-Glyph node was linked in.
		return (Glyph)super.getChild(index);
	}
	
	@Override
	public Glyph getChildHead() {
		return (Glyph)super.getChildHead();
	}
	
	@Override
	public Glyph getParent() {
		return (Glyph)super.getParent();
	}
	
	@Override
	public Glyph next(){
		return (Glyph)super.next();
	}
	
	@Override
	public Glyph previous() {
		return (Glyph)super.previous();
	}
	
	public void insert(Glyph g,int index){
		super.insert(g, index);
	}
	
	public void append(Glyph g) {
		super.append(g);
	}
	
	public void remove(Glyph g) {
		super.remove(g);
	}
	
	@Override
	public void remove(int index) {
		super.remove(index);
	}
	
	public int indexOf(Glyph node) {
		return super.indexOf(node);
	}
}
