/*
 * Sends non-empty feedback text with a device label to the server through ApiCaller, on whatever
 * thread calls execute.
 */
package com.selsario.cloudnote.command;

import android.os.Build;
import android.widget.Toast;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

/**
 * 提交反馈命令类
 */
public class CommitFeedbackCommand extends Command {

	private String feedback;

	public CommitFeedbackCommand(BaseView v, String feedback) {
		super(v);
		this.feedback = feedback;
	}

	@Override
	public void execute() {
		if (feedback.length() == 0) {
			Toast.makeText(view.getActivityContext(), R.string.contentEmpty, Toast.LENGTH_SHORT).show();
		} else {
			// The label is the device model and the OS release joined by one space.
			String type = Build.MODEL + " " + Build.VERSION.RELEASE;
			ApiCaller.feedback(type, feedback);
		}
	}
}
