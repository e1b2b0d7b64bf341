/*
 * Shows the current user's notebooks as a two-section list and turns taps and menu choices into
 * Command objects. initNoteBookList fills noteBooksGroups: section 0 holds the all-notes and
 * default notebooks, and section 1 holds the user's own notebooks. It then repairs the saved
 * last-visited id, and reloadData installs a SectionListViewAdapter whose callback reads that
 * list. Each row is a ListViewCell whose root view id is the notebook id, and that id drives
 * navigation, highlighting and the rename/delete context menu. Menu choices are posted to Handlers
 * and run 200 ms later; curSelectedId carries the long-pressed notebook to that delayed step.
 */
package com.selsario.cloudnote.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.adapter.SectionListViewAdapter;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.DeleteNoteBookCommand;
import com.selsario.cloudnote.command.GotoLoginCommand;
import com.selsario.cloudnote.command.LogOutCommand;
import com.selsario.cloudnote.command.NewNotebookCommand;
import com.selsario.cloudnote.command.RefreshCommand;
import com.selsario.cloudnote.command.RenameNotebookCommand;
import com.selsario.cloudnote.command.SettingCommand;
import com.selsario.cloudnote.command.SyncCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

public class NoteBookListView extends BaseView {
	/**
	 * Outer list is sections, inner lists are rows; rebuilt on every load or refresh and read by
	 * SectionListViewCallBack_NoteBooks, so it must be set before the adapter asks for rows.
	 */
	private ArrayList<ArrayList<NoteBook>> noteBooksGroups;
	/**
	 * Set by the long-click listener and read only when the delayed rename or delete message
	 * arrives.
	 */
	private int curSelectedId;
	private final int MENU_RENAME_ID = Menu.FIRST;
	private final int MENU_DELETE_ID = Menu.FIRST + 1;

	public NoteBookListView(ActivityController context) {
		super(context);

		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.notebook_list,
				null), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initButtons();
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
		menu.setHeaderTitle(R.string.notebookOperate);
		MenuItem renameItem = menu.add(0, MENU_RENAME_ID, 0,
				context.getString(R.string.rename));
		MenuItem deleteItem = menu.add(0, MENU_DELETE_ID, 0,
				context.getString(R.string.delete));

		renameItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						contextMenuHandler.sendEmptyMessageDelayed(1, 200);
						return true;
					}
				});

		deleteItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						contextMenuHandler.sendEmptyMessageDelayed(2, 200);
						return true;
					}
				});
	}

	/**
	 * msg.what is the options-menu item id sent by onOptionsItemSelected; ids with no matching
	 * case are ignored.
	 */
	private Handler optionMenuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.menu_setting:
				final Command settingCommand = new SettingCommand(
						NoteBookListView.this);
				settingCommand.execute();
				break;
			case R.id.menu_sync:
				Command syncCommand = new SyncCommand(NoteBookListView.this);
				syncCommand.execute();
				break;
			case R.id.menu_logout:
				Command logOutCommand = new LogOutCommand(NoteBookListView.this,
						new RefreshCommand(NoteBookListView.this));
				logOutCommand.execute();
				break;
			case R.id.menu_createNotebook:
				Command newNotebookCommand = new NewNotebookCommand(
						NoteBookListView.this);
				newNotebookCommand.execute();
				break;
			}
		}
	};

	/**
	 * Acts on curSelectedId as it stands when the message arrives, 200 ms after the menu click.
	 */
	private Handler contextMenuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Command renameCommand = new RenameNotebookCommand(
						NoteBookListView.this, curSelectedId);
				renameCommand.execute();
				break;
			case 2:
				Command deleteCommand = new DeleteNoteBookCommand(
						NoteBookListView.this, curSelectedId);
				deleteCommand.execute();
				break;
			}
		}
	};

	/**
	 * Rebuilds everything tied to the current user: the account label, the account button,
	 * noteBooksGroups and the last-visited id, then reinstalls the adapter. A current user id of
	 * -1 means nobody is logged in.
	 */
	private void initNoteBookList() {
		Log.d("cloudnote", "NoteBookListView initNoteBookList");
		if (LogicCore.getInstance().getCurrentUserId() != -1) {
			Member mem = LogicCore.getInstance().getMember(
					LogicCore.getInstance().getCurrentUserId());
			((TextView) findViewById(R.id.tv_account))
					.setText(mem.email);
		} else {
			((TextView) findViewById(R.id.tv_account))
					.setText(R.string.nologin);
		}
		// Login or logout is decided at click time, so the button follows the login state even if
		// it changes after this list was built.
		ImageButton btn_notebook_account_icon = (ImageButton) findViewById(R.id.btn_notebook_account);
		btn_notebook_account_icon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (LogicCore.getInstance().getCurrentUserId() != -1) {
							Command logoutCommand = new LogOutCommand(
									NoteBookListView.this,
									new RefreshCommand(NoteBookListView.this));
							logoutCommand.execute();
						} else {
							Command loginCommand = new GotoLoginCommand(
									NoteBookListView.this);
							loginCommand.execute();
						}
					}
				});

		// Section 0 always has these two rows in this order; ListViewCell picks its icons from
		// these positions.
		noteBooksGroups = new ArrayList<ArrayList<NoteBook>>();
		ArrayList<NoteBook> firstGroup = new ArrayList<NoteBook>();
		firstGroup.add(LogicCore.getInstance().getNoteBookContainAllNote());
		firstGroup.add(LogicCore.getInstance().getDefaultNoteBook(
				LogicCore.getInstance().getCurrentUserId()));
		noteBooksGroups.add(firstGroup);

		ArrayList<NoteBook> secondGroup = new ArrayList<NoteBook>();
		secondGroup.addAll(LogicCore.getInstance().getNoteBooks(
				LogicCore.getInstance().getCurrentUserId()));
		noteBooksGroups.add(secondGroup);
		ArrayList<Integer> notebookIds = LogicCore.getInstance()
				.getNoteBookIds(LogicCore.getInstance().getCurrentUserId());
		// -2 is the id of the "all notes" notebook
		if (!notebookIds
				.contains(CloudNoteApp.getInstance().appState.lastVisitNoteBookId)
				&& CloudNoteApp.getInstance().appState.lastVisitNoteBookId != -2) {
			// Example: a saved id of 17 that is not in notebookIds becomes defaultNoteBook.id. The
			// new value is not persisted here.
			NoteBook defaultNoteBook = LogicCore.getInstance()
					.getDefaultNoteBook(
							LogicCore.getInstance().getCurrentUserId());
			CloudNoteApp.getInstance().appState.lastVisitNoteBookId = defaultNoteBook.id;
		}

		reloadData();
	}

	public void reloadData() {
		final SectionListViewAdapter adapter = new SectionListViewAdapter(
				new SectionListViewCallBack_NoteBooks());
		ListView lv_notebook = (ListView) findViewById(R.id.lv_notebook);
		lv_notebook.setAdapter(adapter);
		lv_notebook
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows built by ListViewCell carry this tag, and their view id is the
						// notebook id set by setNoteBook or setNoteBook_High.
						if (view.getTag() instanceof ListViewCell) {
							CloudNoteApp.getInstance().appState.lastVisitNoteBookId = view
									.getId();
							// Saving and notifying the adapter moves the highlight to this row
							// before NoteListActivity opens with the id under the key NoteBookId.
							CloudNoteApp.getInstance().persistSave();
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(context,
									NoteListActivity.class);
							Bundle data = new Bundle();
							data.putInt("NoteBookId", view.getId());
							intent.putExtras(data);

							context.startActivity(intent, true);
						}
					}
				});

		lv_notebook
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						NoteBook defaultNoteBook = LogicCore.getInstance()
								.getDefaultNoteBook(
										LogicCore.getInstance()
												.getCurrentUserId());
						// The all-notes entry (-2) and the default notebook get no context menu,
						// so they cannot be renamed or deleted here; returning true consumes the
						// long press either way, so no item click follows.
						if (view.getId() != defaultNoteBook.id
								&& view.getId() != -2) {
							curSelectedId = view.getId();
							NoteBookListView.this.showContextMenu();
						}
						return true;
					}
				});
	}

	private void initButtons() {
		ImageButton btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Command settingCommand = new SettingCommand(NoteBookListView.this);
				settingCommand.execute();
			}
		});
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
	}

	@Override
	public void load() {
		initNoteBookList();
	}

	@Override
	public void refresh() {
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		initNoteBookList();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();
		context.getMenuInflater().inflate(R.menu.menu_notebook_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		optionMenuHandler.sendEmptyMessageDelayed(item.getItemId(), 200);
		return true;
	}

	/**
	 * Wraps one inflated notebook_item_normal view holding a section header, a normal row and a
	 * highlighted row; setType shows exactly one of them, so any recycled cell can serve as header
	 * or row.
	 */
	public class ListViewCell {
		View section;
		View rowcell;
		View rowcell_high;
		int type = 0;
		TextView tv_title;

		View cell_normal;
		ImageView icon;
		TextView name;

		View cell_high;
		ImageView icon_high;
		TextView name_high;

		NoteBook noteBook;
		String title;

		public ListViewCell() {

			LayoutInflater layoutInflater = LayoutInflater
					.from(NoteBookListView.this.context);
			View view = layoutInflater.inflate(R.layout.notebook_item_normal,
					null);

			name = (TextView) view.findViewById(R.id.tv_notebookname);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setSingleLine(true);

			icon = (ImageView) view.findViewById(R.id.iv_notebookImage);

			cell_normal = view.findViewById(R.id.ll_note_item_cell_normal);

			name_high = (TextView) view.findViewById(R.id.tv_notebookname_high);
			name_high.setEllipsize(TextUtils.TruncateAt.END);
			name_high.setSingleLine(true);

			icon_high = (ImageView) view
					.findViewById(R.id.iv_notebookImage_high);

			cell_high = view.findViewById(R.id.ll_note_item_cell_high);
			section = view.findViewById(R.id.ll_note_item_section);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			view.setTag(this);

			rowcell = view;

		}

		// 0: section header, 1: normal notebook row, otherwise highlighted row
		public void setType(int type) {
			if (type == 0) {
				section.setVisibility(View.VISIBLE);
				cell_normal.setVisibility(View.GONE);
				cell_high.setVisibility(View.GONE);
			} else if (type == 1) {
				section.setVisibility(View.GONE);
				cell_normal.setVisibility(View.VISIBLE);
				cell_high.setVisibility(View.GONE);
			} else {
				section.setVisibility(View.GONE);
				cell_normal.setVisibility(View.GONE);
				cell_high.setVisibility(View.VISIBLE);
			}
		}

		public void setSectionTitle(String title) {
			tv_title.setText(title);
		}

		/**
		 * Shows the name with its note count, e.g. a notebook named Work holding 3 notes reads
		 * Work(3); id -2 counts all of the current user's notes. Section 0 row 0 gets the
		 * all-notes icon, section 0 row 1 the default icon, anything else the personal icon. A
		 * null notebook leaves the cell unchanged.
		 */
		public void setNoteBook(NoteBook noteBook, int section, int row) {
			if (noteBook != null) {

				rowcell.setId(noteBook.id);
				int count;
				if (noteBook.id == -2) {
					count = LogicCore.getInstance().getTotalNoteCount(
							LogicCore.getInstance().getCurrentUserId());
				} else {
					count = LogicCore.getInstance()
							.getNoteCount(noteBook.id);
				}
				String nameString = noteBook.name + "(" + count + ")";
				name.setText(nameString);
				if (row == 0 && section == 0) {
					icon.setImageResource(R.drawable.notebook_cell_all_icon);
				} else if (row == 1 && section == 0) {
					icon.setImageResource(R.drawable.notebook_cell_default_icon);
				} else {
					icon.setImageResource(R.drawable.notebook_cell_personal_icon);
				}
			}
		}

		/**
		 * Mirrors setNoteBook but fills the highlighted row's views and uses the highlighted
		 * icons.
		 */
		public void setNoteBook_High(NoteBook noteBook, int section, int row) {
			if (noteBook != null) {
				rowcell.setId(noteBook.id);
				int count;
				if (noteBook.id == -2) {
					count = LogicCore.getInstance().getTotalNoteCount(
							LogicCore.getInstance().getCurrentUserId());
				} else {
					count = LogicCore.getInstance()
							.getNoteCount(noteBook.id);
				}
				String nameString = noteBook.name + "(" + count + ")";
				name_high.setText(nameString);
				if (row == 0 && section == 0) {
					icon_high
							.setImageResource(R.drawable.notebook_cell_all_icon_highlighted);
				} else if (row == 1 && section == 0) {
					icon_high
							.setImageResource(R.drawable.notebook_cell_default_icon_highlighted);
				} else {
					icon_high
							.setImageResource(R.drawable.notebook_cell_personal_icon_highlighted);
				}
			}
		}

	}

	public class SectionListViewCallBack_NoteBooks implements
			SectionListViewAdapter.SectionListViewCallBack {

		public SectionListViewCallBack_NoteBooks() {

		}

		@Override
		public int numberOfSectionsInListView() {
			return noteBooksGroups.size();
		}

		@Override
		public int numberOfRowsInSection(int section) {
			return noteBooksGroups.get(section).size();
		}

		@Override
		public View getView(int position, int section, int row,
				View convertView, ViewGroup parent) {
			// A convertView is reused only when its tag is a ListViewCell; otherwise a new cell is
			// inflated.
			View cell = convertView;
			NoteBook noteBook = noteBooksGroups.get(section).get(row);
			if (cell == null || !(cell.getTag() instanceof ListViewCell)) {
				ListViewCell listViewCell = new ListViewCell();
				cell = listViewCell.rowcell;
				cell.setTag(listViewCell);
			}
			ListViewCell listViewCell = (ListViewCell) cell.getTag();

			// 选中的笔记本
			if (noteBook.id == CloudNoteApp.getInstance().appState.lastVisitNoteBookId) {
				// Only the notebook matching the saved last-visited id is drawn highlighted.
				listViewCell.setType(2);
				listViewCell.setNoteBook_High(noteBook, section, row);
			} else {
				listViewCell.setType(1);
				listViewCell.setNoteBook(noteBook, section, row);
			}

			return listViewCell.rowcell;

		}

		@Override
		public View getSectionView(int position, int section,
				View convertView, ViewGroup parent) {
			// 分类标题
			View cell = convertView;
			if (cell == null || !(cell.getTag() instanceof ListViewCell)) {
				ListViewCell listViewCell = new ListViewCell();
				cell = listViewCell.rowcell;
				cell.setTag(listViewCell);
			}
			ListViewCell listViewCell = (ListViewCell) cell.getTag();
			listViewCell.setType(0);
			return listViewCell.rowcell;

		}

		@Override
		public boolean getSectionViewVisilble(int section) {
			return section == 0 ? false : true;
		}

	}
}
