/*
 * Pastes a list of fragments at a character position, copying each one first, and undoes the paste
 * by deleting the pasted span. For each item, execute finds the fragment holding the running
 * position and inserts before it, after it, or after splitting a text fragment. A paragraph at a
 * line's start or end becomes a sibling line. Inside a line, the line's tail moves into the pasted
 * paragraph and segmented is set. Each insert renumbers the document, patches block and page cp
 * ranges and recomposes; the layout request and redraw run once at the end.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.InsertParagraphCompositor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;

import java.util.ArrayList;

public class PasteCommand implements ReverseCommander {

	private int cp;
	private boolean atBack;
	/**
	 * A new list holding the caller's items, so later changes to the caller's list do not change
	 * what is pasted or undone.
	 */
	private ArrayList<Fragment> data;
	/**
	 * Set by any mid-line paragraph paste and never cleared; unexecute uses it to rejoin the split
	 * line.
	 */
	private boolean segmented;

	public PasteCommand(int cp, boolean atBack, ArrayList<Fragment> data) {
		this.cp = cp;
		this.atBack = atBack;
		this.data = new ArrayList<Fragment>(data);
	}

	@Override
	public void execute() {
		int tmpCp = cp;
		for (int i = 0; i < data.size(); i++) {
			Fragment frag = copyData(data.get(i));
			Fragment fragment = Editor.getInstance().getDocument()
					.getFragmentContainCp(tmpCp);
			// tmpCp runs ahead by each item's length. Example: cp 3 at back with a first item of
			// length 2 gives insertCp 4, and the next item gets insertCp 6.
			int insertCp = tmpCp + (atBack ? 1 : 0);
			tmpCp += frag.length();
			// insertCp at the fragment's first cp means before it, at one past its last cp means
			// after it, and anything else means inside it.
			if (fragment.getCp() == insertCp) {
				if (fragment == fragment.getParent().getChildHead()
						&& frag instanceof Paragraph) {
					if (frag instanceof Paragraph) {
						insertParagraph((Paragraph) frag, fragment, true);
					}
				} else {
					if (frag instanceof Paragraph) {
						insertParagraphNeedSegment((Paragraph) frag, fragment,
								true);
					} else {
						insertFragment(frag, fragment, true);
					}
				}
			} else if (fragment.getMaxCp() == insertCp - 1) {
				if (fragment == fragment.getParent().getChildHead().previous()
						&& frag instanceof Paragraph) {
					insertParagraph((Paragraph) frag, fragment, false);
				} else {
					if (frag instanceof Paragraph) {
						insertParagraphNeedSegment((Paragraph) frag, fragment,
								false);
					} else {
						insertFragment(frag, fragment, false);
					}
				}
			} else {
				// Only a text fragment is split here; the item goes after its first part.
				if (fragment instanceof TextFragment) {
					((TextFragment) fragment).cleavage(insertCp);
					if (frag instanceof Paragraph) {
						insertParagraphNeedSegment((Paragraph) frag, fragment,
								false);
					} else {
						insertFragment(frag, fragment, false);
					}
				}
			}
		}

		if (Editor.getInstance().needRequestLayout()) {
			Editor.getInstance().requestLayout();
		}
		Editor.getInstance().forceInvalidate();
		Editor.getInstance().scrollToCaret();
	}

	/**
	 * Builds a new fragment with the same text or picture path and hands it the source's property
	 * set. For a paragraph, it walks the circular child list once and copies only text and picture
	 * children, so the paragraph needs at least one child. Other fragment types give null.
	 */
	static Fragment copyData(Fragment fragment) {
		Fragment copyFragment = null;
		if (fragment instanceof Paragraph) {
			copyFragment = new Paragraph();
			copyFragment.setPropertySet(fragment.getPropertySet());
			Fragment child = fragment.getChildHead();
			do {
				Fragment frag = null;
				if (child instanceof TextFragment) {
					frag = new TextFragment(((TextFragment) child).getText());
				} else if (child instanceof PictureFragment) {
					frag = new PictureFragment(
							((PictureFragment) child).getPicPath());
				}
				if (frag != null) {
					frag.setPropertySet(child.getPropertySet());
					copyFragment.append(frag);
				}
				child = child.next();
			} while (child != fragment.getChildHead());
		} else if (fragment instanceof TextFragment) {
			copyFragment = new TextFragment(
					((TextFragment) fragment).getText());
			copyFragment.setPropertySet(fragment.getPropertySet());
		} else if (fragment instanceof PictureFragment) {
			copyFragment = new PictureFragment(
					((PictureFragment) fragment).getPicPath());
			copyFragment.setPropertySet(fragment.getPropertySet());
		}

		return copyFragment;
	}

	/**
	 * Inserts para as a new line before or after fragment's paragraph. In front, blocks are
	 * shifted from the looked-up block onward; after, from the block after it. The page then grows
	 * and InsertParagraphCompositor lays out para.
	 */
	private void insertParagraph(Paragraph para, Fragment fragment,
			boolean insertIntoFront) {
		// The block is looked up while fragment's cp is still old, as in insertFragment.
		Block block = Editor.getInstance().getPage()
				.getBlockContainCp(fragment.getCp());
		fragment.getParent()
				.getParent()
				.insert(para,
						(insertIntoFront ? 0 : 1)
								+ fragment.getParent()
										.getParent()
										.indexOf(fragment.getParent()));

		Editor.getInstance().getDocument().refreshCp();
		if (insertIntoFront) {
			refreshGlyphCp(block, para.length());
		} else {
			if (block != block.getParent().getChildHead().previous()) {
				refreshGlyphCp(block.next(), para.length());
			}
		}

		Editor.getInstance()
				.getPage()
				.setMaxCp(
						Editor.getInstance().getPage().getMaxCp()
								+ para.length());

		InsertParagraphCompositor iCompositor = new InsertParagraphCompositor();
		iCompositor.setComposition(para);
		iCompositor.compose();
	}

	/**
	 * Puts insertFrag beside fragment in the same paragraph. The block holding fragment grows
	 * before insertion, while fragment's cp is unchanged. Composition starts from the fragment
	 * just before the new one, or from the new one when it becomes the head.
	 */
	private void insertFragment(Fragment insertFrag, Fragment fragment,
			boolean insertIntoFront) {
		Fragment composeFrag;
		if (insertIntoFront) {
			if (fragment == fragment.getParent().getChildHead()) {
				composeFrag = insertFrag;
			} else {
				composeFrag = fragment.previous();
			}
		} else {
			composeFrag = fragment;
		}

		Block block = Editor.getInstance().getPage()
				.getBlockContainCp(fragment.getCp());
		block.setMaxCp(block.getMaxCp() + insertFrag.length());

		fragment.getParent().insert(
				insertFrag,
				(insertIntoFront ? 0 : 1)
						+ fragment.getParent().indexOf(fragment));
		Editor.getInstance().getDocument().refreshCp();

		if (block != block.getParent().getChildHead().previous()) {
			refreshGlyphCp(block.next(), insertFrag.length());
		}
		Editor.getInstance()
				.getPage()
				.setMaxCp(
						Editor.getInstance().getPage().getMaxCp()
								+ insertFrag.length());

		PartFragmentCompositor pCompositor = new PartFragmentCompositor();
		pCompositor.setComposition(composeFrag);
		pCompositor.compose();
	}

	/**
	 * Splits the line at the insertion point. Every fragment after it moves to the end of the
	 * pasted paragraph, which then goes after the old line. Example: pasting paragraph "XY" into
	 * "abcd" after "ab" leaves "ab" and "XYcd". Layout is patched twice: it shrinks by the moved
	 * length and the head part is recomposed, then it grows by frag's full length and frag is
	 * composed.
	 */
	private void insertParagraphNeedSegment(Paragraph frag, Fragment fragment,
			boolean insertIntoFront) {
		segmented = true;
		Paragraph para = (Paragraph) fragment.getParent();
		Fragment fragment1 = insertIntoFront ? fragment.previous() : fragment;
		fragment = insertIntoFront ? fragment : fragment.next();
		int length = 0;
		do {
			Fragment nextF = fragment.next();
			length += fragment.length();
			para.remove(fragment);
			frag.append(fragment);
			fragment = nextF;
		} while (fragment != para.getChildHead());

		Editor.getInstance().getDocument().refreshCp();

		Block block = Editor.getInstance().getPage()
				.getBlockContainCp(para.getCp());
		block.setMaxCp(block.getMaxCp() - length);
		if (block != block.getParent().getChildHead().previous()) {
			refreshGlyphCp(block.next(), -length);
		}
		Editor.getInstance()
				.getPage()
				.setMaxCp(
						Editor.getInstance().getPage().getMaxCp() - length);

		PartFragmentCompositor pCompositor = new PartFragmentCompositor();
		pCompositor.setComposition(fragment1);
		pCompositor.compose();

		para.getParent().insert(
				frag,
				para.getParent().indexOf(para) + 1);

		Editor.getInstance().getDocument().refreshCp();
		// block still holds the old line, so later paragraphs shift by frag's full length, which
		// includes the moved tail.
		if (block != block.getParent().getChildHead().previous()) {
			refreshGlyphCp(block.next(), frag.length());
		}
		Editor.getInstance()
				.getPage()
				.setMaxCp(
						Editor.getInstance().getPage().getMaxCp()
								+ frag.length());

		InsertParagraphCompositor iCompositor = new InsertParagraphCompositor();
		iCompositor.setComposition(frag);
		iCompositor.compose();
	}

	/**
	 * Shifts cp and maxCp of glyph, its later siblings and their children by offset, skipping
	 * glyphs at cp -1.
	 */
	private void refreshGlyphCp(Glyph glyph, int offset) {
		Glyph g = glyph;
		do {
			Glyph nextG = g.next();
			if (g.getCp() != -1) {
				g.setCp(g.getCp() + offset);
				g.setMaxCp(g.getMaxCp() + offset);
				if (g.getChildHead() != null) {
					refreshGlyphCp(g.getChildHead(), offset);
				}
			}
			g = nextG;
		} while (g != glyph.getParent().getChildHead());
	}

	@Override
	public void unexecute() {
		// Deleted span. For example, cp 3 at back with data lengths 2 and 4 gives 4 to 9.
		int start = cp + (atBack ? 1 : 0); // start
		// Starting one below start makes the summed lengths give an inclusive last cp.
		int end = start - 1;
		for (Fragment frag : data) {
			end += frag.length(); // end
		}
		DeleteSegmentCommand command = new DeleteSegmentCommand(start, end);
		command.execute();
		// A line that the paste split is joined again: its second part now starts at start.
		if (segmented) {
			new DeleteCommand(start, false).execute();
		}
	}

}
