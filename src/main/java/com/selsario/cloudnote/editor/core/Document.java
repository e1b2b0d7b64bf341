/*
 * The root of the fragment tree. Its children are treated as Paragraphs, and its cp range spans
 * the whole text. It sums child lengths and finds the leaf or paragraph that covers a cp. For
 * re-numbering, it resets its own range to -1 and lets each leaf, visited in order, extend that
 * range.
 */
package com.selsario.cloudnote.editor.core;

import com.selsario.cloudnote.editor.compose.Composition;

public class Document extends Fragment implements Composition {

	@Override
	public int length() {
		int ret = 0;

		// 所有段落字数的总和
		Fragment child = getChildHead();
		// The do-while reads getChildHead() with no null check, so length needs at least one
		// child.
		do {// 遍历所有孩子节点
			ret += child.length();
			child = child.next();
		} while (child != getChildHead());

		return ret;
	}

	public Fragment getFragmentContainCp(int cp) {
		if (cp >= getCp() && cp <= getMaxCp()) {
			if (getChildHead() != null) {
				Fragment child = getChildHead();
				do {// 遍历所有孩子节点
					Fragment fragment = child.getFragmentContainCp(cp);
					if (fragment != null) {// 递归的查找
						return fragment;
					}
					child = child.next();
				} while (child != getChildHead());
			}
		} else if (cp - getMaxCp() == 1) {
			if (getChildHead() != null) {
				Paragraph p = (Paragraph) getChildHead().previous();
				if (p.getChildHead() != null) {
					return p.getChildHead().previous();
				}
			}
		}
		return null;
	}

	@Override
	public void refreshCp() {
		setCp(-1);
		setMaxCp(-1);
		if (getChildHead() != null) {
			Fragment child = getChildHead();
			do {// 遍历所有孩子节点
				child.refreshCp();
				child = child.next();
			} while (child != getChildHead());
		}
	}
	
	/**
	 * Checks paragraphs' own ranges only. A paragraph whose cps are still -1 never matches.
	 */
	public Paragraph getParagraphContainCp(int cp) {
		if (cp >= getCp() && cp <= getMaxCp()) {
			if (getChildHead() != null) {
				Paragraph child = (Paragraph) getChildHead();
				do {// 遍历所有孩子节点
					if (cp >= child.getCp() && cp <= child.getMaxCp()) {
						return child;
					}
					child = (Paragraph) child.next();
				} while (child != getChildHead());
			}
		}
		return null;
	}
}
