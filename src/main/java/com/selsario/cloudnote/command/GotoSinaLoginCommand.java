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
		// Request 3: the views that send a note post it when the binding returns result 1.
		Intent intent = new Intent(view.getActivityContext(), SinaLoginActivity.class);
		view.getActivityContext().startActivityForResult(intent, 3);
	}
}
