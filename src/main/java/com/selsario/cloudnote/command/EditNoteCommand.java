/*
 * Opens NewNoteActivity on an existing note, with the notebook and note ids passed as extras,
 * through the hosting ActivityController's own startActivity overload; editing is refused with a
 * toast while a sync runs.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 编辑笔记命令类
 */
public class EditNoteCommand extends Command {
	
	private int notebookId;
	
	private int noteId;

	public EditNoteCommand(BaseView v, int notebookId, int noteId) {
		super(v);
		this.notebookId = notebookId;
		this.noteId = noteId;
	}

	@Override
	public void execute() {
		// Checked when execute runs, not when the command is built, so a sync started in between
		// still blocks the edit.
		if (!LogicCore.getInstance().getSyncState()) {
			Intent intent = new Intent(view.getActivityContext(), NewNoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(NewNoteActivity.KEY_NOTEBOOKID, notebookId);
			bundle.putInt(NewNoteActivity.KEY_NOTEID, noteId);
			intent.putExtras(bundle);
			view.getActivityContext().startActivity(intent, true);
		} else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}

	}

}
