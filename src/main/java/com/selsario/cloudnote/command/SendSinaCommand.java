/*
 * Posts a synced note to Sina Weibo through the app server. It checks, in order, the network, the
 * signed-in user, that user's stored token and whether a weibo account is bound. A failed check
 * ends in a toast, except that a missing user gets a login dialog and a missing binding also
 * starts the Sina login command. A note with noteId -1 triggers a sync first, and send posts
 * directly without any of these checks.
 */
package com.selsario.cloudnote.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

public class SendSinaCommand extends Command {
	
	private Note note;

	public SendSinaCommand(BaseView view, Note note) {
		super(view);
		this.note = note;
	}

	@Override
	public void execute() {
		//检查网络状态
		if(CloudNoteApp.getInstance().checkNetState() != true) {
			Toast.makeText(view.getActivityContext(), R.string.cantConnectNet, Toast.LENGTH_SHORT).show();
		}
		else {
			// -1 is the signed-out user id, and only a signed-in member carries the token needed
			// to post.
			if(LogicCore.getInstance().getCurrentUserId() != -1) {
				Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
				//本地是否有token
				if(mem == null || mem.token == null || mem.token.equals("")) {
					Toast.makeText(view.getActivityContext(), R.string.tokenOvertime, Toast.LENGTH_SHORT).show();
				}
				else {
					//是否有笔记正文内容
					if(note != null) {
						//未同步的笔记先同步
						if(note.noteId == -1) {
							// The sync goes through SyncCommand's own checks. The post below
							// happens in this call only if noteId is no longer -1 afterwards;
							// otherwise nothing more is shown.
							Command command = new SyncCommand(view);
							command.execute();
						}
						if(note.noteId != -1) {
							// Null means no bound account; the user is sent to Sina login, and the
							// view posts the note when the binding returns (request 3).
							if(CloudNoteApp.getInstance().appState.sinaWeibo != null) {		//已绑定新浪微博
								// The note is sent by noteId together with the member's token, and
								// the boolean result picks the success or failure toast.
								boolean result = ApiCaller.postToSinaWeibo(mem.token, note.noteId);
								Toast.makeText(view.getActivityContext(), result ? R.string.sendSuccess : R.string.sendFail, Toast.LENGTH_SHORT).show();
							}
							else {				//待验证绑定
								Toast.makeText(view.getActivityContext(), R.string.sinaError, Toast.LENGTH_SHORT).show();
								Command command = new GotoSinaLoginCommand(view);
								command.execute();
							}
						}
					}
				}
			}
			else {
				new AlertDialog.Builder(view.getActivityContext()).setTitle(R.string.prompt).setMessage(R.string.needLogin)
				.setNegativeButton(R.string.iknow, null)
				.setPositiveButton(R.string.goToLogin, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Command command = new GotoLoginCommand(view);
						command.execute();
					}
				}).show();
			}
		}
	}
	
	/**
	 * The caller must make sure a member is signed in, because mem.token is read without a null
	 * check, and that note.noteId is already set.
	 */
	public void send(Note note) {
		Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
		boolean result = ApiCaller.postToSinaWeibo(mem.token, note.noteId);
		Toast.makeText(view.getActivityContext(), result ? R.string.sendSuccess : R.string.sendFail, Toast.LENGTH_SHORT).show();
	}

}
