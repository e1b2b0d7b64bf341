/*
 * A command whose execute body is empty, so running it has no effect.
 */
package com.selsario.cloudnote.command;

import com.selsario.cloudnote.view.base.BaseView;

public class SendNoteCommand extends Command {

	public SendNoteCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
	}

}
