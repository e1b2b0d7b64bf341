/*
 * Hosts a LoginView, built in reset mode when the intent carries the "Reset" boolean and in the
 * default mode otherwise, and reloads it on each start.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.LoginView;

public class LoginActivity extends ActivityController {

	public static final String KEY_MODE = "Reset";

	private LoginView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = this.getIntent().getExtras();

		view = null;

		if (data != null) {
			if (data.containsKey(KEY_MODE)) {
				boolean reset = data.getBoolean(KEY_MODE);

				view = new LoginView(this, reset);
			}
		}

		// Covers missing extras and a missing key, so view is never null by onStart.
		if (view == null) {
			view = new LoginView(this);
		}

		flipper.addView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();

		view.load();
	}
}
