/*
 * Opens the new-note editor for a notebook with an array of image strings attached. Like the plain
 * new-note command, it is blocked by the sync lock.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

public class NewNoteFromPicCommand extends Command {
	
	private int notebookId;
	/**
	 * Kept exactly as given and put into the bundle unchanged, including a null array.
	 */
	private String[] images; 

	public NewNoteFromPicCommand(BaseView view, int notebookId, String[] images) {
		super(view);
		this.notebookId = notebookId;
		this.images = images;
	}

	@Override
	public void execute() {
		//检查同步状态
		if(LogicCore.getInstance().getSyncState() != true) {
			Intent i = new Intent(view.getActivityContext(), NewNoteActivity.class);
			Bundle b = new Bundle();
			b.putInt(NewNoteActivity.KEY_NOTEBOOKID, notebookId);
			// This extra is the only difference from NewNoteCommand's bundle, so the editor sees
			// both the notebook id and the images.
			b.putStringArray(NewNoteActivity.KEY_IMAGES, images);
			i.putExtras(b);
			view.getActivityContext().startActivity(i, true);
		}
		else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}
	}

}
