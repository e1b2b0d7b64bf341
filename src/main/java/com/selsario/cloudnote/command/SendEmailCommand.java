/*
 * Sends a note by email through EmailTools, using its title and content and attaching every
 * resource stored for the note.
 */
package com.selsario.cloudnote.command;

import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.EmailTools;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

public class SendEmailCommand extends Command {
	
	private Note note;

	public SendEmailCommand(BaseView view, Note note) {
		super(view);
		this.note = note;
	}

	@Override
	public void execute() {
		// Looked up by note.id rather than noteId, which the weibo commands require to be set, so
		// this also works when noteId is -1.
		ArrayList<Resource> resources = LogicCore.getInstance().getResources(note.id);
		EmailTools.sendEmail(note.title, note.content, resources);
	}

}
