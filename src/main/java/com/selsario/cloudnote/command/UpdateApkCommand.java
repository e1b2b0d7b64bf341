/*
 * Checks for an app update on a background thread. When the check returns text, it shows that text
 * in a dialog whose update button opens the app's store search page. The thread and the dialog are
 * connected through the updateInfo field and an empty Handler message.
 */
package com.selsario.cloudnote.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

public class UpdateApkCommand extends Command {
	
	private String updateInfo;

	public UpdateApkCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the UI thread, and the empty message hands control to
				// the handler, which builds the dialog on its own thread.
				updateInfo = ApiCaller.checkUpdate();
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor while the command is constructed, so it is
	 * tied to the Looper of the constructing thread. That thread must have a looper, such as the
	 * main thread, where the dialog appears.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null result from checkUpdate means no dialog is shown.
			if(updateInfo != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivityContext());
				builder.setTitle(R.string.update).setMessage(updateInfo)
				.setNegativeButton(R.string.iknow, null)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse("market://search?q=pname:com.selsario.cloudnote"));
				        view.getActivityContext().startActivity(intent);
					}
				}).show();
			}
		}
	};
}
