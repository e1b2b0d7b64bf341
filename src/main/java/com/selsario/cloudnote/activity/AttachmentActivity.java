/*
 * Shows an AttachmentView for a serialized list of Resource objects and a boolean mode from the
 * launching or latest intent. onStart reads that intent once and then clears it, so later starts
 * reuse the built view and reload it. The activity finishes when no view could be built.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.view.AttachmentView;

import java.util.ArrayList;

public class AttachmentActivity extends ActivityController {

	public static final String KEY_RESOURCE = "Resource";
	public static final String KEY_MODE = "mode";
	
	private Intent intent;
	private AttachmentView view;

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
			// Cleared so that a return to this screen does not rebuild the view from the same
			// extras.
			intent = null;
			
			if (data != null) {
				// Both keys are required; if either is missing, no view is built and the activity
				// finishes below.
				if (data.containsKey(KEY_RESOURCE) && data.containsKey(KEY_MODE)) {
					@SuppressWarnings("unchecked")
					ArrayList<Resource> resources = (ArrayList<Resource>) data
							.getSerializable(KEY_RESOURCE);
					boolean mode = data
							.getBoolean(KEY_MODE);
					
					view = new AttachmentView(this, resources, mode);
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
}
