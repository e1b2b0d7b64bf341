/*
 * Lays out one paragraph as a new Block at the end of the editor's Page during a full document
 * pass. The block is placed under the current last block, or at the page top, with zero height and
 * appended. Each fragment is then handed to a text or picture compositor, and the block's bottom
 * is set from its last row. Margins missing from the paragraph's properties count as 0 here.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Rect;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Page;
import com.selsario.cloudnote.editor.typo.Row;

public class ParagraphCompositor implements Compositor {

    private Paragraph p;

    @Override
    public void compose() {

        if (p == null)
            return;

        Page page = Editor.getInstance().getPage();

        Block block = new Block();

        if (page.getChildHead() != null) {
            Block lastBlock = (Block) page.getChildHead().previous();
            PropertySet ps = p.getPropertySet();
            int left = (Integer) ps.get(PropertyId.paragraph_margin_left, 0);
            int top = lastBlock.getBounds(null).bottom
                    + (Integer) ps.get(PropertyId.paragraph_margin_top, 0);
            int right = page.getBounds(null).right
                    - (Integer) ps.get(PropertyId.paragraph_margin_right, 0);
            int bottom = lastBlock.getBounds(null).bottom
                    + (Integer) ps.get(PropertyId.paragraph_margin_top, 0);
            block.setBounds(new Rect(left, top, right, bottom));
        } else {
            PropertySet ps = p.getPropertySet();
            int left = (Integer) ps.get(PropertyId.paragraph_margin_left, 0);
            int top = (Integer) ps.get(PropertyId.paragraph_margin_top, 0);
            int right = page.getBounds(null).right
                    - (Integer) ps.get(PropertyId.paragraph_margin_right, 0);
            int bottom = (Integer) ps.get(PropertyId.paragraph_margin_top, 0);
            block.setBounds(new Rect(left, top, right, bottom));
        }

        // Appended before the fragments are composed: the fragment compositors receive only the
        // fragment, so the page is their only route to this block.
        page.append(block);

        if (p.getChildHead() != null) {

            Compositor compositor;
            Fragment f = p.getChildHead();
            do {
                compositor = null;
                if (f instanceof TextFragment) {
                    compositor = new TextFragmentCompositor();
                } else if (f instanceof PictureFragment) {
                    compositor = new PictureFragmentCompositor();
                }
                compositor.setComposition(f);
                compositor.compose();
                f = f.next();
            } while (f != p.getChildHead());
        }

        // A paragraph that produced no rows keeps zero height, with its bottom equal to its top.
        if (block.getChildHead() != null) {
            Row lastRow = (Row) block.getChildHead().previous();
            block.setBoundsBottom(block.getBounds(null).top + lastRow.getBounds(null).bottom);
        }

    }

    @Override
    public void setComposition(Composition c) {

        // A non-paragraph leaves the previous p in place, so one instance can be reused across
        // paragraphs, as DocumentCompositor does.
        if (c instanceof Paragraph) {
            this.p = (Paragraph) c;
        }
    }

}
