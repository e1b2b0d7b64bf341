/*
 * Note editor screen. A pending intent with a notebook id builds a NewNoteView, either for an
 * existing note when a note id is given or for a new note with optional starting images. The view
 * reloads on every start and can begin recording once. The intent is consumed on start, and
 * without a view the activity finishes.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.NewNoteView;

public class NewNoteActivity extends ActivityController {

	public static final String KEY_NOTEBOOKID = "NoteBookId";
	public static final String KEY_NOTEID = "NoteId";
	public static final String KEY_IMAGES = "images";
	public static final String KEY_RECORD = "record";

	private Intent intent;
	/**
	 * Read from the intent, but it acts only after load, and it is reset once used.
	 */
	private boolean startRecord;
	private NewNoteView view;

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
					// The record flag is read for both new and existing notes.
					if (data.containsKey(KEY_RECORD)) {
						startRecord = data.getBoolean(KEY_RECORD);
					}
					
					// With a note id this edits that note in the given notebook; without one it
					// creates a new note.
					if (data.containsKey(KEY_NOTEID)) {
						int noteId = data.getInt(KEY_NOTEID);
						int notebookId = data.getInt(KEY_NOTEBOOKID);
						view = new NewNoteView(this, notebookId, noteId);
						flipper.removeAllViews();
						flipper.addView(view);
					} else {
						int notebookId = data.getInt(KEY_NOTEBOOKID);
						view = new NewNoteView(this, notebookId);
						flipper.removeAllViews();
						flipper.addView(view);
						// A new note from a picture starts with it.
						if (data.getStringArray(KEY_IMAGES) != null) {
							view.addPictures(data.getStringArray(KEY_IMAGES));
						}
					}
				}
			}
		}

		if (view != null) {
			view.load();

			// Recording starts only after load, so the view is ready first, and only once: a return
			// to this screen goes on with the note.
			if (startRecord) {
				startRecord = false;
				view.startRecording();
			}
		} else {
			finish();
		}
	}
}
