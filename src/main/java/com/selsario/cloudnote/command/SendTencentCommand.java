/*
 * Posts a synced note to Tencent Weibo, using the same chain of checks as the Sina command:
 * network, signed-in user, stored token, noteId, then binding. When no Tencent account is bound,
 * it starts TencentAuthorizationCommand with itself as the callback and keeps that command in a
 * field. achieveVerifier forwards the returned verifier to it, and once an access token is
 * obtained the callback runs execute again.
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

public class SendTencentCommand extends Command {
	
	private Note note;
	
	/**
	 * Holds the authorization in progress so achieveVerifier can reach it. It stays null until
	 * execute finds no binding, and a later unbound run replaces it.
	 */
	private TencentAuthorizationCommand command;

	public SendTencentCommand(BaseView view, Note note) {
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
							// After this sync, the bound or unbound branch is reached only if
							// noteId has changed from -1; otherwise the call ends silently.
							Command command = new SyncCommand(view);
							command.execute();
						}
						if(note.noteId != -1) {
							if(CloudNoteApp.getInstance().appState.tencentWeibo != null) {		//已绑定腾讯微博
								boolean result = ApiCaller.postToTencentWeibo(mem.token, note.noteId);
								Toast.makeText(view.getActivityContext(), result ? R.string.sendSuccess : R.string.sendFail, Toast.LENGTH_SHORT).show();
							}
							else {				//待验证绑定
								Toast.makeText(view.getActivityContext(), R.string.tencentError, Toast.LENGTH_SHORT).show();
								// Passing this instance as the callback means that getting an
								// access token calls execute again. That run takes the bound
								// branch and posts the note if tencentWeibo was set.
								command = new TencentAuthorizationCommand(view, this);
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
	 * Forwards a verifier from the OAuth screen. It does nothing when this instance never started
	 * an authorization.
	 */
	public void achieveVerifier(String verifierCode) {
		if(command != null) {
			command.achieveVerifier(verifierCode);
		}
	}

}
