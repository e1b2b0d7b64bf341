/*
 * Inflates the editor_contextmenubar layout into a bar and wires its select, select-all, paste and
 * input-method buttons. Every handler first dismisses the editor's context menu if one exists.
 * Select and select-all run their commands at once through execute. Paste and input method instead
 * hand a reversible command to Editor.addCommand. The paste button's visibility is decided once,
 * when the bar is built, from whether the clipboard is empty.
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
import com.selsario.cloudnote.editor.command.InputMethodCommand;
import com.selsario.cloudnote.editor.command.PasteCommand;
import com.selsario.cloudnote.editor.command.SelectAllCommand;
import com.selsario.cloudnote.editor.command.ReverseCommander;
import com.selsario.cloudnote.editor.command.SelectCommand;

public class ContextMenuBar extends LinearLayout {

	public ContextMenuBar(Context context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.editor_contextmenubar, null);
		addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Must run after addView, because findViewById searches the children that the inflated
		// layout attached.
		initialize();
	}
	
	private void initialize() {
		final Button btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomContextMenu contextMenu = Editor.getInstance().getContextMenu();
				if (contextMenu != null) {
					contextMenu.dismiss();
				}
				
				Commander command = new SelectCommand();
				command.execute();
			}

		});

		final Button btn_selectAll = (Button) findViewById(R.id.btn_selectAll);
		btn_selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomContextMenu contextMenu = Editor.getInstance().getContextMenu();
				if (contextMenu != null) {
					contextMenu.dismiss();
				}
				
				Commander command = new SelectAllCommand();
				command.execute();
			}

		});

		final Button btn_paste = (Button) findViewById(R.id.btn_paste);
		btn_paste.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomContextMenu contextMenu = Editor.getInstance().getContextMenu();
				if (contextMenu != null) {
					contextMenu.dismiss();
				}
				
				// Paste only happens when the caret cp is at least 1 and the clipboard holds
				// fragments.
				if (Editor.getInstance().getCaret().getCp() >= 1
						&& !ClipBoard.getInstance().isEmpty()) {
					// The caret cp and side are read at click time. The list passed is the
					// clipboard's own list from getData().
					ReverseCommander command = new PasteCommand(Editor.getInstance().getCaret().getCp(), 
							Editor.getInstance().getCaret().isAtBack(), ClipBoard.getInstance().getData());
					Editor.getInstance().addCommand(command);
				}
			}

		});
		// Visibility is set only here, at construction. If the clipboard fills or empties later,
		// this bar does not show it; only a new bar will.
		if (ClipBoard.getInstance().isEmpty()) {
			btn_paste.setVisibility(GONE);
		} else {
			btn_paste.setVisibility(VISIBLE);
		}

		final Button btn_inputmethod = (Button) findViewById(R.id.btn_inputmethod);
		btn_inputmethod.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomContextMenu contextMenu = Editor.getInstance().getContextMenu();
				if (contextMenu != null) {
					contextMenu.dismiss();
				}
				
				// Unlike select, this command goes through addCommand as a ReverseCommander rather
				// than being executed here.
				ReverseCommander command = new InputMethodCommand();
				Editor.getInstance().addCommand(command);
			}

		});
	}
}
