/*
 * Records a signed-in account locally. A user id not seen before gets a new member row, and a
 * known one gets its email and token refreshed. Either way, that member becomes the current user,
 * data held under the signed-out owner id -1 is handed over to it, and app state is then saved.
 */
package com.selsario.cloudnote.command;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

public class NewMemberCommand extends Command {
	
	private int userId;
	private String email;
	private String token;

	public NewMemberCommand(BaseView view, int userId, String email, String token) {
		super(view);
		this.userId = userId;
		this.email = email;
		this.token = token;
	}

	/**
	 * 处理新用户的逻辑
	 * 
	 */
	@Override
	public void execute() {
		Member mem = LogicCore.getInstance().getMemberByUserId(userId);
		if(mem == null) {			//新用户
			// Only created when getMemberByUserId found no row, so a user id is never inserted
			// twice by this command.
			mem = new Member(-1, userId, email, token, "", -1);
			//写入数据库
			int id = (int)LogicCore.getInstance().createMember(mem);
			// The value from createMember is taken as the new row id. A negative value counts as
			// failure, which leaves the current user and the -1 notebooks untouched.
			if(id > -1) {
				//更新默认用户Id
				LogicCore.getInstance().updateCurrentUserId(id);
				//更新notebook中的用户Id
				LogicCore.getInstance().updateUserIdInNoteBook(-1, id);
			}
		}
		else {			//老用户
			// m and mem are the same object, so the token and email are changed in place before
			// updateMember writes them.
			Member m = mem;
			m.token = token;
			m.email = email;
			//更新默认用户Id
			LogicCore.getInstance().updateCurrentUserId(mem.id);
			//更新用户数据
			LogicCore.getInstance().updateMember(m);
			
			//将未登录前默认笔记本中的笔记移到该用户的默认笔记本
			NoteBook noteBook = LogicCore.getInstance().getDefaultNoteBook(mem.id);
			// The default notebook owned by -1 holds notes written before sign-in. Each note is
			// repointed at the member's own default notebook and saved, and the -1 notebook itself
			// is not removed here.
			NoteBook tempBook = LogicCore.getInstance().getDefaultNoteBook(-1);
			if(tempBook != null) {
				ArrayList<Note> nts = LogicCore.getInstance().getNotes(tempBook.id);
				for(Note n : nts) {
					n.notebookId = noteBook.id;
					LogicCore.getInstance().modifyNote(n);
				}
			}
		}
		// Runs for new and returning members alike, including when createMember failed.
		CloudNoteApp.getInstance().persistSave();
	}

}
