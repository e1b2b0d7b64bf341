/*
 * Appends a picture fragment at the end of the page: the last row of the last block, or a new row
 * when the picture does not fit. The width is clamped to the row and the height rescaled from the
 * image file's aspect ratio when the file, or its copy under the resource path, exists. The
 * clamped size is written back into the fragment's properties. refreshCp then gives the picture
 * the next cp after the page's maxCp and updates the row, block and page to match.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Rect;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Picture;
import com.selsario.cloudnote.editor.typo.Row;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.MD5Util;

import java.io.File;

public class PictureFragmentCompositor implements Compositor {

    private PictureFragment fragment;

    @Override
    public void compose() {
        Row tmp;
        // The page's children are circular, so the head's previous() is the last block.
        Block block = (Block) Editor.getInstance().getPage().getChildHead().previous();//last block
        if (block.getChildHead() == null) {
            tmp = new Row();
            tmp.setBounds(new Rect(0, 0, block.getBounds(null).right - block.getBounds(null).left, 0));
            block.append(tmp);
        } else {
            tmp = (Row) block.getChildHead().previous();
        }
        PropertySet ps = fragment.getPropertySet();
        //check bounds
        int width = (int) ps.get(PropertyId.picture_width);
        int height = (int) ps.get(PropertyId.picture_height);
        // A picture is never wider than the row; e.g. a 900-wide picture in a 720-wide row becomes
        // 720.
        int widthLimit = tmp.getAbsBounds(null).right - tmp.getAbsBounds(null).left;
        if (width > widthLimit)
            width = widthLimit;

        String path = fragment.getPicPath();
        // The fallback name is resourcePath followed by the MD5 of the original path.
        if (!new File(path).exists()) {
            path = CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(fragment.getPicPath());
            if (!new File(path).exists())
                path = null;
        }
        if (path != null) {
            int[] wh = BitmapUtils.getImageWH(path);
            // E.g. width 720 for a 1440x960 image gives 720/1440*960 = 480.
            height = Math.round((float) width / (float) wh[0] * (float) wh[1]);
        }
        ps.put(PropertyId.picture_width, width);
        ps.put(PropertyId.picture_height, height);
        // A new row starts at the old row's bottom with zero height and grows to fit the picture
        // just below.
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
        picture.setPropertySet(ps);
        picture.setBounds(new Rect(tmp.getCurWidth(), 0, tmp.getCurWidth() + width, height));
        tmp.append(picture);
        tmp.setCurWidth(picture.getBounds(null).right);
        // Must run after append, because refreshCp reaches the row and block through the picture's
        // parents.
        refreshCp(picture);
    }

    @Override
    public void setComposition(Composition composition) {
        // Other composition types leave the previous fragment in place.
        if (composition instanceof PictureFragment)
            this.fragment = (PictureFragment) composition;
    }

    /**
     * Gives the picture cp maxCp+1; e.g. a page maxCp of 41 gives 42. An empty page (maxCp -1)
     * puts cp 1 on page, row, block and picture. Otherwise the row and block cp are set only while
     * still -1, and the page, block, row and picture maxCp all become the new value.
     */
    private void refreshCp(Picture picture) {
        int maxCp = Editor.getInstance().getPage().getMaxCp();
        if (maxCp == -1) {//page为空
            Editor.getInstance().getPage().setCp(1);
            Editor.getInstance().getPage().setMaxCp(1);
            picture.setCp(1);
            picture.setMaxCp(1);
            picture.getParent().setCp(1);
            picture.getParent().setMaxCp(1);
            picture.getParent().getParent().setCp(1);
            picture.getParent().getParent().setMaxCp(1);
        } else {
            Editor.getInstance().getPage().setMaxCp(maxCp + 1);
            if (picture.getParent().getParent().getCp() == -1)//block cp
            {
                picture.getParent().getParent().setCp(maxCp + 1);
            }
            if (picture.getParent().getCp() == -1) //row cp
            {
                picture.getParent().setCp(maxCp + 1);
            }
            picture.getParent().getParent().setMaxCp(maxCp + 1);
            picture.getParent().setMaxCp(maxCp + 1);
            picture.setCp(maxCp + 1);
            picture.setMaxCp(maxCp + 1);
        }
    }
}
