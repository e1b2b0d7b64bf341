/*
 * Lays out an already placed paragraph again, in place, after its content or style changed.
 * compose finds the block holding the paragraph's first cp, keeps its top, and recomputes its left
 * and right from the page edges and the paragraph margins. It drops every row and rebuilds them
 * through fragmentCompose. If the block's bottom moved, all later blocks and the page bottom move
 * by the same difference. Pictures whose file is gone fall back to a local cached copy.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Paint;
import android.graphics.Rect;

import com.selsario.cloudnote.CloudNoteApp;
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
import com.selsario.cloudnote.util.MD5Util;

import java.io.File;

public class ParagraphReCompositor implements Compositor {

    private Paragraph para;

    @Override
    public void compose() {

        // With no block at the paragraph's cp there is nothing to lay out again.
        Block block = Editor.getInstance().getPage().getBlockContainCp(para.getCp());
        if (block == null)
            return;
        Rect preBounds = block.getBounds(null);

        // Left and right are the page edges moved in by the margins, e.g. a page spanning 0..720
        // with margins 16 and 16 gives 16..704; the height starts at zero at the old top.
        Rect newBounds = new Rect(Editor.getInstance().getPage().getBounds(null).left
                + (Integer) para.getPropertySet().get(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_MARGINLEFT),
                preBounds.top, Editor.getInstance().getPage().getBounds(null).right
                        - (Integer) para.getPropertySet().get(PropertyId.paragraph_margin_right,
                                EditorDefine.PARAGRAPH_MARGINRIGHT), preBounds.top);
        block.setBounds(newBounds);

        // Rows are cleared so fragmentCompose opens one fresh row instead of continuing the old
        // last row.
        while (block.getChildHead() != null) {
            block.remove(block.getChildHead());
        }

        Fragment f = para.getChildHead();
        do {
            this.fragmentCompose(f, block);
            f = f.next();
        } while (f != para.getChildHead());

        // Row bounds are relative to the block, so its bottom is its top plus the last row's
        // bottom.
        block.setBoundsBottom(block.getBounds(null).top
                + block.getChildHead().previous().getBounds(null).bottom);

        Rect curBounds = block.getBounds(null);

        // Only a height change moves anything: growing from bottom 300 to 340 shifts each later
        // block and the page bottom down by 40, and shrinking moves them up.
        if (preBounds.bottom != curBounds.bottom) {
            // 如果不是最后一个Block，则需要刷新其后Block的坐标
            if (block != block.getParent().getChildHead().previous()) {
                this.refreshBounds((Block) block.next(), curBounds.bottom - preBounds.bottom);
            }
            // 刷新page的bounds
            Editor.getInstance()
                    .getPage()
                    .setBoundsBottom(
                            Editor.getInstance().getPage().getBounds(null).bottom
                                    + curBounds.bottom - preBounds.bottom);
        }
    }

    @Override
    public void setComposition(Composition c) {

        if (c instanceof Paragraph) {
            this.para = (Paragraph) c;
        } else {
            this.para = null;
        }
    }

    /**
     * Shifts b and every following block until next() comes back to the head of the ring.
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
     * Lays one fragment into block after whatever is already there. Text goes character by
     * character onto the last row, opening a new row below whenever the row reports too little
     * space. A picture takes one slot, or a row of its own when it does not fit.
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

            // Each row grows to at least the font line height, rounded from descent minus ascent.
            rowHeight = Math.round(paint.descent() - paint.ascent());

            if (((TextFragment) f).getText().length() > 0) {

                float[] widths = new float[((TextFragment) f).getText().length()];

                paint.getTextWidths(((TextFragment) f).getText(), widths);

                for (int i = 0; i < ((TextFragment) f).getText().length(); i++) {

                    if (row.lackOfSpace(Math.round(widths[i]))) {

                        newRowBounds = new Rect(row.getBounds(null).left, row.getBounds(null).bottom,
                                row.getBounds(null).right, row.getBounds(null).bottom);
                        row = new Row();
                        row.setBounds(newRowBounds);
                        // A row opened by wrapping starts its cp range at the character that
                        // overflowed, e.g. fragment cp 40 and i 7 give 47.
                        row.setCp(f.getCp() + i);
                        block.append(row);
                    }
                    if ((row.getBounds(null).bottom - row.getBounds(null).top) < rowHeight) {
                        row.setBoundsBottom(row.getBounds(null).top + rowHeight);
                    }
                    row.setCurWidth(row.getCurWidth() + Math.round(widths[i]));
                    // -1 marks an unset start cp, which the first item placed on the row fills in.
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
            // Only widths larger than the row are clamped; any other stored width is used as it
            // stands.
            if(w > rowMaxWidth) {
                w = rowMaxWidth;
            }

            // 原路径不存在时，尝试资源目录下按MD5命名的本地缓存
            String path = ((PictureFragment) f).getPicPath();
            if (!new File(path).exists()) {
                path = CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(((PictureFragment) f).getPicPath());
                // If neither file exists, path becomes null and the stored picture_height is kept.
                if(!new File(path).exists())
                    path = null;
            }
            if(path != null) {
                int[] wh = BitmapUtils.getImageWH(path);
                // Height follows the image's aspect ratio: width 360 on an 1800 by 1200 image
                // gives 240.
                h = Math.round((float) w / (float) wh[0] * (float) wh[1]);
            }

            // The resolved size is saved in the fragment's property set, which the Picture built
            // below shares.
            ps.put(PropertyId.picture_width, w);
            ps.put(PropertyId.picture_height, h);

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
            // x starts at the row's current width, and the row's width then advances to the
            // picture's right edge.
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
