/*
 * Starts the file manager screen and waits for a result.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.activity.FileManagerActivity;
import com.selsario.cloudnote.view.base.BaseView;

public class SelectFileCommand extends Command {

	public SelectFileCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		Intent intent = new Intent(view.getActivityContext(), FileManagerActivity.class);
		// The selection comes back to the hosting activity under request code 15, so that
		// activity's result handling has to check for 15.
		view.getActivityContext().startActivityForResult(intent, 15);
	}

}
