/*
 * The base node of the document tree. It is a multi-layer circular linked node carrying an
 * optional PropertySet. Subclasses supply length, cp numbering and cp lookup. Most overrides
 * narrow the node's link getters to Fragment, so callers need no casts.
 */
package com.selsario.cloudnote.editor.core;

import com.selsario.cloudnote.editor.compose.Composition;
import com.selsario.cloudnote.editor.ds.MultiLayerCircularLinkedNode;
import com.selsario.cloudnote.editor.style.PropertySet;

public abstract class Fragment extends MultiLayerCircularLinkedNode implements Composition {

	private PropertySet propertySet;

	public abstract int length();
	
	public abstract void refreshCp();
	
	public abstract Fragment getFragmentContainCp(int cp);

	@Override
	public Fragment getChild(int index) {
		return (Fragment) super.getChild(index);
	}

	@Override
	public Fragment getParent() {
		return (Fragment) super.getParent();
	}

	@Override
	public Fragment getChildHead() {
		return (Fragment) super.getChildHead();
	}

	@Override
	public Fragment next() {
		return (Fragment) super.next();
	}

	@Override
	public Fragment previous() {
		return (Fragment) super.previous();
	}

	public void insert(Fragment g, int index) {
		super.insert(g, index);
	}

	public void append(Fragment g) {
		super.append(g);
	}

	public void remove(Fragment g) {
		super.remove(g);
	}

	/**
	 * Finds the child at index first, then removes that node by reference through
	 * remove(Fragment).
	 */
	public void remove(int index) {
		Fragment g = getChild(index);
		remove(g);
	}

	public PropertySet getPropertySet() {
		return propertySet;
	}

	/**
	 * Builds a fresh PropertySet and copies every id/value pair into it, so later adding or
	 * removing keys on the argument does not change this fragment's set. A null argument throws on
	 * getAllPropertyId.
	 */
	public void setPropertySet(PropertySet propertySet) {
		this.propertySet = new PropertySet();
		for (int propertyId : propertySet.getAllPropertyId()) {
			this.propertySet.put(propertyId, propertySet.get(propertyId));
		}
	}

	public int indexOf(Fragment fragment) {
		return super.indexOf(fragment);
	}
}
