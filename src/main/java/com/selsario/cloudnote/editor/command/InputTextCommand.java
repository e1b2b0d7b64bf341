/*
 * Inserts a string at a character position and undoes it by deleting the inserted span. execute
 * puts the text into the text fragment at cp. At any other fragment it puts the text into a
 * neighbouring text fragment or a new one. It then renumbers the document, shifts layout cp ranges
 * by the added length, recomposes from the changed fragment and moves the caret after the text.
 * removeEmptyChar records whether a '\0' placeholder was replaced, so unexecute can put one back.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.editor.typo.Row;

public class InputTextCommand implements ReverseCommander {

	private int cp;
	private boolean atBack;
	private String text;
	/**
	 * Written by execute and read by unexecute, so unexecute must follow the matching execute.
	 */
	private boolean removeEmptyChar;

	public InputTextCommand(int cp, boolean atBack, String text) {
		this.cp = cp;
		this.atBack = atBack;
		this.text = text;
	}

	@Override
	public void execute() {
		int tmpCp = cp;
		Fragment fragment = Editor.getInstance().getDocument()
				.getFragmentContainCp(tmpCp);
		if (fragment != null) {
			int cpOffset = 0;
			removeEmptyChar = false;
			cpOffset += text.length();
			Fragment composeFrag = fragment;
			// A replaced '\0' reuses its one cp, so the shift is one less. Example: "ab" over '\0'
			// moves later positions by 1, not 2.
			if (fragment instanceof TextFragment) {
				// Remove \0 by inserting text.
				if (((TextFragment) fragment).getText().equals(
						String.valueOf('\0'))) {
					((TextFragment) fragment).setText(text);
					cpOffset = cpOffset - 1;
					removeEmptyChar = true;
				} else {
					((TextFragment) fragment).insertText(tmpCp
							+ (atBack ? 1 : 0), text);
				}
			} else {
				// At a non-text fragment such as a picture, the caret side picks the neighbour.
				// After it, the text goes at the start of the next text fragment unless that would
				// wrap to the head. Before it, the text is appended to the previous text fragment
				// unless this fragment is the head. Otherwise a new text fragment with an empty
				// property set goes beside it.
				if (Editor.getInstance().getCaret().isAtBack()) {
					Fragment nextFrag = fragment.next();
					if (nextFrag != fragment.getParent().getChildHead()
							&& nextFrag instanceof TextFragment) {
						((TextFragment) nextFrag).insertText(nextFrag.getCp(),
								text);
						composeFrag = nextFrag;
					} else {
						Fragment frag = new TextFragment(text);
						PropertySet propertySet = new PropertySet();
						frag.setPropertySet(propertySet);
						fragment.getParent().insert(
								frag,
								fragment.getParent().indexOf(fragment) + 1);
						composeFrag = frag;
					}
				} else {
					Fragment prevFrag = fragment.previous();
					if (fragment != fragment.getParent().getChildHead()
							&& prevFrag instanceof TextFragment) {
						((TextFragment) prevFrag).appendText(text);
						composeFrag = prevFrag;
					} else {
						Fragment frag = new TextFragment(text);
						PropertySet propertySet = new PropertySet();
						frag.setPropertySet(propertySet);
						fragment.getParent()
								.insert(frag,
										fragment.getParent().indexOf(fragment));
						composeFrag = frag;
					}
				}
			}

			Editor.getInstance().getDocument().refreshCp();

			// Same layout patch as for a picture: the block grows, later blocks and glyphs shift,
			// and the page max cp grows. It is skipped when tmpCp lies outside any block or row.
			Block block = Editor.getInstance().getPage()
					.getBlockContainCp(tmpCp);
			if (block != null) {
				Row row = block.getRowContainCp(tmpCp);
				if (row != null) {
					block.setMaxCp(block.getMaxCp() + cpOffset);
					if (block != block.getParent().getChildHead().previous()) {
						refreshGlyphCp(block.next(), cpOffset);
					}
					Editor.getInstance()
							.getPage()
							.setMaxCp(
									Editor.getInstance().getPage().getMaxCp()
											+ cpOffset);

					PartFragmentCompositor pCompositor = new PartFragmentCompositor();
					pCompositor.setComposition(composeFrag);
					pCompositor.compose();

					if (Editor.getInstance().needRequestLayout()) {
						Editor.getInstance().requestLayout();
					}
					Editor.getInstance().forceInvalidate();

					// Example: cp 5 at back with "abc" puts the caret at 8 on its back side.
					Editor.getInstance()
							.getCaret()
							.setCaretPos(tmpCp + cpOffset,
									removeEmptyChar ? true : atBack);
					Editor.getInstance().scrollToCaret();
				}
			}
		}
	}

	@Override
	public void unexecute() {
		// This is the span the insert took. For example, cp 5 at back with "abc" gives 6 to 8. Text
		// that replaced a '\0' starts at cp, and a new '\0' goes in front of it so the line stays.
		int start = cp + (atBack && !removeEmptyChar ? 1 : 0); // start
		if (removeEmptyChar) {
			new InputTextCommand(start++, false, String.valueOf('\0')).execute();
		}
		int end = start + text.length() - 1; // end
		DeleteSegmentCommand command = new DeleteSegmentCommand(start, end);
		command.execute();
	}

	/**
	 * Shifts cp and maxCp of glyph, its later siblings and their children by offset, skipping
	 * glyphs at cp -1, until the walk wraps to the head.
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

}
