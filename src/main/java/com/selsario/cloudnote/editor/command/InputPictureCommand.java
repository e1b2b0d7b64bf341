/*
 * Inserts a picture at a character position and undoes it by deleting that position. execute sizes
 * the picture with getFitSize and places it before, after or inside the fragment holding cp. It
 * removes a lone '\0' placeholder fragment if the picture replaced one, then renumbers the
 * document. It then patches the cp ranges of layout blocks and the page by hand, recomposes the
 * touched row and moves the caret past the picture. The document, layout, caret and selection are
 * all reached through the shared Editor instance.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.editor.typo.Row;
import com.selsario.cloudnote.util.BitmapUtils;

public class InputPictureCommand implements ReverseCommander {

	/**
	 * Character position of the caret. With atBack set the picture goes after it, otherwise before
	 * it, so the picture lands at cp + 1 or at cp.
	 */
	private int cp;
	private boolean atBack;
	private String picturePath;

	public InputPictureCommand(int cp, boolean atBack, String picturePath) {
		this.cp = cp;
		this.atBack = atBack;
		this.picturePath = picturePath;
	}

	@Override
	public void execute() {
		int tmpCp = cp;
		int width = getFitSize(picturePath)[0];
		int height = getFitSize(picturePath)[1];
		Fragment frag = new PictureFragment(picturePath);
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.picture_height, height);
		propertySet.put(PropertyId.picture_width, width);
		frag.setPropertySet(propertySet);

		// A picture occupies one cp.
		int cpOffset = 1, insertCp = tmpCp + (atBack ? 1 : 0);
		boolean removeEmptyChar = false;

		Fragment fragment = Editor.getInstance().getDocument()
				.getFragmentContainCp(tmpCp);
		// The caret side, read from the editor, picks the case. Before the fragment's first cp,
		// the picture goes in front of it. After its last cp, it goes right after it. Anything
		// else is a text fragment split at insertCp, with the picture placed after the first part;
		// only a text fragment can be split here.
		if (tmpCp == fragment.getCp()
				&& !Editor.getInstance().getCaret().isAtBack()) {
			fragment.getParent().insert(frag,
					fragment.getParent().indexOf(fragment));
		} else if (tmpCp == fragment.getMaxCp()
				&& Editor.getInstance().getCaret().isAtBack()) {
			fragment.getParent().insert(frag,
					fragment.getParent().indexOf(fragment) + 1);
		} else {
			if (fragment instanceof TextFragment) {
				((TextFragment) fragment).cleavage(insertCp);
				fragment.getParent().insert(frag,
						fragment.getParent().indexOf(fragment) + 1);
			}
		}

		// A fragment holding only '\0' is the placeholder for an empty line. It is removed, and
		// since the picture takes its single cp, the shift for later positions drops from 1 to 0.
		if (fragment instanceof TextFragment
				&& ((TextFragment) fragment).getText().equals(String.valueOf(
						'\0'))) {
			fragment.getParent().remove(fragment);
			cpOffset = cpOffset - 1;
			insertCp = insertCp - 1;
			removeEmptyChar = true;
		}

		Editor.getInstance().getDocument().refreshCp();

		// Layout is patched rather than rebuilt. The block holding tmpCp grows by cpOffset, later
		// blocks and their glyphs shift by cpOffset, and the page max cp grows. Nothing is
		// recomposed when no block or row holds tmpCp.
		Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
		if (block != null) {
			Row row = block.getRowContainCp(tmpCp);
			if (row != null) {
				block.setMaxCp(block.getMaxCp() + cpOffset);
				// The last sibling is the head's previous in the circular list, so there is
				// nothing to shift when this block is last.
				if (block != block.getParent().getChildHead().previous()) {
					refreshGlyphCp(block.next(), cpOffset);
				}
				Editor.getInstance()
						.getPage()
						.setMaxCp(
								Editor.getInstance().getPage().getMaxCp()
										+ cpOffset);

				Fragment composeFrag;
				// Composing from the fragment before the picture reflows the row they share. A
				// picture at the head of its paragraph composes from itself.
				if (frag == frag.getParent().getChildHead()) {
					composeFrag = frag;
				} else {
					composeFrag = frag.previous();
				}
				PartFragmentCompositor pCompositor = new PartFragmentCompositor();
				pCompositor.setComposition(composeFrag);
				pCompositor.compose();

				if (Editor.getInstance().needRequestLayout()) {
					Editor.getInstance().requestLayout();
				}
				Editor.getInstance().forceInvalidate();

				// Example: cp 7 at back puts the caret at 8. On an empty line cpOffset is 0, so
				// the caret stays at 7 on its back side.
				Editor.getInstance()
						.getCaret()
						.setCaretPos(tmpCp + cpOffset,
								removeEmptyChar ? true : atBack);
				Editor.getInstance().scrollToCaret();
			}
		}
	}

	@Override
	public void unexecute() {
		// Passes the cp where execute put the picture: cp + 1 after, cp before.
		int startCp = cp + (atBack ? 1 : 0); // start
		DeleteCommand command = new DeleteCommand(startCp, true);
		command.execute();
	}

	/**
	 * Adds offset to cp and maxCp of glyph and of each later sibling, recursing into children,
	 * until the walk wraps to the parent's head. Glyphs at cp -1 are skipped with their children.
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

	/**
	 * Returns {width, height}. Emoji and checkbox paths get fixed squares, and note icons get half
	 * by a quarter of Define.widthPx. Other images keep their ratio and fit the width less 40 if
	 * relatively wider, else the height less 200. Example: a 2000x1000 image with widthPx 1080 and
	 * heightPx 1920 is wider, so it becomes 1040 by 520.
	 */
	private int[] getFitSize(String picPath) {
		int[] fitSize = new int[2];
		if (picPath.startsWith("emoji/emoji-")) {
			fitSize[0] = 60;
			fitSize[1] = 60;
		} else if (picPath.startsWith("editor/checkbox")) {
			fitSize[0] = 45;
			fitSize[1] = 45;
		} else if (picPath.startsWith("image/note_icon")) {
			fitSize[0] = Define.widthPx / 2;
			fitSize[1] = Define.widthPx / 4;
		} else {
			int[] size = BitmapUtils.getImageWH(picturePath);
			if (size[0] * Define.heightPx > size[1] * Define.widthPx) {
				fitSize[0] = Define.widthPx - 40;
				fitSize[1] = fitSize[0] * size[1] / size[0];
			} else {
				fitSize[1] = Define.heightPx - 200;
				fitSize[0] = fitSize[1] * size[0] / size[1];
			}
		}
		return fitSize;
	}

}
