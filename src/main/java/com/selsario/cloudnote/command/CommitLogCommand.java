/*
 * Uploads the collected FITLog text with the device model on a new thread, so execute returns at
 * once and no result is reported back.
 */
package com.selsario.cloudnote.command;

import android.os.Build;

import com.selsario.cloudnote.util.FITLog;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

/**
 * 提交日志命令类
 */
public class CommitLogCommand extends Command {
	
	public CommitLogCommand(BaseView v) {
		super(v);
	}

	@Override
	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiCaller.feedbackLog(Build.MODEL, FITLog.getLog());
			}
		}).start();
		
	}

}
