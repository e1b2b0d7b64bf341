/*
 * Appends a text fragment at the end of the page, character by character, to the last row of the
 * last block, opening a zero-height row below when a character's width does not fit. Each row
 * grows to the font's line height, which comes from descent minus ascent of the fragment's Paint.
 * After each character, refreshCp advances the page's maxCp by one, so every character takes one
 * cp, and the row and block are stamped with it.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Paint;
import android.graphics.Rect;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Row;

public class TextFragmentCompositor implements Compositor {

    /**
     * Kept as is when setComposition gets a non-text composition.
     */
    private TextFragment fragment;

    @Override
    public void compose() {
        Row tmp;
        Block block = (Block) Editor.getInstance().getPage().getChildHead().previous();//last block
        if (block.getChildHead() == null) {
            tmp = new Row();
            tmp.setBounds(new Rect(0, 0, block.getBounds(null).right - block.getBounds(null).left, 0));
            block.append(tmp);
        } else {
            tmp = (Row) block.getChildHead().previous();
        }
        // One Paint per fragment, so every character shares a single line height.
        Paint p = PaintFactory.getPaint(fragment.getPropertySet());
        int height = Math.round(p.descent() - p.ascent());
        if (fragment.getText().length() > 0) {
            float[] width = new float[fragment.getText().length()];
            // Per-character widths let wrapping happen in the middle of the text, not only at
            // fragment boundaries.
            p.getTextWidths(fragment.getText(), width);
            int i = 0;
            for (; i < fragment.getText().length(); ++i) {
                // Rounded per character, so a row's filled width is the sum of rounded widths.
                if (tmp.lackOfSpace(Math.round(width[i]))) {
                    int left = tmp.getBounds(null).left;
                    int top = tmp.getBounds(null).bottom;
                    int right = tmp.getBounds(null).right;
                    int bottom = tmp.getBounds(null).bottom;
                    tmp = new Row();
                    tmp.setBounds(new Rect(left, top, right, bottom));
                    block.append(tmp);
                }
                // E.g. a row 30 high with a line height of 42 becomes 42 high; a taller row is
                // left as is.
                if (tmp.getBounds(null).bottom - tmp.getBounds(null).top < height)
                    tmp.setBoundsBottom(tmp.getBounds(null).top + height);
                tmp.setCurWidth(tmp.getCurWidth() + Math.round(width[i]));
                // Runs once per character, after any wrap, so a new row's first cp is the
                // character that opened it.
                refreshCp(tmp);
            }
        }
    }

    @Override
    public void setComposition(Composition composition) {
        if (composition instanceof TextFragment)
            this.fragment = (TextFragment) composition;
    }

    /**
     * Advances the page's maxCp by one for one character. An empty page (maxCp -1) sets page,
     * block and row to cp 1. Otherwise the block and row cp are filled only while still -1, and
     * both maxCp values become maxCp+1; e.g. "ab" on an empty page gives the row cp 1 and maxCp 2.
     */
    private void refreshCp(Row row) {
        int maxCp = Editor.getInstance().getPage().getMaxCp();
        if (maxCp == -1) {//page为空
            Editor.getInstance().getPage().setCp(1);
            Editor.getInstance().getPage().setMaxCp(1);
            row.getParent().setCp(1);
            row.getParent().setMaxCp(1);
            row.setCp(1);
            row.setMaxCp(1);
        } else {
            Editor.getInstance().getPage().setMaxCp(maxCp + 1);
            if (row.getParent().getCp() == -1) //block cp
            {
                row.getParent().setCp(maxCp + 1);
            }
            if (row.getCp() == -1) {
                row.setCp(maxCp + 1);
            }
            row.getParent().setMaxCp(maxCp + 1);
            row.setMaxCp(maxCp + 1);
        }
    }
}
