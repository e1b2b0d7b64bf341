/*
 * Lays out one newly inserted paragraph as a Block and splices it into an already laid-out page.
 * compose finds the blocks just before and after the paragraph's cp range, places the new block
 * under the previous one or at the page top, and fills it with rows by feeding each fragment to
 * fragmentCompose. It then pushes every later block down and resets the page bottom. Rows sit
 * relative to their block and pictures relative to their row, with curWidth tracking the next free
 * x. setComposition must run first.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Paint;
import android.graphics.Rect;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Picture;
import com.selsario.cloudnote.editor.typo.Row;
import com.selsario.cloudnote.util.BitmapUtils;

import java.io.File;

public class InsertParagraphCompositor implements Compositor {

    private Paragraph p;

    @Override
    public void compose() {

        if (this.p == null || this.p.getChildHead() == null)
            return;

        // Looks up by the cps just outside the paragraph, so the neighbouring blocks are found
        // even though this paragraph has no block yet.
        Block prevBlock = Editor.getInstance().getPage().getBlockContainCp(p.getCp() - 1);
        Block nextBlock = Editor.getInstance().getPage().getBlockContainCp(p.getMaxCp() + 1);

        Block block = new Block();
        PropertySet ps = p.getPropertySet();
        block.setPropertySet(ps);
        block.setCp(p.getCp());
        if (prevBlock != null) {
            int left = (Integer) ps.get(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_MARGINLEFT);
            // The block starts with zero height just below the previous block plus the top margin,
            // e.g. previous bottom 200 and margin 10 give top and bottom 210; the rows set its
            // real bottom later.
            int top = prevBlock.getBounds(null).bottom
                    + (Integer) ps.get(PropertyId.paragraph_margin_top, EditorDefine.PARAGRAPH_MARGINTOP);
            int right = Editor.getInstance().getPage().getAbsBounds(null).right
                    - (Integer) ps.get(PropertyId.paragraph_margin_right, EditorDefine.PARAGRAPH_MARGINRIGHT);
            int bottom = prevBlock.getBounds(null).bottom
                    + (Integer) ps.get(PropertyId.paragraph_margin_top, EditorDefine.PARAGRAPH_MARGINTOP);
            block.setBounds(new Rect(left, top, right, bottom));
            // Inserted directly after the previous block so the page's ring stays in cp order.
            Editor.getInstance().getPage()
                    .insert(block, Editor.getInstance().getPage().indexOf(prevBlock) + 1);
        } else {
            int left = (Integer) ps.get(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_MARGINLEFT);
            // With no block before it, the paragraph opens the page, so it goes at the top margin
            // and becomes the ring head.
            int top = (Integer) ps.get(PropertyId.paragraph_margin_top, EditorDefine.PARAGRAPH_MARGINTOP);
            int right = Editor.getInstance().getPage().getAbsBounds(null).right
                    - (Integer) ps.get(PropertyId.paragraph_margin_right, EditorDefine.PARAGRAPH_MARGINRIGHT);
            int bottom = (Integer) ps.get(PropertyId.paragraph_margin_top, EditorDefine.PARAGRAPH_MARGINTOP);
            block.setBounds(new Rect(left, top, right, bottom));
            Editor.getInstance().getPage().insert(block, 0);
        }

        Fragment f = p.getChildHead();
        do {
            this.fragmentCompose(f, block);
            f = f.next();
        } while (f != p.getChildHead());

        // The last row's maxCp closes the block's range. Because row bounds are relative to the
        // block, the block's bottom is its top plus the last row's bottom, e.g. 210 + 50 = 260.
        block.setMaxCp(block.getChildHead().previous().getMaxCp());
        block.setBoundsBottom(block.getBounds(null).top
                + block.getChildHead().previous().getBounds(null).bottom);

        // Later blocks move down by the space now used after the previous block: with a previous
        // bottom of 200 and a new bottom of 260 they shift by 60, and with no previous block the
        // whole new bottom is the shift.
        if (nextBlock != null) {
            this.refreshBounds(
                    nextBlock,
                    block.getBounds(null).bottom
                            - (prevBlock == null ? 0 : prevBlock.getBounds(null).bottom));
        }

        // The page ends at whatever block is now last in the ring.
        Editor.getInstance().getPage()
                .setBoundsBottom(
                        Editor.getInstance().getPage().getChildHead().previous()
                                .getAbsBounds(null).bottom);
    }

    @Override
    public void setComposition(Composition c) {

        if (c != null && c instanceof Paragraph) {
            this.p = (Paragraph) c;
        } else {
            this.p = null;
        }
    }

    /**
     * Adds offset to the top and bottom of b and of every block after it, stopping when next()
     * wraps to the head.
     */
    private void refreshBounds(Block b, int offset) {

        Block curBlock = b;
        do {
            curBlock.setBoundsTop(curBlock.getBounds(null).top + offset);
            curBlock.setBoundsBottom(curBlock.getBounds(null).bottom + offset);
            curBlock = (Block) curBlock.next();
        } while (curBlock != b.getParent().getChildHead());
    }

    /**
     * Appends one fragment's layout to block, continuing on its last row, or first opening a row
     * as wide as the block with zero height.
     */
    private void fragmentCompose(Fragment f, Block block) {

        int rowHeight;
        int rowMaxWidth;
        Row row;
        Rect newRowBounds;

        if (block.getChildHead() == null) {
            row = new Row();
            row.setBounds(new Rect(0, 0, block.getBounds(null).right - block.getBounds(null).left,
                    0));
            block.append(row);
        } else {
            row = (Row) block.getChildHead().previous();
        }

        if (f instanceof TextFragment) {

            Paint paint = PaintFactory.getPaint(f.getPropertySet());

            // Row height is the font's full line height, e.g. ascent -28.0 and descent 7.4 round
            // to 35.
            rowHeight = Math.round(paint.descent() - paint.ascent());

            if (((TextFragment) f).getText().length() > 0) {

                float[] widths = new float[((TextFragment) f).getText().length()];

                paint.getTextWidths(((TextFragment) f).getText(), widths);

                for (int i = 0; i < ((TextFragment) f).getText().length(); i++) {

                    // When a character does not fit, a zero-height row opens under the current one
                    // and starts its cp range at that character.
                    if (row.lackOfSpace(Math.round(widths[i]))) {

                        newRowBounds = new Rect(row.getBounds(null).left, row.getBounds(null).bottom,
                                row.getBounds(null).right, row.getBounds(null).bottom);
                        row = new Row();
                        row.setBounds(newRowBounds);
                        row.setCp(f.getCp() + i);
                        block.append(row);
                    }
                    if ((row.getBounds(null).bottom - row.getBounds(null).top) < rowHeight) {
                        row.setBoundsBottom(row.getBounds(null).top + rowHeight);
                    }
                    row.setCurWidth(row.getCurWidth() + Math.round(widths[i]));
                    // A cp of -1 is treated as unset, so the first character placed on the row
                    // fixes its start.
                    if (row.getCp() == -1) {
                        row.setCp(f.getCp() + i);
                    }
                    row.setMaxCp(f.getCp() + i);
                }
            }
        } else if (f instanceof PictureFragment) {

            PropertySet ps = f.getPropertySet();
            int w = (Integer) ps.get(PropertyId.picture_width);
            int h = (Integer) ps.get(PropertyId.picture_height);

            rowMaxWidth = row.getAbsBounds(null).right - row.getAbsBounds(null).left;
            // 负值表示占行宽的百分比
            if (w < 0) {
                // Capped at 100 percent: w of -50 on a 600 pixel row gives 300, and -150 gives the
                // full 600.
                float scope = Math.abs(w) > 100 ? 1 : Math.abs(w) / 100f;
                w = Math.round(rowMaxWidth * scope);
            } else if (w > rowMaxWidth) {
                w = rowMaxWidth;
            }

            String path = ((PictureFragment) f).getPicPath();
            // Height follows the image's aspect ratio, e.g. width 300 on a 1200 by 800 image gives
            // 200; without the file the picture is square.
            if (new File(path).exists()) {
                int[] wh = BitmapUtils.getImageWH(path);
                h = Math.round((float) w / (float) wh[0] * (float) wh[1]);
            } else {
                h = w;
            }

            // The resolved pixel size replaces the stored values in the fragment's property set,
            // which the Picture also receives, so later passes read pixels, not a percentage.
            ps.put(PropertyId.picture_width, w);
            ps.put(PropertyId.picture_height, h);

            // A picture that does not fit takes a new row; that row's start cp is filled in by the
            // -1 check below.
            if (row.lackOfSpace(w)) {

                newRowBounds = new Rect(row.getBounds(null).left, row.getBounds(null).bottom,
                        row.getBounds(null).right, row.getBounds(null).bottom);
                row = new Row();
                row.setBounds(newRowBounds);
                block.append(row);
            }
            if ((row.getBounds(null).bottom - row.getBounds(null).top) < h) {
                row.setBoundsBottom(row.getBounds(null).top + h);
            }

            Picture pic = new Picture();
            pic.setCp(f.getCp());
            pic.setMaxCp(pic.getCp());
            pic.setPropertySet(ps);
            pic.setBounds(new Rect(row.getCurWidth(), 0, row.getCurWidth() + w, h));
            row.append(pic);
            row.setCurWidth(pic.getBounds(null).right);
            if (row.getCp() == -1) {
                row.setCp(pic.getCp());
            }
            row.setMaxCp(pic.getCp());
        }

    }
}
