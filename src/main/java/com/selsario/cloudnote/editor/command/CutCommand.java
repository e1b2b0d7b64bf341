/*
 * Cuts an inclusive position range out of the document into the clipboard, and can paste it back.
 * execute removes whole paragraphs or, at the ends of the range, fragment pieces, and collects
 * them in data in document order. After each removal it renumbers the document and patches the
 * page's blocks in place, shrinking maxCp and shifting later blocks, before recomposing only the
 * touched part. unexecute pastes data back at startCp, then removes any empty line that execute
 * added.
 */
package com.selsario.cloudnote.editor.command;

import android.util.Log;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.DeleteParagraphCompositor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.context.ClipBoard;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.util.MyStack;

import java.util.ArrayList;

public class CutCommand implements ReverseCommander {
    
    private int startCp;
    private int endCp;
    /**
     * Holds the removed paragraphs and text pieces in document order; the clipboard is given this
     * list and unexecute pastes it back.
     */
    private ArrayList<Fragment> data;
    /**
     * Set only when the cut covered the whole document; unexecute removes the line it added.
     */
    private EnterCommand emptyLine;
    
    public CutCommand (int startCp, int endCp) {
        this.startCp = startCp;
        this.endCp = endCp;
        data = new ArrayList<Fragment>();
    }

    @Override
    public void execute() {
        // Emptied first so that a redo does not add the same content twice.
        data.clear();
        // A copy, lowered below as text ahead of it goes, so a redo cuts the same range again.
        int endCp = this.endCp;
        // Cutting every line would leave no line to type in, so an empty line with no list goes in
        // after the last one first and stays, with the caret on it.
        if (startCp == 1 && endCp == Editor.getInstance().getDocument().getMaxCp()) {
            emptyLine = new EnterCommand(endCp, true);
            emptyLine.execute();
            new DeleteListStyleCommand(endCp + 1).execute();
        }
        Paragraph startPara = Editor.getInstance().getDocument().getParagraphContainCp(startCp);
        Paragraph endPara = Editor.getInstance().getDocument().getParagraphContainCp(endCp);
        Fragment startFrag = startPara.getFragmentContainCp(startCp);
        Fragment endFrag = endPara.getFragmentContainCp(endCp);
        // A range inside one paragraph that is not the whole paragraph is cut in place; anything
        // else goes through the paragraph walk.
        if (startPara == endPara && 
            (startPara.getCp() != startCp || startPara.getMaxCp() != endCp)) {
            partCompose(startFrag, endFrag, startCp, endCp);
        } else {
            Paragraph p = startPara;
            do {
                if (p == startPara && startCp != startPara.getCp()) {
                    int paraMaxCp = p.getMaxCp();
                    partCompose(startFrag, startPara.getChildHead().previous(), startCp, endCp);
                    // Later positions moved back by what the cut took, so endCp follows them. For
                    // example, a first paragraph at 1 to 20, cut from 15 with endCp 40, loses 6
                    // positions; its maxCp drops to 14 and endCp becomes 34.
                    endCp -= paraMaxCp - p.getMaxCp();
                } else if (p == endPara && endCp != endPara.getMaxCp()) {
                    partCompose(endPara.getChildHead(), endFrag, startCp, endCp);
                    break;
                } else {
                    data.add(p);
                    p.getParent().remove(p);
                    Editor.getInstance().getDocument().refreshCp();
                    // The page blocks still hold the old positions. The blocks after the one found
                    // at p's start move back by p's length before the compositor drops p's layout.
                    Block block = Editor.getInstance().getPage().getBlockContainCp(p.getCp());
                    if (block != null ) {
                        if (block.next() != block.getParent().getChildHead()) {
                            refreshGlyphCp(block.next(), -p.length());
                        }
                        DeleteParagraphCompositor dCompositor = new DeleteParagraphCompositor();
                        dCompositor.setComposition(p);
                        dCompositor.compose();
                    }
                    // Keeps endCp and the page total in step with the positions that just left.
                    endCp -= p.length();
                    Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - p.length());
                    if (p == endPara) {
                        break;
                    }
                }
                p = (Paragraph) p.next();
            } while (p != startPara);
        }
        
        if (Editor.getInstance().needRequestLayout()) {
            Editor.getInstance().requestLayout();
        }
        Editor.getInstance().forceInvalidate();
        if (emptyLine != null) {
            // With the whole document cut, the only line left is the added empty one, so the caret
            // goes to its start.
            Editor.getInstance().getCaret().setCaretPos(1, false);
        }
        Editor.getInstance().scrollToCaret();
        
        ClipBoard.getInstance().setData(data);
        watchClipBoard();
    }
    
    /**
     * Cuts the pieces from startFrag to endFrag, updates the block and page totals, and recomposes
     * the paragraph from the nearest earlier fragment that holds a position, since startFrag
     * itself may have been removed. When there is none, composition starts from the paragraph head
     * after the cut.
     */
    private void partCompose (Fragment startFrag, Fragment endFrag, int startCp, int endCp) {
        Fragment composeFrag = null;
        if (startFrag != startFrag.getParent().getChildHead() ) {
            Fragment frag = startFrag.previous();
            do {
                if (frag.getCp() != -1) {
                    composeFrag = frag;
                    break;
                }
                frag = frag.previous();
            } while(frag != startFrag.getParent().getChildHead().previous());   
        }
        int offset = cutFragment (startFrag, endFrag, startCp, endCp);
        Editor.getInstance().getDocument().refreshCp();
        // Only the block holding the cut shrinks, by the count cutFragment returns; the blocks
        // after it shift back by the same amount.
        Block block = Editor.getInstance().getPage().getBlockContainCp(startFrag.getCp());
        block.setMaxCp(block.getMaxCp() - offset);
        Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - offset);
        if (block.next() != block.getParent().getChildHead()) {
            refreshGlyphCp(block.next(), -offset);
        }
        
        if (composeFrag == null) {
            composeFrag = startFrag.getParent().getChildHead();
        }
        PartFragmentCompositor pCompositor = new PartFragmentCompositor();
        pCompositor.setComposition(composeFrag);
        pCompositor.compose();
    }
    
    // 返回裁剪的字符长度
    private int cutFragment (Fragment start, Fragment end, int startCp, int endCp) {
        // Walks from end back to start. Text pieces and pictures are stacked and popped so they
        // reach data in document order.
        int length = 0;
        MyStack<Fragment> stack = new MyStack<Fragment>();
        Fragment frag = end;
        do {
            if (frag.getCp() == -1) {
                frag = frag.previous();
                continue;
            }
            if (frag instanceof TextFragment) {
                TextFragment textFrag = new TextFragment(((TextFragment) frag).getText().substring
                        (Math.max(startCp, frag.getCp()) - frag.getCp(), 
                        Math.min(endCp, frag.getMaxCp()) - frag.getCp() + 1));
                textFrag.setPropertySet(frag.getPropertySet());
                stack.push(textFrag);
                length += textFrag.length();
                if (frag.getCp() >= startCp && frag.getMaxCp() <= endCp ) {
                    frag.getParent().remove(frag);
                } else if (frag.getCp() < startCp && frag.getMaxCp() > endCp) {
                    String text = ((TextFragment) frag).getText().substring(0, 
                            startCp - frag.getCp());
                    text += ((TextFragment) frag).getText().substring(endCp - frag.getCp() + 1);
                    ((TextFragment) frag).setText(text);
                } else if (frag.getCp() < startCp) {
                    ((TextFragment) frag).cleavage(startCp);
                    // After the split at startCp, the part inside the range is frag.next(), and
                    // that part is unlinked.
                    frag.getParent().remove(frag.next());
                } else if (frag.getMaxCp() > endCp) {
                    ((TextFragment) frag).cleavage(endCp + 1);
                    // After the split at endCp + 1, frag keeps the part inside the range and is
                    // unlinked, leaving the tail in the paragraph.
                    frag.getParent().remove(frag);
                }
            } else if (frag instanceof PictureFragment) {
                stack.push(frag);
                length += frag.length();
                frag.getParent().remove(frag);
            }
            if (frag == start) {
                break;
            }
            // Stepping back stops on reaching the paragraph head, unless that head is start, which
            // the second test in the loop condition lets through.
            frag = frag.previous();
        } while (frag != frag.getParent().getChildHead() || frag == start);
        while (!stack.empty()) {
            data.add(stack.pop());
        }
        return length;
    }
    
    /**
     * Adds offset to cp and maxCp of glyph and of each later sibling up to the end of the parent's
     * ring, and recursively of their children; glyphs at cp -1 hold no position and are left
     * alone.
     */
    private void refreshGlyphCp (Glyph glyph, int offset) {
        Glyph g = glyph;
        do {
            Glyph nextG = g.next();
            if (g.getCp() == -1) {
                g = nextG;
                continue;
            }
            g.setCp(g.getCp() + offset);
            g.setMaxCp(g.getMaxCp() + offset);
            if(g.getChildHead() != null){
                refreshGlyphCp(g.getChildHead(), offset);
            }
            g = nextG;
        } while (g != glyph.getParent().getChildHead());
        
    }
    
    /**
     * Logs each clipboard entry under the tag copy, with the text of text fragments.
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

    @Override
    public void unexecute() {
        // Restores the cut content at startCp first, then removes the added line, undoing
        // execute's steps in reverse order.
        PasteCommand command = new PasteCommand(startCp, false, data);
        command.execute();
        if (emptyLine != null) {
            emptyLine.unexecute();
        }
    }
}
