/*
 * Opens the system input method picker through InputMethodManager; its undo does nothing, since
 * opening a picker has no document change.
 */
package com.selsario.cloudnote.editor.command;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.selsario.cloudnote.editor.Editor;

public class InputMethodCommand implements ReverseCommander{

	@Override
	public void execute() {
		InputMethodManager imm = (InputMethodManager) Editor.getInstance().getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The null check covers the service not being available from the editor's context.
		if (imm != null) {
			imm.showInputMethodPicker();
		}
	}

	@Override
	public void unexecute() {
		//	unexecutable
	}

}
