/*
 * Hosts a NoteMoveView for a serialized list of Note objects from the pending intent. The intent
 * is consumed on start, later starts reload the same view, and the activity finishes if no list
 * was ever given.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.view.NoteMoveView;

import java.util.ArrayList;

public class NoteMoveActivity extends ActivityController {

	public static final String KEY_NOTE = "Note";

	private NoteMoveView view;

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
				if (data.containsKey(KEY_NOTE)) {

					// The extra must hold a serialized ArrayList of Note; any other type fails
					// this cast at runtime.
					@SuppressWarnings("unchecked")
					ArrayList<Note> notes = (ArrayList<Note>) data
							.getSerializable(KEY_NOTE);

					view = new NoteMoveView(this, notes);

					flipper.removeAllViews();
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
