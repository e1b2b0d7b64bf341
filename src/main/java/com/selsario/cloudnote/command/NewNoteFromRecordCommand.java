/*
 * Opens the new-note editor for a notebook with a recording flag set. While the sync lock is held,
 * it refuses with a toast.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

public class NewNoteFromRecordCommand extends Command {
	
	private int notebookId;

	public NewNoteFromRecordCommand(BaseView view, int notebookId) {
		super(view);
		this.notebookId = notebookId;
	}

	@Override
	public void execute() {
		//检查同步状态
		if(LogicCore.getInstance().getSyncState() != true) {
			Intent i = new Intent(view.getActivityContext(), NewNoteActivity.class);
			Bundle b = new Bundle();
			b.putInt(NewNoteActivity.KEY_NOTEBOOKID, notebookId);
			// The only difference from NewNoteCommand. The value is always true here, so the flag
			// is either absent (plain entry) or true (recording entry).
			b.putBoolean(NewNoteActivity.KEY_RECORD, true);
			i.putExtras(b);
			view.getActivityContext().startActivity(i, true);
		}
		else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}
	}

}
