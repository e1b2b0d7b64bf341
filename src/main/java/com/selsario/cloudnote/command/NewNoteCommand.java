/*
 * Opens the new-note editor for a given notebook, passing only that notebook's id. If the sync
 * lock is held, it shows a toast and starts nothing.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

public class NewNoteCommand extends Command {
	
	private int notebookId;

	public NewNoteCommand(BaseView view, int notebookId) {
		super(view);
		this.notebookId = notebookId;
	}

	@Override
	public void execute() {
		//检查同步状态
		if(LogicCore.getInstance().getSyncState() != true) {
			Intent i = new Intent(view.getActivityContext(), NewNoteActivity.class);
			Bundle b = new Bundle();
			// The picture and recording commands send this same key to the same activity, each
			// adding one extra of its own.
			b.putInt(NewNoteActivity.KEY_NOTEBOOKID, notebookId);
			i.putExtras(b);
			view.getActivityContext().startActivity(i, true);
		}
		else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}
	}

}
