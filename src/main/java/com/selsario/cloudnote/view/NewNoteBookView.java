/*
 * One screen serves both creating a notebook and renaming an existing one, chosen by which
 * constructor is used. A text watcher shows the clear button only while the name field has text.
 * Pressing complete trims the name and shows a warning toast if it is empty. Otherwise it creates
 * a notebook or renames the given one through LogicCore and moves back.
 */
package com.selsario.cloudnote.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.view.base.BaseView;

public class NewNoteBookView extends BaseView {

	private int notebookId;
	/**
	 * True for a new notebook; false means notebookId names the notebook to rename.
	 */
	private boolean create;

	/**
	 * 创建笔记本界面
	 * */
	public NewNoteBookView(ActivityController context) {
		super(context);
		this.context = context;
		create = true;
		addView(LayoutInflater.from(context).inflate(R.layout.new_notebook,
				null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initialize();
		initButtons();
	}

	/**
	 * 重命名界面
	 * */
	public NewNoteBookView(ActivityController context, int notebookId) {
		super(context);
		this.context = context;
		create = false;
		// Must be set before initialize, which reads it to fill in the current name.
		this.notebookId = notebookId;
		addView(LayoutInflater.from(context).inflate(R.layout.new_notebook,
				null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initialize();
		initButtons();
	}

	/**
	 * 初始化
	 * */
	private void initialize() {
		final EditText input_notebookName = (EditText) findViewById(R.id.input_notebookName);
		input_notebookName.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// The clear button is invisible while the field is empty. In rename mode the name
				// filled in by initialize fires this watcher, so the button shows.
				findViewById(R.id.btn_clean).setVisibility(
						s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		if (!create) {
			NoteBook notebook = LogicCore.getInstance().getNoteBook(notebookId);
			// The notebook returned for notebookId is used without a null check, so the id must
			// exist.
			input_notebookName.setText(notebook.name);
		}
	}

	/**
	 * 初始化按钮
	 * */
	private void initButtons() {
		final EditText input_notebookName = (EditText) findViewById(R.id.input_notebookName);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Command backCommand = new BackCommand(NewNoteBookView.this);
				backCommand.execute();
			}
		});

		Button btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Trimming turns "  Work " into "Work" and a spaces-only entry into "", which is
				// rejected.
				String notebookName = input_notebookName.getText().toString()
						.trim();
				if (notebookName != null && !notebookName.equals("")) {
					if (create) {
						LogicCore.getInstance().createNoteBook(notebookName);
					} else {
						LogicCore.getInstance().renameNoteBook(notebookId,
								notebookName);
					}
					// Moves back only after a successful create or rename; an empty name keeps the
					// user here.
					context.movePrevious();
				} else {
					Toast.makeText(context,
							context.getString(R.string.warn_createNoteBook),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		ImageButton btn_clean = (ImageButton) findViewById(R.id.btn_clean);
		btn_clean.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Emptying the field fires the watcher, which hides this button again.
				input_notebookName.setText("");
			}

		});
	}
	
	@Override
	public void refresh() {
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
	}
	
	@Override
	public void leave() {
		// Hides the soft keyboard when this view is left.
		context.hideSoftKey(this);		
	}

}
