/*
 * Deletes a note once the user confirms, then runs the optional callback command; during a sync it
 * shows a syncLock toast instead.
 */
package com.selsario.cloudnote.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 删除笔记命令类
 */
public class DeleteNoteCommand extends Command {
	
	private Note note;
	
	private Command callback;

	public DeleteNoteCommand(BaseView v, Note note, Command callback) {
		super(v);
		this.note = note;
		this.callback = callback;
	}

	@Override
	public void execute() {
		if (!LogicCore.getInstance().getSyncState()) {
			// Unlike the notebook variant, this dialog stays cancelable, so pressing back
			// dismisses it without deleting.
			new AlertDialog.Builder(view.getActivityContext())
				.setTitle(R.string.prompt).setMessage(R.string.confirmDelete)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The note's id is read only when confirm is pressed, and the callback
						// runs after the delete returns; a null callback is skipped.
						LogicCore.getInstance().deleteNote(note.id);
						if (callback != null) {
							callback.execute();
						}
					}
				}).show();
		} else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}

	}

}
