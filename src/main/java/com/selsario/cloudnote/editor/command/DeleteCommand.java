/*
 * Handles one delete keystroke in four cases, chosen by the fragment at cp. It removes an empty
 * line that holds only the '\0' placeholder, joins a paragraph to the one before it (or drops an
 * empty line before it), empties a one-position line down to the placeholder, or removes a single
 * ordinary position. Each case stores in undo the command that puts things back, renumbers the
 * document, patches the page blocks' positions and totals in place, recomposes the touched part
 * and places the caret.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.DeleteParagraphCompositor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Deletes the position before cp (backspace), or at cp when atBack, then recomposes and moves the
 * caret. execute keeps the command that puts the position back, which unexecute runs.
 */
public class DeleteCommand implements ReverseCommander {
    
    /**
     * The caret position the key was pressed at; execute never changes it, so a redo deletes at
     * the same place and unexecute restores the caret here.
     */
    private int cp;
    private boolean atBack;
    /**
     * Stays null until execute reaches one of the cases, so unexecute after an early return does
     * nothing.
     */
    private ReverseCommander undo;
    
    public DeleteCommand(int cp, boolean atBack){
        this.cp = cp;
        this.atBack = atBack;
    }

    @Override
    public void execute() {
        int tmpCp = cp;
        // Backspace removes the position before the caret, so cp 5 deletes 4, while a forward
        // delete at 5 deletes 5. Backspace at 1 gives 0 and returns, as there is nothing before
        // the first position.
        int deleteCp = tmpCp - (atBack ? 0 : 1);
        if (deleteCp < 1) {
            return;
        }
        // The case is picked from the fragment at the caret, not at deleteCp.
        Fragment fragment = Editor.getInstance().getDocument().getFragmentContainCp(tmpCp);
        if (fragment == null) {
            return;
        }
        if (fragment.getParent().length() == 1 && fragment instanceof TextFragment &&
                ((TextFragment) fragment).getText().equals(String.valueOf('\0'))) {
            if (Editor.getInstance().getDocument().length() == 1) {
                return;
            }
            // Undo adds the line back after the position before it, or before position 1 when it
            // was the first line.
            undo = tmpCp > 1 ? new EnterCommand(tmpCp - 1, true) : new EnterCommand(1, false);
            fragment.getParent().getParent().remove(fragment.getParent());
            Editor.getInstance().getDocument().refreshCp();
            Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
            // Blocks after the one at tmpCp shift back by the single position the line held; the
            // last block has none after it.
            if (block != block.getParent().getChildHead().previous()) {
                refreshGlyphCp(block.next(), -1);
            }
            DeleteParagraphCompositor dCompositor = new DeleteParagraphCompositor();
            dCompositor.setComposition(fragment.getParent());
            dCompositor.compose();
            
            Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - 1);
            
            if (tmpCp > 1) {
                Editor.getInstance().getCaret().setCaretPos(tmpCp - 1, true);
            } else {
                Editor.getInstance().getCaret().setCaretPos(1, false);
            }
        } else if (fragment.getParent().getCp() == deleteCp + 1) {
            Paragraph para = (Paragraph) fragment.getParent();
            // Unless the line before is an empty placeholder line, the two paragraphs are joined.
            if (para == Editor.getInstance().getDocument().getChildHead() || 
                    para.previous().length() != 1 ||
                    !(para.previous().getChildHead() instanceof TextFragment) ||
                    !((TextFragment) para.previous().getChildHead()).getText().equals(String.valueOf('\0'))) {
                // The join first removes the paragraph and its layout, taking its length off the
                // blocks and the page. It then moves the paragraph's fragments to the end of the
                // previous paragraph and adds the same length back to the previous block, so the
                // page total ends where it began.
                int length = para.length();
                undo = new EnterCommand(deleteCp, true);
                // The previous paragraph's last fragment, captured before the move, is where
                // recomposition starts.
                Fragment composeFrag = para.previous().getChildHead().previous();
                para.getParent().remove(para);
                Editor.getInstance().getDocument().refreshCp();
                Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
                if (block != block.getParent().getChildHead().previous()) {
                    refreshGlyphCp(block.next(), -length);
                }
                Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - length);
                DeleteParagraphCompositor dCompositor = new DeleteParagraphCompositor();
                dCompositor.setComposition(para);
                dCompositor.compose();
                while (para.getChildHead() != null) {
                    Fragment child = para.getChildHead();
                    para.remove(child);
                    para.previous().append(child);
                }
                Editor.getInstance().getDocument().refreshCp();
                block.previous().setMaxCp(block.previous().getMaxCp() + length);
                if (block != block.getParent().getChildHead().previous()) {
                    refreshGlyphCp(block.next(), length);
                }
                Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() + length);
                
                PartFragmentCompositor pCompositor = new PartFragmentCompositor();
                pCompositor.setComposition(composeFrag);
                pCompositor.compose();
                
                if (tmpCp > 1) {
                    Editor.getInstance().getCaret().setCaretPos(tmpCp - 1, true);
                } else {
                    Editor.getInstance().getCaret().setCaretPos(1, false);
                }
            } else {
                // An empty line before this one is removed instead, and this paragraph keeps its
                // content; the block at tmpCp and those after it move back one position.
                undo = new EnterCommand(tmpCp - 1, false);
                DeleteParagraphCompositor dCompositor = new DeleteParagraphCompositor();
                dCompositor.setComposition(para.previous());
                dCompositor.compose(); 
                para.getParent().remove(para.previous());
                Editor.getInstance().getDocument().refreshCp();
                
                Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
                refreshGlyphCp(block, -1);
                
                Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - 1);
                
                Editor.getInstance().getCaret().setCaretPos(tmpCp - 1, false);
            }
        } else if (fragment.getCp() == deleteCp && fragment.length() == 1
                && fragment.getParent().length() == 1) {
            // A one-position line loses its only content but stays as a line. Text is swapped for
            // the placeholder in place, and a picture is replaced by a new placeholder text
            // fragment with an empty property set. The line's length is still one, so no block or
            // page total changes.
            Fragment composeFrag = null;
            if (fragment instanceof TextFragment) {
                undo = new InputTextCommand(deleteCp, true, ((TextFragment) fragment).getText());
                ((TextFragment) fragment).setText(String.valueOf('\0'));
                composeFrag = fragment;
            } else if (fragment instanceof PictureFragment) {
                undo = new InputPictureCommand(deleteCp, false,
                        ((PictureFragment) fragment).getPicPath());
                Paragraph para = (Paragraph) fragment.getParent();
                para.remove(fragment);
                Fragment textFrag = new TextFragment(String.valueOf('\0'));
                textFrag.setPropertySet(new PropertySet());
                para.append(textFrag);
                composeFrag = textFrag;
            }
            Editor.getInstance().getDocument().refreshCp();
            PartFragmentCompositor pCompositor = new PartFragmentCompositor();
            pCompositor.setComposition(composeFrag);
            pCompositor.compose();
        } else {
            // The ordinary case looks up the fragment that holds deleteCp itself.
            fragment = Editor.getInstance().getDocument().getFragmentContainCp(deleteCp);
            if (fragment == null) {
                return;
            }
            // Undo pastes a copy of the position back after the one before it, or before the one
            // after it when it was the first of its paragraph.
            Fragment copy = fragment instanceof TextFragment
                    ? new TextFragment(String.valueOf(((TextFragment) fragment).getChar(deleteCp))) : fragment;
            copy.setPropertySet(fragment.getPropertySet());
            // With the paragraph starting at 10, deleteCp 12 pastes after 11, while deleteCp 10
            // pastes at 10, before the next content.
            boolean after = deleteCp > fragment.getParent().getCp();
            undo = new PasteCommand(after ? deleteCp - 1 : deleteCp, after,
                    new ArrayList<Fragment>(Arrays.asList(copy)));
            // Composition starts from a fragment that survives the delete: the next one when a
            // removed fragment was the paragraph head, otherwise the previous one. A shortened
            // text fragment that is the head is composed from itself.
            Fragment composeFrag = null;
            if (fragment instanceof TextFragment) {
                if (fragment.length() == 1) {
                    if (fragment == fragment.getParent().getChildHead()) {
                        composeFrag = fragment.next();
                    } else {
                        composeFrag = fragment.previous();
                    }
                    fragment.getParent().remove(fragment);
                } else {
                    if (fragment == fragment.getParent().getChildHead()) {
                        composeFrag = fragment;
                    } else {
                        composeFrag = fragment.previous();
                    }
                    ((TextFragment) fragment).deleteText(deleteCp);
                }
            } else if (fragment instanceof PictureFragment) {
                if (fragment == fragment.getParent().getChildHead()) {
                    composeFrag = fragment.next();
                } else {
                    composeFrag = fragment.previous();
                }
                fragment.getParent().remove(fragment);
            }
            // Only the block holding tmpCp loses one position; later blocks shift back one.
            Editor.getInstance().getDocument().refreshCp();
            Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
            block.setMaxCp(block.getMaxCp() - 1);
            Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - 1);
            if (block != block.getParent().getChildHead().previous()) {
                refreshGlyphCp(block.next(), -1);
            }

            PartFragmentCompositor pCompositor = new PartFragmentCompositor();
            pCompositor.setComposition(composeFrag);
            pCompositor.compose();
            
            // The caret moves one position back and keeps the atBack flag, except at 1, where it
            // stays at the start.
            if (tmpCp > 1) {
                Editor.getInstance().getCaret().setCaretPos(tmpCp - 1, atBack);
            } else {
                Editor.getInstance().getCaret().setCaretPos(1, false);
            }
        }
        
        Editor.getInstance().forceInvalidate();
        Editor.getInstance().scrollToCaret();
    }
    
    /**
     * Uses the same walk as CutCommand's: adds offset to cp and maxCp of glyph, its later siblings
     * and all their children, skipping glyphs at cp -1.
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

    @Override
    public void unexecute() {
        // The stored inverse runs, then the caret returns to where the keystroke was made.
        if (undo != null) {
            undo.execute();
            Editor.getInstance().getCaret().setCaretPos(cp, atBack);
        }
    }

}
