/*
 * Inflates the editor_selectmenubar layout and wires the copy, cut and paste buttons shown for a
 * selection. Each handler first dismisses the editor's select menu if one exists. Copy runs its
 * command immediately, while cut and paste are queued through Editor.addCommand as reversible
 * commands. The paste button is shown only if the clipboard held fragments when the bar was built.
 */
package com.selsario.cloudnote.editor.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.command.Commander;
import com.selsario.cloudnote.editor.command.CopyCommand;
import com.selsario.cloudnote.editor.command.CutCommand;
import com.selsario.cloudnote.editor.command.PasteCommand;
import com.selsario.cloudnote.editor.command.ReverseCommander;

public class SelectMenuBar extends LinearLayout {

	public SelectMenuBar(Context context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.editor_selectmenubar, null);
		addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		initialize();
	}
	
	private void initialize() {
		final Button btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomContextMenu selectMenu = Editor.getInstance().getSelectMenu();
				if (selectMenu != null) {
					selectMenu.dismiss();
				}
				
				Commander copyCmd = new CopyCommand();
				copyCmd.execute();
			}
		});

		final Button btn_cut = (Button) findViewById(R.id.btn_cut);
		btn_cut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomContextMenu selectMenu = Editor.getInstance().getSelectMenu();
				if (selectMenu != null) {
					selectMenu.dismiss();
				}

				// Cut needs a valid selection. Its start and end cps are read into the command
				// before the selection is reset, so the command keeps the range. The handles are
				// then redrawn by refreshHandleView.
				if (Editor.getInstance().getSelection() != null && Editor.getInstance().getSelection().isValid()) {
					ReverseCommander cutCmd = new CutCommand(Editor.getInstance().getSelection().getStartCp(), 
							Editor.getInstance().getSelection().getEndCp());
					Editor.getInstance().addCommand(cutCmd);
					Editor.getInstance().getSelection().reset();
					Editor.getInstance().refreshHandleView();
				}
			}

		});

		final Button btn_paste = (Button) findViewById(R.id.btn_paste);
		// Decided once at construction; later clipboard changes do not update this button.
		if (ClipBoard.getInstance().isEmpty()) {
			btn_paste.setVisibility(GONE);
		} else {
			btn_paste.setVisibility(VISIBLE);
		}
		btn_paste.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomContextMenu selectMenu = Editor.getInstance().getSelectMenu();
				if (selectMenu != null) {
					selectMenu.dismiss();
				}
				
				// The same guard as the context bar's paste. With caret cp below 1 or an empty
				// clipboard, the click only closes the menu.
				if (Editor.getInstance().getCaret().getCp() >= 1
						&& !ClipBoard.getInstance().isEmpty()) {
					ReverseCommander command = new PasteCommand(Editor.getInstance().getCaret().getCp(), 
							Editor.getInstance().getCaret().isAtBack(), ClipBoard.getInstance().getData());
					Editor.getInstance().addCommand(command);
				}
			}

		});
	}

}
