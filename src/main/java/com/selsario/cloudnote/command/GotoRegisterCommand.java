/*
 * Opens RegisterActivity from the view's hosting ActivityController, using its two-argument
 * startActivity with true as the flag.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.activity.RegisterActivity;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 转到注册命令类
 */
public class GotoRegisterCommand extends Command {

	public GotoRegisterCommand(BaseView v) {
		super(v);
	}

	public void execute() {
		Intent intent = new Intent(view.getActivityContext(), RegisterActivity.class);
		view.getActivityContext().startActivity(intent, true);
	}
}
