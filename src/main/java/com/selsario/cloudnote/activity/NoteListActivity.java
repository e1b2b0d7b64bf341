/*
 * Shows the notes of one notebook in a NoteListView, built from the notebook id in the pending
 * intent. Each new id is stored in appState as the last visited notebook and saved at once. A
 * service binding is held only while the screen is in the foreground.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.view.NoteListView;

public class NoteListActivity extends ActivityController {

	public static final String KEY_NOTEBOOKID = "NoteBookId";

	private NoteListView noteListView;
	
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = this.getIntent();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		this.intent = intent;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (intent != null) {
			Bundle data = intent.getExtras();
			intent = null;
			
			if (data != null) {
				if (data.containsKey(KEY_NOTEBOOKID)) {
					int notebookId = data.getInt(KEY_NOTEBOOKID);

					noteListView = new NoteListView(this, notebookId);

					// Saved each time an intent builds the list, so the stored value follows the
					// most recently opened notebook.
					CloudNoteApp.getInstance().appState.lastVisitNoteBookId = notebookId;
					CloudNoteApp.getInstance().persistSave();

					flipper.removeAllViews();
					flipper.addView(noteListView);
				}
			}
		}

		if (noteListView != null) {
			noteListView.load();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Binding in onResume and unbinding in onPause keeps the two calls paired across every
		// foreground visit.
		doBindService();
	}

	@Override
	protected void onPause() {

		super.onPause();

		doUnbindService();
	}

}
