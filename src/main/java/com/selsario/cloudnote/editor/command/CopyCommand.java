/*
 * Copies the current selection into the clipboard, replacing what it held. A range inside one
 * paragraph is copied as fragment pieces. Otherwise the paragraphs are walked from the start one:
 * the start paragraph's tail and the end paragraph's head are copied as pieces, and each paragraph
 * in between, or one fully covered, is copied whole through PasteCommand.copyData. The result is
 * then logged.
 */
package com.selsario.cloudnote.editor.command;

import android.util.Log;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.context.ClipBoard;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.select.Selection;

public class CopyCommand implements Commander {

    @Override
    public void execute() {
        Selection selection = Editor.getInstance().getSelection();
        if (selection.isValid()) {
            int startCp = selection.getStartCp();
            int endCp = selection.getEndCp();
            ClipBoard.getInstance().clear();
            Paragraph startPara = Editor.getInstance().getDocument().getParagraphContainCp(startCp);
            Paragraph endPara = Editor.getInstance().getDocument().getParagraphContainCp(endCp);
            Fragment startFrag = startPara.getFragmentContainCp(startCp);
            Fragment endFrag = endPara.getFragmentContainCp(endCp);
            // A selection covering exactly one whole paragraph fails this test and goes to the
            // loop. There neither partial branch matches, so the paragraph is copied whole and the
            // loop breaks in the third branch.
            if (startPara == endPara && 
                (startPara.getCp() != startCp || startPara.getMaxCp() != endCp)) {
                copyFragment(startFrag, endFrag, startCp, endCp);
            } else {
                Paragraph p = startPara;
                do {
                    if (p == startPara && startCp != startPara.getCp()) {
                        // Copies from the start fragment to the paragraph's last fragment, which
                        // is the head's previous in the ring.
                        copyFragment(startFrag, startPara.getChildHead().previous(), startCp, endCp);
                    } else if (p == endPara && endCp != endPara.getMaxCp()) {
                        copyFragment(endPara.getChildHead(), endFrag, startCp, endCp);
                        break;
                    } else {
                        ClipBoard.getInstance().putData(PasteCommand.copyData(p));
                        if (p == endPara) {
                            break;
                        }
                    }
                    p = (Paragraph) p.next();
                } while (p != Editor.getInstance().getDocument().getChildHead());
            }
            watchClipBoard();
        }
    }
    
    /**
     * Copies fragments from start up to end, or to the end of the paragraph if end is never met;
     * fragments with cp -1 hold no position and are skipped.
     */
    private void copyFragment (Fragment start, Fragment end, int startCp, int endCp) {
        Fragment frag = start;
        do {
            if (frag.getCp() == -1) {
                frag = frag.next();
                continue;
            }
            if (frag instanceof TextFragment) {
                // Both bounds are inclusive: a fragment holding "hello" at 10 to 14, with the
                // range 12 to 20, yields substring(2, 5), which is "llo".
                TextFragment textFrag = new TextFragment(((TextFragment) frag).getText().substring
                        (Math.max(startCp, frag.getCp()) - frag.getCp(), 
                        Math.min(endCp, frag.getMaxCp()) - frag.getCp() + 1));
                textFrag.setPropertySet(frag.getPropertySet());
                ClipBoard.getInstance().putData(textFrag);
            } else if (frag instanceof PictureFragment) {
                ClipBoard.getInstance().putData(PasteCommand.copyData(frag));
            }
            if (frag == end) {
                return;
            }
            frag = frag.next();
        } while (frag != frag.getParent().getChildHead());
    }
    
    /**
     * Writes each clipboard entry to the debug log under the tag copy, adding the text of text
     * fragments.
     */
    private void watchClipBoard(){
        for (int i = 0; i < ClipBoard.getInstance().length(); i++) {
            Fragment frag = ClipBoard.getInstance().getData(i);
            String text = frag.toString();
            if (frag instanceof TextFragment) {
                text += "  " + ((TextFragment) frag).getText();
            }
            Log.d("copy", text);
        }
    }

}
