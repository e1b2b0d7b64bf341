/*
 * A leaf fragment holding a run of text, with one cp per character from getCp to getMaxCp. It
 * edits its string by cp and can split itself in two at a cp. In refreshCp it takes the next cp
 * range after the document's current max.
 */
package com.selsario.cloudnote.editor.core;

import com.selsario.cloudnote.exception.UnSupportMethodException;

public class TextFragment extends Fragment{

	private String text;
	
	public TextFragment(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int length() {
		return text != null ? text.length() : 0;
	}

	public Fragment getFragmentContainCp(int cp) {
		return (cp >= getCp() && cp <= getMaxCp()) ? this : null;
	}
	
	@Override
	public void insert(Fragment g, int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public void append(Fragment g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public void remove(Fragment g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public void remove(int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	public void insertText(int cp, String str) {
		if (cp >= getCp() && cp <= getMaxCp()) {
			// cp - getCp() is the offset within text, so str goes before the character at cp.
			// Example: range 5..9 and cp 7 insert at offset 2. A cp just before the range
			// prepends, one just after appends, and any other cp is ignored.
			text = text.substring(0, cp - getCp()) + str + text.substring(cp - getCp());
		} else if (cp == getCp() - 1) {
			text = str + text;
		} else if (cp == getMaxCp() + 1) {
			text = text + str;
		}
	}
	
	public void appendText(String str) {
		text = (text == null ? "" : text) + str;
	}
	
	public void deleteText(int cp) {
		if (cp >= getCp() && cp <= getMaxCp()) {
			// Removes the character at cp. At the last cp nothing follows, so only the prefix is
			// kept.
			text = text.substring(0, cp - getCp()) + (cp < getMaxCp() ? text.substring(cp - getCp() + 1) : "");
		}
	}
	
	@Override
	public void refreshCp() {
		setCp(-1);
		setMaxCp(-1);
		// Null or empty text gets no cps and leaves the document's range unchanged.
		if (text != null && !text.equals("")) {
			int max_cp = getParent().getParent().getMaxCp();
			if (max_cp == -1) {//初始文档
				setCp(1);//第一Pharagraph内容
				setMaxCp(this.length());
				getParent().getParent().setCp(getCp());
			} else {
				setCp(max_cp + 1);
				setMaxCp(max_cp + this.length());
			}
			getParent().getParent().setMaxCp(getMaxCp());
			getParent().setMaxCp(getMaxCp());
			if (getParent().getCp() == -1) {
				getParent().setCp(getCp());/* 段落没内容 ，置一个内容 */
			}
		}
	}

	public void cleavage(int cp) {
		// cp must lie after the first character, so both halves are non-empty. Example: range 5..9
		// and cp 7 keep offsets 0-1 and move offsets 2-4 into a new fragment. That fragment goes
		// right after this one, with a copy of its properties.
		if (cp > getCp() && cp <= getMaxCp()) {
			String prevStr = text.substring(0, cp - getCp());
			String nextStr = text.substring(cp - getCp());
			text = prevStr;
			Fragment fragment = new TextFragment(nextStr);
			fragment.setPropertySet(getPropertySet());
			getParent().insert(fragment, getParent().indexOf(this) + 1);
		}
	}
	
	public Character getChar(int cp) {
		// Gives null for a cp outside this fragment's range.
		return (cp >= getCp() && cp <= getMaxCp()) ? text.charAt(cp - getCp()) : null;
	}
}
