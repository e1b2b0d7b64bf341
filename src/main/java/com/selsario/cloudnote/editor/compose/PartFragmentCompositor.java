/*
 * Re-lays out a block from an edited fragment onward. It finds the block and row that hold the
 * fragment's cp and rebuilds that row's height, width and maxCp from the sibling fragments before
 * the fragment that still reach into the row. It then removes the row's later glyphs and every
 * later row, and appends the fragment and each following sibling again through fragmentCompose.
 * Last, the block's bottom is taken from its last row, later blocks shift by the change in height,
 * and the page's bottom follows the last block. Siblings form a circular list, so the tail is the
 * head's previous(), and setComposition must supply a Fragment before compose runs.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.editor.typo.Picture;
import com.selsario.cloudnote.editor.typo.Row;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.MD5Util;

import java.io.File;

/**
 * Layout strategy for a fragment in the middle of a block; it rebuilds the block from that
 * fragment onward and leaves text before it in place.
 */
public class PartFragmentCompositor implements Compositor {

    /**
     * Set by setComposition; it is null when the composition is not a Fragment, and compose
     * dereferences it with no check.
     */
    private Fragment fragment;

    @Override
    public void compose() {
        // When no block contains the cp, this returns null and compose changes nothing.
        Block block = Editor.getInstance().getPage().getBlockContainCp(fragment.getCp());
        if (block != null) {
            Row row;
            // Taken before any change so that the shift for later blocks can be computed as new
            // bottom minus old bottom.
            int oldBottom = block.getBounds(null).bottom;
            row = block.getRowContainCp(fragment.getCp());
            if (row == null) {
                // No row holds the cp. When the cp directly follows the last row's maxCp, the
                // fragment goes on in that row, and a new row opens below only when it is full.
                Row tmp = (Row) block.getChildHead().previous();
                if (tmp.getMaxCp() + 1 == fragment.getCp()) {// fragment starts right after the last row
                    row = tmp;
                }
            }
            Fragment tmp = fragment;
            if (tmp == fragment.getParent().getChildHead())//fragment为block的child， 则fragment组成的row肯定为block的第一个row
                row.setBoundsTop(0);
            // These add up the preceding fragments that still overlap the row, giving the row's
            // state just before the edited fragment; with no such fragment they stay 0.
            int height = 0;
            int width = 0;
            int maxCp = 0;
            // Walks backward from the fragment and skips the fragment itself. It stops at the
            // parent's first child, or when the previous fragment ends before the row's cp.
            do {
                if (tmp != fragment) {
                    if (tmp instanceof TextFragment) {
                        Paint p = PaintFactory.getPaint(tmp.getPropertySet());
                        height = Math.max(height, Math.round(p.descent() - p.ascent()));
                        // Only the part of a text fragment from the row's cp onward is measured;
                        // e.g. a fragment at cp 10 with text "abcdef" in a row starting at cp 13
                        // measures substring(3), "def".
                        width += Math.round(p.measureText(((TextFragment) tmp).getText().substring(Math.max(tmp.getCp(), row.getCp()) - tmp.getCp())));
                    } else if (tmp instanceof PictureFragment) {
                        // Picture size comes from the properties that an earlier fragmentCompose
                        // wrote back after clamping and scaling.
                        height = Math.max(height, (int) tmp.getPropertySet().get(PropertyId.picture_height));
                        width += (int)tmp.getPropertySet().get(PropertyId.picture_width);
                    }
                    maxCp = Math.max(maxCp, tmp.getMaxCp());
                }
                if (tmp == fragment.getParent().getChildHead())// reached the first child
                    break;
                tmp = tmp.previous();
            } while (tmp.getMaxCp() >= row.getCp());

            // The row's bottom becomes its top plus the tallest preceding fragment, so a row with
            // no preceding fragment collapses to height 0 before re-adding.
            row.setBoundsBottom(row.getBounds(null).top + height);
            row.setCurWidth(width);
            row.setMaxCp(maxCp);

            // Glyphs past maxCp belong to the edited fragment or later and would be duplicated by
            // the re-insert below.
            removePictureAboveCp(row, maxCp);
            deleteTail(row);// remove the rows after this row
            tmp = fragment;
            do {//insert

                // After deleteTail, the block's last row is the trimmed row, so fragmentCompose
                // continues filling it first.
                fragmentCompose(tmp, block);
                tmp = tmp.next();
            } while (tmp != fragment.getParent().getChildHead());

            // Row bounds are relative to the block, so the block's bottom is its own top plus its
            // last row's bottom.
            block.setBoundsBottom(block.getBounds(null).top + block.getChildHead().previous().getBounds(null).bottom);
            if (block != block.getParent().getChildHead().previous())//not the last block
                refreshBounds((Block) block.next(), block.getBounds(null).bottom - oldBottom);
            // Uses absolute bounds of the last block, since the page holds blocks directly.
            Editor.getInstance().getPage().setBoundsBottom(Editor.getInstance().getPage().getChildHead().previous().getAbsBounds(null).bottom);
        }
    }

    /**
     * Only logs the glyph's and its direct children's absolute bounds under tag "bound"; layout is
     * unaffected.
     */
    private void showGlyph(final Glyph g){
        Log.d("bound",g.toString() + " " + g.getAbsBounds(null).toString());
        if(g.getChildHead() != null){
            Glyph child = g.getChildHead();
            do{
                Log.d("bound",child.toString() + " " + child.getAbsBounds(null).toString());
                child = child.next();
            }while (child != g.getChildHead());
        }
    }

    /**
     * Removes the row's glyphs whose cp is above the given cp. The walk starts at the tail and
     * stops after the head, or once the row is empty.
     */
    private void removePictureAboveCp(Row row, int cp) {
        if (row.getChildHead() != null) {
            // Starts at the tail, which is the head's previous() in the circular list.
            Glyph tmp = row.getChildHead().previous();
            boolean head;
            do {
                // Recorded before removal, because removing the head may change getChildHead and
                // the loop must end after visiting it.
                head = tmp == row.getChildHead();
                if (tmp.getCp() > cp)
                    row.remove(tmp);
                tmp = tmp.previous();
            } while (!head && row.getChildHead() != null);
        }
    }

    /**
     * Appends one fragment to the end of the block's last row. Text is placed character by
     * character, and pictures are clamped and scaled as one glyph. A new row opens below whenever
     * the current one lacks space.
     */
    private void fragmentCompose(Fragment target, Block block) {
        Row tmp;
        // An empty block gets a first row as wide as the block, with zero height.
        if (block.getChildHead() == null) {
            tmp = new Row();
            tmp.setBounds(new Rect(0, 0, block.getBounds(null).right - block.getBounds(null).left, 0));
            block.append(tmp);
        } else {
            tmp = (Row) block.getChildHead().previous();
        }
        showGlyph(tmp);
        if (target instanceof TextFragment) {
            Paint p = PaintFactory.getPaint(target.getPropertySet());
            int height = Math.round(p.descent() - p.ascent());
            if (((TextFragment) target).getText().length() > 0) {
                float[] width = new float[((TextFragment) target).getText().length()];
                p.getTextWidths(((TextFragment) target).getText(), width);
                int i = 0;
                for (; i < ((TextFragment) target).getText().length(); ++i) {
                    // A character that does not fit opens a new zero-height row at the previous
                    // row's bottom, and that row's cp is this character's cp.
                    if (tmp.lackOfSpace(Math.round(width[i]))) {
                        int left = tmp.getBounds(null).left;
                        int top = tmp.getBounds(null).bottom;
                        int right = tmp.getBounds(null).right;
                        int bottom = tmp.getBounds(null).bottom;
                        tmp = new Row();
                        tmp.setBounds(new Rect(left, top, right, bottom));
                        tmp.setCp(target.getCp() + i);
                        block.append(tmp);
                    }
                    // A row only grows, so its height is that of the tallest line placed in it.
                    if (tmp.getBounds(null).bottom - tmp.getBounds(null).top < height)
                        tmp.setBoundsBottom(tmp.getBounds(null).top + height);
                    tmp.setCurWidth(tmp.getCurWidth() + Math.round(width[i]));
                    // A cp of -1 marks a row that has no cp yet.
                    if (tmp.getCp() == -1)
                        tmp.setCp(target.getCp() + i);
                    tmp.setMaxCp(target.getCp() + i);
                }
            }

        } else if (target instanceof PictureFragment) {
            PropertySet ps = target.getPropertySet();
            //check bounds
            int width = (int) ps.get(PropertyId.picture_width);
            int height = (int) ps.get(PropertyId.picture_height);
            // Width limit is the row's absolute width.
            int widthLimit = tmp.getAbsBounds(null).right - tmp.getAbsBounds(null).left;
            if (width > widthLimit)
                width = widthLimit;
            String path = ((PictureFragment) target).getPicPath();
            // Falls back to resourcePath plus the MD5 of the original path; if neither file
            // exists, path is null and the stored height is kept.
            if (!new File(path).exists()) {
                path = CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(((PictureFragment) target).getPicPath());
                if (!new File(path).exists())
                    path = null;
            }
            if (path != null) {
                int[] wh = BitmapUtils.getImageWH(path);
                // Height keeps the image's aspect ratio; e.g. width clamped to 300 for a 600x400
                // image gives 300/600*400 = 200.
                height = Math.round((float) width / (float) wh[0] * (float) wh[1]);
            }
            // Written back so later passes, such as the backward walk in compose, read the clamped
            // size.
            ps.put(PropertyId.picture_width, width);
            ps.put(PropertyId.picture_height, height);
            if (tmp.lackOfSpace(width)) {
                int left = tmp.getBounds(null).left;
                int top = tmp.getBounds(null).bottom;
                int right = tmp.getBounds(null).right;
                int bottom = tmp.getBounds(null).bottom;
                tmp = new Row();
                tmp.setBounds(new Rect(left, top, right, bottom));
                block.append(tmp);
            }
            if (tmp.getBounds(null).bottom - tmp.getBounds(null).top < height)
                tmp.setBoundsBottom(tmp.getBounds(null).top + height);
            Picture picture = new Picture();
            picture.setCp(target.getCp());
            picture.setMaxCp(picture.getCp());
            picture.setPropertySet(ps);
            // Bounds are relative to the row, starting at the row's current filled width and top
            // 0.
            picture.setBounds(new Rect(tmp.getCurWidth(), 0, tmp.getCurWidth() + width, height));
            tmp.append(picture);
            tmp.setCurWidth(picture.getBounds(null).right);
            if (tmp.getCp() == -1)
                tmp.setCp(picture.getCp());
            tmp.setMaxCp(picture.getCp());
        }
    }

    @Override
    public void setComposition(Composition composition) {
        // Anything other than a Fragment clears the field.
        if (composition instanceof Fragment) {
            this.fragment = (Fragment) composition;
        } else {
            this.fragment = null;
        }
    }

    /**
     * Removes every sibling after g; next() is saved before each removal so the walk can go on
     * past the removed glyph.
     */
    private void deleteTail(Glyph g) {
        if (g.next() != g.getParent().getChildHead()) {
            Glyph tmp = g.next();
            do {
                Glyph tmpNext = tmp.next();
                g.getParent().remove(tmp);
                tmp = tmpNext;
            } while (tmp != g.getParent().getChildHead());
        }
    }

    /**
     * Moves start and each following block by offset until the walk wraps back to the head; a
     * negative offset moves them up.
     */
    private void refreshBounds(Block start, int offset) {
        Block tmp = start;
        do {
            tmp.setBoundsTop(tmp.getBounds(null).top + offset);
            tmp.setBoundsBottom(tmp.getBounds(null).bottom + offset);
            tmp = (Block) tmp.next();
        } while (tmp != start.getParent().getChildHead());
    }
}
