/*
 * Lock screen that shows a LockView once for each activity instance, passing it the IsCreated flag
 * from the intent.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.LockView;

public class LockActivity extends ActivityController {

	public static final String KEY_CREATED = "IsCreated";
	
	private Intent intent;
	/**
	 * Set after the first display; any later onStart, such as a return to this screen, finishes
	 * the activity.
	 */
	private boolean isShowed;
	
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

		if (isShowed) {
			finish();
			return;
		}
		
		// Defaults to false when the intent, its extras or the key is missing.
		boolean isCreated = false;
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null && data.containsKey(KEY_CREATED)) {
				isCreated = data.getBoolean(KEY_CREATED);
			}
		}

		View view = null;

		// Old views are removed first so only the new LockView is in the flipper.
		clearViews();

		view = new LockView(this, isCreated);
		flipper.addView(view);
		
		isShowed = true;
	}
}
