/*
 * Hosts a SinaLoginView, which is built once in onCreate and reloaded on every start.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.SinaLoginView;

public class SinaLoginActivity extends ActivityController {

	private SinaLoginView view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = new SinaLoginView(this);
		flipper.addView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Safe to call unconditionally, since onCreate always builds the view.
		view.load();
	}
	
	
	
	
	
	
}
