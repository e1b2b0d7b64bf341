/*
 * Breaks the paragraph at cp into two lines. atBack puts the break behind the character at cp
 * instead of in front of it. Fragments after the break move into a new paragraph that is given the
 * old line's property set. That paragraph is inserted after the old one, or before it when the
 * break falls at the very front. Cps of the document, the old block and the later page blocks are
 * then shifted, and the old and new lines are laid out again.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.InsertParagraphCompositor;
import com.selsario.cloudnote.editor.compose.ParagraphReCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;

public class EnterCommand implements ReverseCommander{

	private int cp;
	private boolean atBack;

	public EnterCommand(int cp, boolean atBack) {
		this.cp = cp;
		this.atBack = atBack;
	}

	@Override
	public void execute() {
		int tmpCp = cp;
		if (tmpCp != -1) {
			Fragment fragment = Editor.getInstance().getDocument().getFragmentContainCp(tmpCp);
			if (fragment != null) {

				Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
				Paragraph para = (Paragraph) fragment.getParent();
				Paragraph newPara = new Paragraph();
				newPara.setPropertySet(para.getPropertySet());

				// insertIndex is where the new paragraph goes in the document; length counts the
				// cps moved out of para.
				int insertIndex = -1;
				int length = 0;

				// This branch is taken when the break does not fall exactly at the fragment's
				// front or exactly at its end, so the fragment itself must be split.
				if ((fragment.getCp() != tmpCp || atBack) && (fragment.getMaxCp() != tmpCp || !atBack) ) {

					// Split point: cp itself when in front, cp + 1 when behind. Example: cp 7
					// behind gives cleavage(8), keeping cp 7 on the old line.
					tmpCp += (atBack ? 1 : 0);

					if (fragment instanceof TextFragment) {
						TextFragment tf = (TextFragment) fragment;
						tf.cleavage(tmpCp);

						insertIndex = Editor.getInstance().getDocument().indexOf(para) + 1;
						Fragment frag = fragment.next();
						do {
							Fragment next = frag.next();
							length += frag.length();
							para.remove(frag);
							newPara.append(frag);
							frag = next;
						} while (frag != para.getChildHead());

					}

				} else if (fragment.getMaxCp() == tmpCp && atBack) {

					insertIndex = Editor.getInstance().getDocument().indexOf(para) + 1;

					// When nothing follows the fragment, the new line gets one EMPTY_CHAR
					// placeholder with the fragment's style, so it still holds a cp.
					if (fragment != para.getChildHead().previous()) {

						Fragment frag = fragment.next();
						do {
							Fragment next = frag.next();
							length += frag.length();
							para.remove(frag);
							newPara.append(frag);
							frag = next;
						} while (frag != para.getChildHead());
					} else {
						Fragment frag = new TextFragment(String.valueOf(EditorDefine.EMPTY_CHAR));
						frag.setPropertySet(fragment.getPropertySet());
						newPara.append(frag);
					}

				} else if (fragment.getCp() == tmpCp && !atBack) {

					// A break in front of the first fragment moves nothing; an empty line goes in
					// at para's own index, ahead of it.
					if (para.getChildHead() == fragment) {
						insertIndex = Editor.getInstance().getDocument().indexOf(para);
						Fragment frag = new TextFragment(String.valueOf(EditorDefine.EMPTY_CHAR));
						frag.setPropertySet(fragment.getPropertySet());
						newPara.append(frag);
					} else {
						insertIndex = Editor.getInstance().getDocument().indexOf(para) + 1;
						Fragment frag = fragment;
						do {
							Fragment next = frag.next();
							length += frag.length();

							para.remove(frag);
							newPara.append(frag);
							frag = next;
						} while (frag != para.getChildHead());

					}
				}

				Editor.getInstance().getDocument().refreshCp();
				// Only when fragments moved does the old block shrink, the blocks after it shift
				// down and para get composed again.
				if (length > 0) {
					block.setMaxCp(block.getMaxCp() - length);
					Editor.getInstance().getPage()
							.setMaxCp(Editor.getInstance().getPage().getMaxCp() - length);
					if (block != block.getParent().getChildHead().previous()) {
						refreshGlyphCp(block.next(), -length);
					}

					ParagraphReCompositor prCompositor = new ParagraphReCompositor();
					prCompositor.setComposition(para);
					prCompositor.compose();
				}

				// When the new line goes in ahead of para, para's own block moves down by the new
				// line's length too; otherwise only the blocks after it move.
				if (insertIndex == Editor.getInstance().getDocument().indexOf(para)) {
					refreshGlyphCp(block, newPara.length());
				} else {
					if (block != block.getParent().getChildHead().previous()) {
						refreshGlyphCp(block.next(), newPara.length());
					}
				}

				Editor.getInstance().getPage().setMaxCp(	Editor.getInstance().getPage().getMaxCp() + newPara.length());

				Editor.getInstance().getDocument().insert(newPara, insertIndex);

				// Cps are refreshed after the insert so the new paragraph has its positions before
				// it is composed.
				Editor.getInstance().getDocument().refreshCp();
				InsertParagraphCompositor iCompositor = new InsertParagraphCompositor();
				iCompositor.setComposition(newPara);
				iCompositor.compose();

				if(Editor.getInstance().needRequestLayout())
					Editor.getInstance().requestLayout();
				Editor.getInstance().forceInvalidate();
				Editor.getInstance().scrollToCaret();

				// The caret goes to the start of the line below the break: cp itself, or one further
				// when the break was behind cp or a line went in front of cp's line.
				Editor.getInstance().getCaret().setCaretPos(cp + (atBack
						|| insertIndex < Editor.getInstance().getDocument().indexOf(para) ? 1 : 0), false);

			}

		}


	}

	@Override
	public void unexecute() {
		if(cp == 1){
			DeleteCommand command = new DeleteCommand(cp + 1, false);
			command.execute();
		}else{
			DeleteCommand command = new DeleteCommand(cp + (atBack ? 1 : 0), false);
			command.execute();
		}

	}

	/**
	 * Shifts cp and maxCp by offset for glyph and each later sibling up to the parent's head,
	 * recursing into children; glyphs with cp -1 are skipped together with their children.
	 */
	private void refreshGlyphCp(Glyph glyph,int offset){
		Glyph g = glyph;
		 do{
			Glyph nextG = g.next();
			 if(g.getCp() != -1){
				g.setCp(g.getCp() + offset);
				g.setMaxCp(g.getMaxCp() + offset);

				if(g.getChildHead() != null)
					refreshGlyphCp(g.getChildHead(),offset);
			}

			g = nextG;
		}while(g != glyph.getParent().getChildHead());
	}

}
