/*
 * Hosts a RegisterView, which is added to the inherited flipper once when the activity is created.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.RegisterView;

public class RegisterActivity extends ActivityController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flipper.addView(new RegisterView(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
}
