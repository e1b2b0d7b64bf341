package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.activity.SinaLoginActivity;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 转到新浪微博登录命令类
 */
public class GotoSinaLoginCommand extends Command {

	public GotoSinaLoginCommand(BaseView v) {
		super(v);
	}

	public void execute() {
		// Uses the one-argument startActivity, unlike the other login commands.
		Intent intent = new Intent(view.getActivityContext(), SinaLoginActivity.class);
		view.getActivityContext().startActivity(intent);
	}
}
