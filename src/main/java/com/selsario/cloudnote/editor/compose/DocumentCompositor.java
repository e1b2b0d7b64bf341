/*
 * Lays out a whole document from scratch onto the editor's shared Page. compose sets the page to
 * the full configured width with zero height and runs one ParagraphCompositor over each paragraph
 * in ring order, so each new block stacks under the one before it. It then stretches the page
 * bottom to reach the last block. Nothing happens until setComposition has been given a Document.
 */
package com.selsario.cloudnote.editor.compose;

import android.graphics.Rect;

import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Document;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Page;

public class DocumentCompositor implements Compositor {

    private Document doc;

    @Override
    public void compose() {

        if (doc == null)
            return;
        if (Editor.getInstance().getPage() == null) {
            Editor.getInstance().setPage(new Page());
        }

        Page page = Editor.getInstance().getPage();

        page.setBounds(new Rect(0, 0, Define.widthPx, 0));

        Editor.getInstance().setPage(page);

        // Paragraphs form a ring: the loop walks from the head until next() returns to it, reusing
        // one ParagraphCompositor for every paragraph.
        Paragraph p = (Paragraph) doc.getChildHead();

        Compositor pCompositor = new ParagraphCompositor();

        if (p != null) {
            do {
                pCompositor.setComposition(p);
                pCompositor.compose();
                p = (Paragraph) p.next();
            } while (p != doc.getChildHead());
        }

        if (page.getChildHead() != null) {
            Block lastBlock = (Block) page.getChildHead().previous();
            // The page bottom was just set to 0, so this sets it to the last block's bottom
            // whenever that bottom is positive, e.g. 1480.
            if (lastBlock.getAbsBounds(null).bottom > page.getAbsBounds(null).bottom) {
                page.setBoundsBottom(lastBlock.getAbsBounds(null).bottom);
            }
        }
    }

    @Override
    public void setComposition(Composition c) {

        if (c instanceof Document) {
            this.doc = (Document) c;
        }
    }

}
