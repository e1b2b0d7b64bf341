/*
 * Opens LoginActivity from the view's hosting ActivityController, using its two-argument
 * startActivity with true as the flag.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 转到登录命令类
 */
public class GotoLoginCommand extends Command {

	public GotoLoginCommand(BaseView v) {
		super(v);
	}

	public void execute() {
		Intent intent = new Intent(view.getActivityContext(), LoginActivity.class);
		view.getActivityContext().startActivity(intent, true);
	}
}
