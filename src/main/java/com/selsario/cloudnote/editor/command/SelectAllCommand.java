/*
 * Selects the whole page: the editor's selection is set from the page's first cp to its max cp.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.select.Selection;

public class SelectAllCommand implements Commander {

	@Override
	public void execute() {
		Selection selection = Editor.getInstance().getSelection();
		selection.setRange(Editor.getInstance().getPage().getCp(), Editor
				.getInstance().getPage().getMaxCp());
	}

}
