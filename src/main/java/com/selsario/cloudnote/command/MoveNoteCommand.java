/*
 * Opens the note-move screen for a list of notes and passes the whole list in the intent extras.
 * While the sync lock is held, it shows a toast instead and starts nothing.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NoteMoveActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

public class MoveNoteCommand extends Command {
	
	private ArrayList<Note> notes;

	public MoveNoteCommand(BaseView view, ArrayList<Note> notes) {
		super(view);
		this.notes = notes;
	}

	@Override
	public void execute() {
		//检查同步状态
		if(LogicCore.getInstance().getSyncState() != true) {
			Intent intent = new Intent(view.getActivityContext(), NoteMoveActivity.class);
			Bundle b = new Bundle();
			// The ArrayList is stored as a Serializable, so the receiving activity has to read
			// KEY_NOTE back with a Serializable lookup and a cast.
			b.putSerializable(NoteMoveActivity.KEY_NOTE, notes);
			intent.putExtras(b);
			view.getActivityContext().startActivity(intent, true);
		}
		else {
			Toast.makeText(view.getContext(), R.string.syncLock, Toast.LENGTH_LONG).show();
		}
	}

}
