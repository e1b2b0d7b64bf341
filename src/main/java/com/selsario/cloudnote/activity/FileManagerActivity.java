/*
 * Builds one FileManagerView on the first start and reloads it on every start after that.
 */
package com.selsario.cloudnote.activity;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.FileManagerView;

public class FileManagerActivity extends ActivityController {

	public static final String KEY_SELECTEDFILE = "SelectedFile";
	
	private FileManagerView view;
	
	@Override
	protected void onStart() {
		super.onStart();

		// The view is created once and kept, so a return to this screen reloads the same instance.
		if (view == null) {
			view = new FileManagerView(this);
			flipper.removeAllViews();
			flipper.addView(view);
		}

		if (view != null) {
			view.load();
		} else {
			finish();
		}
	}
}
