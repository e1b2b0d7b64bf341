/*
 * Turns off a numbered or bulleted list on the line holding cp. It also resets that line's left
 * margin to the plain value, lays the line out again and redraws. Undo brings back whichever list
 * kind was cleared by running an InputListStyleCommand for it.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.ParagraphReCompositor;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.PropertyId;

public class DeleteListStyleCommand implements ReverseCommander{

	/**
	 * Which list flag execute cleared, read by unexecute; it keeps its int default of 0 when
	 * neither flag was set.
	 */
	private int propertyId;
	private int cp;

	public DeleteListStyleCommand(int cp) {
		this.cp = cp;
	}

	@Override
	public void execute() {
		Paragraph p = Editor.getInstance().getDocument().getParagraphContainCp(cp);
		if(p != null){
			// The numbered flag is checked first, so a line with both flags set loses only the
			// numbered one.
			if((Boolean)p.getPropertySet().get(PropertyId.paragraph_list_num, false)){
				p.getPropertySet().put(PropertyId.paragraph_list_num, false);
				propertyId = PropertyId.paragraph_list_num;
			}
			else if((Boolean)p.getPropertySet().get(PropertyId.paragraph_list_symbol, false)){
				p.getPropertySet().put(PropertyId.paragraph_list_symbol, false);
				propertyId = PropertyId.paragraph_list_symbol;
			}
			// The margin is reset even when no list flag was found, and the changed width is why
			// the line is composed again below.
			p.getPropertySet().put(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_MARGINLEFT);

			ParagraphReCompositor pCompositor = new ParagraphReCompositor();
			pCompositor.setComposition(p);
			pCompositor.compose();

			Editor.getInstance().forceInvalidate();
		}
	}

	@Override
	public void unexecute() {
		InputListStyleCommand command = null;
		if(propertyId == PropertyId.paragraph_list_num)
			command = new InputListStyleCommand(cp, true);
		else if(propertyId == PropertyId.paragraph_list_symbol)
			command = new InputListStyleCommand(cp, false);

		if(command != null)
			command.execute();
	}

}
