/*
 * Hosts a FeedbackView, which is added to the inherited flipper once when the activity is created.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.FeedbackView;

public class FeedbackActivity extends ActivityController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flipper.addView(new FeedbackView(this));
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
}
