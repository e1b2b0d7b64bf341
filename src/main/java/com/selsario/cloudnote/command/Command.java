/*
 * Base for actions that work on a BaseView when execute is called.
 */
package com.selsario.cloudnote.command;

import com.selsario.cloudnote.view.base.BaseView;

/**
 * 命令类模式
 */
public abstract class Command {

	protected BaseView view;
	
	public Command(BaseView v){
		view = v;
	}
	
	public abstract void execute();
}
