/*
 * Sets a numbered or bulleted list on the line at cp; when the line already has that kind, it
 * turns the list off through a DeleteListStyleCommand. Setting one kind clears the other, and the
 * line is laid out again only if its margin had to move to the list margin. Undo puts back the
 * recorded prior kind by running another InputListStyleCommand, or removes the list when there was
 * none.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.ParagraphReCompositor;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.PropertyId;

public class InputListStyleCommand implements ReverseCommander {

	private int cp;
	private boolean ordinal;
	private int before;

	public InputListStyleCommand(int cp, boolean ordinal) {
		this.cp = cp;
		this.ordinal = ordinal;
	}

	@Override
	public void execute() {
		Paragraph p = Editor.getInstance().getDocument().getParagraphContainCp(cp);
		if (p != null) {
			// The list flag the line had, 6, 7 or 0 for none, which undo brings back.
			before = (Boolean) p.getPropertySet().get(PropertyId.paragraph_list_num, false) ? PropertyId.paragraph_list_num : (Boolean) p.getPropertySet().get(PropertyId.paragraph_list_symbol, false) ? PropertyId.paragraph_list_symbol : 0;
			// The same kind pressed again toggles the list off instead of setting it.
			if ((Boolean) p.getPropertySet().get(ordinal ? PropertyId.paragraph_list_num : PropertyId.paragraph_list_symbol, false)) {
				DeleteListStyleCommand command = new DeleteListStyleCommand(cp);
				command.execute();
			}else{
				if(ordinal){
					p.getPropertySet().put(PropertyId.paragraph_list_num, true);
					p.getPropertySet().put(PropertyId.paragraph_list_symbol, false);
				}else{
					p.getPropertySet().put(PropertyId.paragraph_list_num, false);
					p.getPropertySet().put(PropertyId.paragraph_list_symbol, true);
				}

				// When the margin is already the list margin, the line is not laid out again; only
				// the flags change.
				if((Integer)p.getPropertySet().get(PropertyId.paragraph_margin_left, 0) != EditorDefine.PARAGRAPH_LIST_MARGINLEFT){
					p.getPropertySet().put(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_LIST_MARGINLEFT);

					ParagraphReCompositor pCompositor = new ParagraphReCompositor();
					pCompositor.setComposition(p);
					pCompositor.compose();
				}
			}

			Editor.getInstance().forceInvalidate();
		}
	}

	@Override
	public void unexecute() {
		// Rerunning the earlier kind works both ways: if execute toggled that kind off, it is set
		// again, and if another kind replaced it, the flags are switched back.
		if (before != 0) {
			new InputListStyleCommand(cp, before == PropertyId.paragraph_list_num).execute();
			return;
		}
		DeleteListStyleCommand command = new DeleteListStyleCommand(cp);
		command.execute();
	}
}
