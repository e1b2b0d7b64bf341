/*
 * Lets the user pick a target notebook for a batch of notes and moves them there. load lists the
 * default notebook followed by the user's own notebooks through a ListViewAdapter, and each row's
 * view id is that notebook's id. Tapping a row reassigns every note not already in that notebook,
 * updates its status, saves it through LogicCore.modifyNote and returns to the previous view. The
 * back button leaves without changes.
 */
package com.selsario.cloudnote.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.adapter.ListViewAdapter;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

public class NoteMoveView extends BaseView {
	/**
	 * The caller's notes; they are changed in place when a notebook is chosen.
	 */
	private ArrayList<Note> notes;

	public NoteMoveView(ActivityController context, ArrayList<Note> notes) {
		super(context);
		this.context = context;
		this.notes = notes;
		addView(LayoutInflater.from(context).inflate(R.layout.note_move, null),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initButtons();
	}

	private void initButtons() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Command backCommand = new BackCommand(NoteMoveView.this);
				backCommand.execute();
			}
		});
	}

	@Override
	public void load() {
		final ArrayList<NoteBook> notebooks = new ArrayList<NoteBook>();
		notebooks.add(LogicCore.getInstance().getDefaultNoteBook(
				LogicCore.getInstance().getCurrentUserId()));
		notebooks.addAll(LogicCore.getInstance().getNoteBooks(
				LogicCore.getInstance().getCurrentUserId()));
		ListView lv_notebook = (ListView) findViewById(R.id.lv_notebook);
		// A non-null convertView is reused and its tag is taken to be a ViewHolder. Row height is
		// 55 times Define.DENSITY, cut to an int: with DENSITY 1.5 a row is 82 px.
		ListViewAdapter.GetViewCallBack callback = new ListViewAdapter.GetViewCallBack() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.note_move_item, null);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.name = (TextView) view
							.findViewById(R.id.tv_notebookname);

					view.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT, (int) (55 * Define.DENSITY)));

					view.setTag(viewHolder);
				}

				NoteBook element = notebooks.get(position);
				if (element != null) {
					view.setId(element.id);
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					viewHolder.name.setText(element.name);

				}

				return view;
			}
			
			@Override
			public int getCount() {
				return notebooks.size();
			}
		};
		ListViewAdapter adapter = new ListViewAdapter(callback);
		
		lv_notebook.setAdapter(adapter);
		lv_notebook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Notes already in the chosen notebook are skipped and not saved again.
				for (Note curEdit : notes) {
					if (curEdit.notebookId != view.getId()) {
						curEdit.notebookId = view.getId();
						// notes that already have a server id are flagged as moved
						if (curEdit.noteId != -1) {
							// Status 2 or 6 becomes 6, and any other status becomes 5. Notes with
							// noteId -1 keep their status and only change notebook.
							if (curEdit.status == 2 || curEdit.status == 6) {
								curEdit.status = 6;
							} else {
								curEdit.status = 5;
							}
						}
						LogicCore.getInstance().modifyNote(curEdit);
					}
				}
				// Runs even when no note changed.
				context.movePrevious();
			}
		});
	}

	@Override
	public void refresh() {
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
	}

	static class ViewHolder {
		TextView name;
	}

}
