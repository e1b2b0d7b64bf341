/*
 * Goes back by calling movePrevious on the activity that hosts the command's view.
 */
package com.selsario.cloudnote.command;

import com.selsario.cloudnote.view.base.BaseView;

/**
 * 返回命令类
 */
public class BackCommand extends Command {

	public BackCommand(BaseView v) {
		super(v);
	}

	public void execute() {
		view.getActivityContext().movePrevious();
	}
}
