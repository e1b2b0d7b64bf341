package com.selsario.cloudnote.editor.core;

/**
 * Inner node holding the leaf fragments of one paragraph. Its length is the sum of its children's
 * lengths. Cp lookup delegates to the first child that covers the cp. refreshCp resets its range
 * to -1 so the leaves can set it again.
 */
public class Paragraph extends Fragment{

	@Override
	public int length() {
		int ret = 0;

		// An empty paragraph has length 0 instead of failing in the do-while, which expects a
		// head.
		if (getChildHead() == null) {
			return ret;
		}

		// 所有text的字数总和
		Fragment child = getChildHead();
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
}
