/*
 * Deletes a notebook by id after a confirmation dialog, then refreshes the view; while a sync
 * runs, it only shows a long syncLock toast.
 */
package com.selsario.cloudnote.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 删除笔记本命令类
 */
public class DeleteNoteBookCommand extends Command {
	
	private int notebookId;

	public DeleteNoteBookCommand(BaseView v, int notebookId) {
		super(v);
		this.notebookId = notebookId;
	}

	@Override
	public void execute() {
		if (!LogicCore.getInstance().getSyncState()) {
			// The dialog cannot be dismissed by back or an outside tap, so the user must choose
			// cancel or confirm, and cancel does nothing.
			new AlertDialog.Builder(view.getActivityContext())
				.setTitle(R.string.prompt).setMessage(R.string.deleteNoteBookWarn)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogicCore.getInstance().deleteNoteBook(notebookId);
						view.refresh();
					}
				}).show();
		} else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}

	}

}
