package com.selsario.cloudnote.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 注销命令类
 */
public class LogOutCommand extends Command {

	private Command callback;

	public LogOutCommand(BaseView v, Command callback) {
		super(v);
		this.callback = callback;
	}

	@Override
	public void execute() {
		// Logging out is refused while syncing.
		if (LogicCore.getInstance().getSyncState()) {
			Toast.makeText(view.getContext(), R.string.cantDoWhenSync, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(view.getActivityContext()).setTitle(R.string.prompt)
					.setMessage(R.string.logoutWarn).setCancelable(false)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The user id is reset to -1 and the weibo bindings are cleared and
							// saved before the default notebook is created, unless the logged-out
							// state still has its own from an earlier logout.
							LogicCore.getInstance().updateCurrentUserId(-1);
							CloudNoteApp.getInstance().appState.sinaWeibo = null;
							CloudNoteApp.getInstance().appState.tencentWeibo = null;
							CloudNoteApp.getInstance().persistSave();
							if (!LogicCore.getInstance().defaultNoteBookExists(-1))
								LogicCore.getInstance().createDefaultNoteBook();
							if (callback != null) {
								callback.execute();
							}
						}
					}).show();
		}
	}
}
