/*
 * Command that opens the notebook list: it builds an explicit intent for NoteBookListActivity from
 * the view's activity context and starts it, passing false.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;

import com.selsario.cloudnote.activity.NoteBookListActivity;
import com.selsario.cloudnote.view.base.BaseView;

public class ViewNoteBookCommand extends Command {
    public ViewNoteBookCommand(BaseView view) {
        super(view);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(view.getActivityContext(),
                NoteBookListActivity.class);
        view.getActivityContext().startActivity(intent, false);
    }
}
