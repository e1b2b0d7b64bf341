/*
 * Selects the fragment under the caret by setting the selection to that fragment's first to last
 * cp. Nothing changes when the caret cp is -1 or no fragment holds it.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.select.Selection;

public class SelectCommand implements Commander {

	@Override
	public void execute() {
		int cp = Editor.getInstance().getCaret().getCp();
		if (cp != -1) {
			Fragment frag = Editor.getInstance().getDocument()
					.getFragmentContainCp(cp);
			if (frag != null) {
				Selection selection = Editor.getInstance().getSelection();
				selection.setRange(frag.getCp(), frag.getMaxCp());
			}
		}
	}

}
