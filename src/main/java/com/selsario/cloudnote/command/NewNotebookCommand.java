/*
 * Opens the notebook-creation screen when the sync lock is free, and otherwise shows the sync-lock
 * toast.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteBookActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

public class NewNotebookCommand extends Command {

	public NewNotebookCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		//检查同步状态
		if(LogicCore.getInstance().getSyncState() != true) {
			//跳转到新建笔记本界面
			Intent i = new Intent(view.getActivityContext(), NewNoteBookActivity.class);
			// Unlike RenameNotebookCommand, which opens the same activity, this call sends no
			// KEY_NOTEBOOK_ID and uses the one-argument startActivity.
			view.getActivityContext().startActivity(i);
		}
		else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}
	}

}
