/*
 * Hosts a NewNoteBookView, which edits the notebook given by id in the launch extras, or creates a
 * new notebook when no id is present.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;
import android.view.View;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.NewNoteBookView;

public class NewNoteBookActivity extends ActivityController {

	/**
	 * This key is static but not final, so code elsewhere could reassign it.
	 */
	public static String KEY_NOTEBOOK_ID = "NoteBook_Id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = this.getIntent().getExtras();

		View view = null;

		if (data != null) {
			if (data.containsKey(KEY_NOTEBOOK_ID)) {
				// Editor
				int notebookId = data.getInt(KEY_NOTEBOOK_ID);
				view = new NewNoteBookView(this, notebookId);
			}
		}

		// Without extras or the id key, the view opens in create mode.
		if (view == null) {
			view = new NewNoteBookView(this);
		}

		flipper.addView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
