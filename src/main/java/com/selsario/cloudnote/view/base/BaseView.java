/*
 * Serves as the base for screens hosted by ActivityController: it keeps the controller as context
 * and offers lifecycle, menu and activity-result hooks with empty or false defaults for subclasses
 * to override.
 */
package com.selsario.cloudnote.view.base;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.selsario.cloudnote.ActivityController;

/**
 * 视图基类
 * 此类中定义了视图相关的基础方法
 */
public class BaseView extends LinearLayout {

	protected ActivityController context;

	public BaseView(Context context) {
		super(context);
		// The cast throws ClassCastException unless the view is built with an ActivityController.
		this.context = (ActivityController) context;
	}

	public void load() {
	}

	public void refresh() {
	}

	public void leave() {
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public ActivityController getActivityContext() {
		return context;
	}

}
