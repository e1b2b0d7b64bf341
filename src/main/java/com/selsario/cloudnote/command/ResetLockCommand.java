/*
 * Clears the saved lock password and persists that change, then opens the note list at the current
 * user's default notebook.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.view.base.BaseView;

public class ResetLockCommand extends Command {

	public ResetLockCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		// The null password is saved before any navigation, so it is stored even if opening the
		// list goes wrong.
		CloudNoteApp.getInstance().appState.lockPassword = null;
		CloudNoteApp.getInstance().persistSave();
		
		// The other commands treat a current user id of -1 as nobody signed in, so in that case
		// this looks up the signed-out default notebook.
		NoteBook defaultBook = LogicCore.getInstance().getDefaultNoteBook(LogicCore.getInstance().getCurrentUserId());
		Intent intent = new Intent(view.getActivityContext(), NoteListActivity.class);
		Bundle data = new Bundle();
		data.putInt(NoteListActivity.KEY_NOTEBOOKID, defaultBook.id);
		intent.putExtras(data);
		view.getActivityContext().startActivity(intent, false);
	}

}
