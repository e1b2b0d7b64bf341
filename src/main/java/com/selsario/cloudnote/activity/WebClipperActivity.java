/*
 * Hosts a WebClipperView, which is built once in onCreate and reloaded on every start.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.WebClipperView;

public class WebClipperActivity extends ActivityController {

	public static final String KEY_SCREENSHOT = "screenshot";
	public static final String KEY_CONTENT = "content";

	private WebClipperView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = new WebClipperView(this);
		flipper.addView(view);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// load runs on every start, including a return to this screen, not only the first one.
		view.load();
	}

}
