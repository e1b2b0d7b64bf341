/*
 * Deletes the inclusive cp range [startCp, endCp] and keeps what it removed in data, in document
 * order, so undo can paste it back at startCp. Whole paragraphs inside the range are detached and
 * handed to a DeleteParagraphCompositor. Partly covered paragraphs are cut by cutFragment and laid
 * out again by a PartFragmentCompositor. After every removal the document's cps are refreshed
 * first, then the page's later blocks are shifted down by the removed length and the page maxCp is
 * lowered, so block lookups match the text.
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

public class DeleteSegmentCommand implements ReverseCommander{

	private int startCp;
	private int endCp;
	/**
	 * Removed paragraphs and copies of cut text or pictures; cleared at each execute and handed to
	 * PasteCommand by unexecute.
	 */
	private ArrayList<Fragment> data;
	/**
	 * Only set when the range covers the whole document; unexecute then undoes it after the paste.
	 */
	private EnterCommand emptyLine;


	public DeleteSegmentCommand(int startCp, int endCp) {
		this.startCp = startCp;
		this.endCp = endCp;
		data = new ArrayList<Fragment>();
	}

	@Override
	public void execute() {
		data.clear();
		// A copy, lowered below as text ahead of it goes, so a redo deletes the same range again.
		int endCp = this.endCp;
		// Deleting every line would leave no line to type in, so an empty line with no list goes in
		// after the last one first and stays.
		if(startCp == 1 && endCp == Editor.getInstance().getDocument().getMaxCp()){
			emptyLine = new EnterCommand(endCp, true);
			emptyLine.execute();
			new DeleteListStyleCommand(endCp + 1).execute();
		}

		// Looked up after any empty line went in, so both ends are found in the current layout.
		Paragraph startPara = Editor.getInstance().getDocument().getParagraphContainCp(startCp);
		Paragraph endPara = Editor.getInstance().getDocument().getParagraphContainCp(endCp);
		Fragment startFrag = startPara.getFragmentContainCp(startCp);
		Fragment endFrag = endPara.getFragmentContainCp(endCp);

		// A range inside one paragraph that is not the whole paragraph is only trimmed; anything
		// else walks paragraph by paragraph from startPara.
		if(startPara == endPara && (startPara.getCp() != startCp || startPara.getMaxCp() != endCp))
			partCompose(startFrag, endFrag,startCp, endCp);
		else{
			Paragraph p = startPara;
			// The walk follows next() and ends at endPara by a break, or when it wraps back round
			// to startPara.
			do{
				// The first paragraph is taken whole only if the range starts at its first cp, and
				// the last only if the range reaches its maxCp; otherwise each is trimmed.
				if(p != startPara || startCp == startPara.getCp()){
					if( p != endPara || endCp == endPara.getMaxCp()){
						data.add(p);
						p.getParent().remove(p);

						Editor.getInstance().getDocument().refreshCp();
						Block block = Editor.getInstance().getPage().getBlockContainCp(p.getCp());
						if(block != null){
							// Blocks after this one move down by the paragraph's length; next()
							// wrapping to the head means it was the last block and nothing
							// follows.
							if(block.next() != block.getParent().getChildHead()){
								refreshGlyphCp(block.next(),-p.length());
							}

							DeleteParagraphCompositor dCompositor= new DeleteParagraphCompositor();
							dCompositor.setComposition(p);
							dCompositor.compose();
						}

						endCp -=p.length();
						Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - p.length());
						if(p == endPara)
							break;
					}
					else{
						// The last paragraph is cut from its first fragment up to endFrag, whose
						// cps were refreshed by the removals above.
						partCompose(endPara.getChildHead(), endFrag,startCp, endCp);
						break;
					}
				}
				else{
					int paraMaxCp = p.getMaxCp();
					partCompose(startFrag, startPara.getChildHead().previous(),startCp, endCp);
					endCp -= paraMaxCp - p.getMaxCp();
				}
				p = (Paragraph) p.next();
			}while(p != startPara);
		}

		if(Editor.getInstance().needRequestLayout())
			Editor.getInstance().requestLayout();
		Editor.getInstance().forceInvalidate();
		// The caret goes behind the character just before the deleted range, or in front of cp 1
		// when the range began there.
		Editor.getInstance().getCaret().setCaretPos(startCp > 1 ? startCp -1 : 1, startCp > 1 ? true : false);

		watchClipBoard();
	}

	//同段落中的 删除
	private void partCompose(Fragment startFrag, Fragment endFrag, int startCp, int endCp){
		Fragment tmpFrag = null;
		Fragment composeFrag = null;
		if(startFrag != startFrag.getParent().getChildHead()){
			tmpFrag = startFrag.previous();
			// The backward search stops once it wraps past the head to the last fragment;
			// fragments with cp -1 have no position and are skipped.
			while(tmpFrag !=startFrag.getParent().getChildHead().previous()){
				if(tmpFrag.getCp() != -1){
					composeFrag  = tmpFrag;
					break;
				}

				tmpFrag = tmpFrag.previous();
			}
		}


		int offset = cutFragment(startFrag,endFrag, startCp, endCp);

		Editor.getInstance().getDocument().refreshCp();
		Block block = Editor.getInstance().getPage().getBlockContainCp(startFrag.getCp());
		// The block holding the cut shrinks by the removed length before the blocks after it are
		// shifted.
		block.setMaxCp(block.getMaxCp() - offset);
		Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() - offset);
		if(block.next() != block.getParent().getChildHead())
			refreshGlyphCp(block.next(), -offset);


		if(composeFrag == null)
			composeFrag = startFrag.getParent().getChildHead();
		PartFragmentCompositor pCompositor = new PartFragmentCompositor();
		pCompositor.setComposition(composeFrag);
		pCompositor.compose();
	}

	/**
	 * Walks backward from end to start, copying or taking each piece that overlaps the range and
	 * removing it from the paragraph, and returns the number of cps removed.
	 */
	private int cutFragment(Fragment start, Fragment end, int startCp, int endCp){
		int length = 0;
		MyStack<Fragment> stack = new MyStack<Fragment>();
		Fragment frag = end;
		// The walk goes backward from end to start. Text copies and pictures are stacked so they
		// can be popped into data in document order.
		do{
			if(frag.getCp() != -1){
				if(frag instanceof TextFragment){
					//复制此section
					TextFragment originTf = (TextFragment) frag;
					String originStr = originTf.getText();
					// Example: a fragment at cps 5..9 with text "abcde" and range 7..12 gives
					// substring(2, 5), which is "cde".
					String subStr = originStr.substring(Math.max(startCp, frag.getCp()) - frag.getCp(),
										Math.min(endCp, frag.getMaxCp()) - frag.getCp() + 1);//substring刚好是[start, endCp]区间
					TextFragment textFrag = new TextFragment(subStr);
					textFrag.setPropertySet(frag.getPropertySet());
					stack.push(textFrag);

					length += textFrag.length();

					//fragment区间 与 [start, endCp]区间 的关系
					if(frag.getCp() >= startCp && frag.getMaxCp() <=endCp){//[section.start, section.endCp]属于[start, endCp]，直接删除
						frag.getParent().remove(frag);
					}else if (frag.getCp() < startCp && frag.getMaxCp() >endCp) { //[section.start, section.endCp]包含[start, endCp],文本替换
						//修改文本内容, 并且文本属性会相应发生改变
						String newText =	originStr.substring(0, startCp - frag.getCp()) +  //[frag.Cp,start)
								originStr.substring(endCp - frag.getCp() + 1);  //(endCp, frag.MaxCp]

						originTf.setText(newText);
					}else if (frag.getCp() < startCp) {// [section.start, section.endCp]与[start, endCp]有重叠，是左边
						//section分裂
						originTf.cleavage(startCp);
						frag.getParent().remove(frag.next());
					}else if(frag.getMaxCp() > endCp){// [section.start, section.endCp]与[start, endCp]有重叠，是右边
						//section分裂
						originTf.cleavage(endCp + 1);
						frag.getParent().remove(frag);
					}
				}else if(frag instanceof PictureFragment){
					// A picture is stacked as it is, not copied, since it leaves the paragraph
					// whole.
					stack.push(frag);
					length += frag.length();
					frag.getParent().remove(frag);
				}

				if(frag == start)
					break;
				frag = frag.previous();
			}else
				frag = frag.previous();
		}while(frag != frag.getParent().getChildHead() || frag == start);

		//change order
		while(!stack.empty()){
			data.add(stack.pop());
		}

		return length;
	}


	/**
	 * Shifts cp and maxCp by offset for glyph and each later sibling up to the parent's head,
	 * recursing into children; glyphs with cp -1 are left alone along with their children.
	 */
	private void refreshGlyphCp(Glyph glyph,int offset){
		Glyph g = glyph;
		 do{
			Glyph nextG = g.next();
			 if(g.getCp() != -1){
				g.setCp(g.getCp() + offset);
				g.setMaxCp(g.getMaxCp() + offset);

				if(g.getChildHead() != null)
					refreshGlyphCp(g.getChildHead(),offset);
			}

			g = nextG;
		}while(g != glyph.getParent().getChildHead());
	}

	/**
	 * Only logs each clipboard fragment under the tag "copy", adding the text of text fragments;
	 * it changes no state.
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
		// Pasting data at startCp first and then undoing the empty line reverses execute's steps
		// in the opposite order.
		PasteCommand command = new PasteCommand(startCp, false, data);
		command.execute();
		if(emptyLine != null)
			emptyLine.unexecute();
	}


}
