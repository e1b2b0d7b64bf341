/*
 * Opens the settings screen with no extras, through the activity context's two-argument
 * startActivity.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.activity.SettingActivity;
import com.selsario.cloudnote.view.base.BaseView;

public class SettingCommand extends Command {
	
	public SettingCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		Intent intent = new Intent(view.getActivityContext(), SettingActivity.class);
		view.getActivityContext().startActivity(intent, true);
	}

}
