/*
 * Hosts a HandWritingViewView, built from the pending intent with an optional background image
 * path. onStart consumes the intent once, so a new intent rebuilds the view and a plain restart
 * reuses it. The activity finishes if no view exists.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.HandWritingViewView;

public class HandWritingActivity extends ActivityController {

	public static final String KEY_HANDWRITING_FILE_PATH = "filePath";
	/**
	 * The key string must match what senders put in the extras, spelling included.
	 */
	public static final String KEY_BACKGROUND = "backgroud";
	private HandWritingViewView view;
	private Intent intent;
	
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
			
			// Without extras or the background key, a view with no background path is built.
			if (data != null && data.containsKey(KEY_BACKGROUND)) {
				String backgroudPath = data.getString(KEY_BACKGROUND);
				view = new HandWritingViewView(this, backgroudPath);
				flipper.removeAllViews();
				flipper.addView(view);
			} else {
				view = new HandWritingViewView(this);
				flipper.removeAllViews();
				flipper.addView(view);
			}
		}
		
		if (view != null) {
			view.load();
		} else {
			finish();
		}
	}
}
