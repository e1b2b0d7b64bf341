/*
 * Removes the page block laid out for a paragraph and closes the gap it leaves. compose finds the
 * block whose range holds the paragraph's first cp, shifts every later block up by that block's
 * height, and shrinks the page by the same amount. Only then does it unlink the block, because
 * those steps read its bounds, its parent and its next block.
 */
package com.selsario.cloudnote.editor.compose;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.typo.Block;

public class DeleteParagraphCompositor implements Compositor {

    private Paragraph p;

    @Override
    public void compose() {

        Block block = Editor.getInstance().getPage().getBlockContainCp(p.getCp());
        if (block != null) {
            // 如果不是最后一个Block，则需要刷新其后Block的坐标
            if (block != block.getParent().getChildHead().previous()) {
                this.refreshBounds((Block) block.next(), block.getAbsBounds(null).top
                        - block.getAbsBounds(null).bottom);
            }
            // 刷新page的bounds
            Editor.getInstance().getPage()
                    .setBoundsBottom(
                            Editor.getInstance().getPage().getAbsBounds(null).bottom
                                    + block.getAbsBounds(null).top
                                    - block.getAbsBounds(null).bottom);

            block.getParent().remove(block);
        }

    }

    @Override
    public void setComposition(Composition c) {

        if (c instanceof Paragraph) {
            this.p = (Paragraph) c;
        } else {
            this.p = null;
        }
    }

    private void refreshBounds(Block b, int offset) {

        Block curBlock = b;
        do {
            curBlock.setBoundsTop(curBlock.getBounds(null).top + offset);
            curBlock.setBoundsBottom(curBlock.getBounds(null).bottom + offset);
            curBlock = (Block) curBlock.next();
        } while (curBlock != b.getParent().getChildHead());
    }

}
