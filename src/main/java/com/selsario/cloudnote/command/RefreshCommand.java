/*
 * Wraps the owning view's refresh call so it can be triggered like any other command.
 */
package com.selsario.cloudnote.command;

import com.selsario.cloudnote.view.base.BaseView;

public class RefreshCommand extends Command {
	
	public RefreshCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		//调用所在view的refresh方法刷新界面
		view.refresh();
	}

}
