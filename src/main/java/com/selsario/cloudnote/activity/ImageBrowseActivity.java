/*
 * Builds an ImageBrowseView for the image path in the launch extras and reloads it on each start;
 * without a path, it finishes at once.
 */
package com.selsario.cloudnote.activity;

import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.ImageBrowseView;

public class ImageBrowseActivity extends ActivityController {

	public static final String KEY_IMAGE_PATH = "image_path";

	private ImageBrowseView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle data = this.getIntent().getExtras();
		
		if (data != null) {
			if (data.containsKey(KEY_IMAGE_PATH)) {
				String imagePath = data.getString(KEY_IMAGE_PATH);
				view = new ImageBrowseView(this, imagePath);
				flipper.addView(view);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// When onCreate called finish, view stays null and nothing is loaded.
		if (view != null) {
			view.load();
		}
	}
}
