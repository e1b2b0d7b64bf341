package com.selsario.cloudnote.activity;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.NoteBookListView;

public class NoteBookListActivity extends ActivityController {

	private NoteBookListView view;

	/**
	 * The view is built on the first start and reloaded on every start, so that it shows what
	 * changed while another screen was in front.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (view == null) {
			view = new NoteBookListView(this);
			flipper.removeAllViews();
			flipper.addView(view);
		}
		view.load();
	}
}
