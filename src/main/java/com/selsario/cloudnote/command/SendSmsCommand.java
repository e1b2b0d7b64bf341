package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.util.HTMLUtil;
import com.selsario.cloudnote.view.base.BaseView;

public class SendSmsCommand extends Command {
	
	private Note note;

	public SendSmsCommand(BaseView view, Note note) {
		super(view);
		this.note = note;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", HTMLUtil.parse(note.content));
		intent.setType("vnd.android-dir/mms-sms");
		view.getActivityContext().startActivity(intent);
	}

}
