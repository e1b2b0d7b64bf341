/*
 * Reopens the notebook form for an existing notebook by passing its id under KEY_NOTEBOOK_ID.
 * While the sync lock is held, it refuses with a toast.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteBookActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

public class RenameNotebookCommand extends Command {
	
	private int notebookId;

	public RenameNotebookCommand(BaseView view, int notebookId) {
		super(view);
		this.notebookId = notebookId;
	}

	@Override
	public void execute() {
		//检查同步状态
		if(LogicCore.getInstance().getSyncState() != true) {
			Intent intent = new Intent(view.getActivityContext(), NewNoteBookActivity.class);
			Bundle data = new Bundle();
			// This id is what separates renaming from NewNotebookCommand, which starts the same
			// activity without it.
			data.putInt(NewNoteBookActivity.KEY_NOTEBOOK_ID, notebookId);
			intent.putExtras(data);
			view.getActivityContext().startActivity(intent);
		}
		else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}
	}

}
