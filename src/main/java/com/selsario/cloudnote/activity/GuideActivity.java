/*
 * First-run guide screen: it shows a GuideView and, when the guide ends, opens the note list for
 * the current user's default notebook.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.view.GuideView;

public class GuideActivity extends ActivityController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(new GuideView(this, new GuideView.GuideCallback() {
			
			@Override
			public void end() {
				// The default notebook must be non-null here, since its id is read without a
				// check.
				NoteBook firstNoteBook = LogicCore.getInstance().getDefaultNoteBook(LogicCore.getInstance().getCurrentUserId());
				Intent intent = new Intent(GuideActivity.this, NoteListActivity.class);
				Bundle data = new Bundle();
				data.putInt(NoteListActivity.KEY_NOTEBOOKID, firstNoteBook.id);
				intent.putExtras(data);
				GuideActivity.this.startActivity(intent);
			}
		}));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The showGuide flag, stored in preferences, records that the guide has already appeared.
		// The first start sets and saves it, and any later start finishes at once, so the guide
		// shows a single time.
		if (!CloudNoteApp.getInstance().appState.showGuide) {
			CloudNoteApp.getInstance().appState.showGuide = true;
			CloudNoteApp.getInstance().persistSave();
		} else {
			finish();
		}
	}

	
	
	
	
}
