/*
 * Shows a NoteView for the note id in the pending intent; the intent is consumed on start, later
 * starts reload the same view, and without a view the activity finishes.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.NoteView;

public class NoteActivity extends ActivityController {

	public static final String KEY_NOTEID = "NoteId";

	private NoteView view;
	/**
	 * Public, unlike the other screens' pending intent; it is cleared once read in onStart.
	 */
	public Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.intent = this.getIntent();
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
				if (data.containsKey(KEY_NOTEID)) {
					int noteId = data.getInt(KEY_NOTEID);
					// Old views are removed before adding, so a new intent replaces the shown note
					// instead of stacking views.
					flipper.removeAllViews();
					view = new NoteView(this, noteId);
					flipper.addView(view);
				}
			}
		}

		if (view != null) {
			view.load();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
