/*
 * Robolectric tests of the notebook list screen: per-notebook note counts, highlighting of the
 * last visited notebook, and create, rename and delete. Setup builds a default notebook with two
 * notes and a second notebook with one note. It records the second notebook as last visited, then
 * starts the list activity under ctl. Create and rename follow the started intent to the name
 * screen and type a name there. restart cycles ctl so the list reloads and shows changes made on
 * other screens.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.AppHost.confirm;
import static com.selsario.cloudnote.AppHost.longPress;
import static com.selsario.cloudnote.AppHost.pick;
import static com.selsario.cloudnote.AppHost.row;
import static com.selsario.cloudnote.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.NewNoteBookActivity;
import com.selsario.cloudnote.activity.NoteBookListActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.State;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteBookListViewTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();
	/**
	 * Controller of the list under test; restart and list both act on it.
	 */
	private ActivityController<NoteBookListActivity> ctl;
	private int work;

	@Before
	public void notebooks() {
		AppHost.bindSyncService();
		core.createState(new State(false, 0, -1, true));
		core.createDefaultNoteBook();
		int nb = core.getDefaultNoteBook(-1).id;
		core.createNoteBook("工作");
		// A notebook created after the default is listed first by getNoteBooks(-1).
		work = core.getNoteBooks(-1).get(0).id;
		for (int n : new int[] {nb, nb, work})
			core.createNote(new Note(-1, -1, -1, n, 1L, 1L, 0, "t", "c", 0, 0, 3, -1));
		// Setting the last-visited id before the list starts is what makes that row highlighted.
		app.appState.lastVisitNoteBookId = work;
		ctl = Robolectric.buildActivity(NoteBookListActivity.class).setup();
	}

	@After
	public void end() {
		AppHost.destroySyncServices();
	}

	private ListView list() {
		return (ListView) ctl.get().findViewById(R.id.lv_notebook);
	}

	private void restart() {
		// Runs the activity through onRestart so the list is rebuilt from the database.
		ctl.pause().stop().restart().start().resume();
	}

	private void createFromMenu() {
		// onPrepareOptionsMenu fills a RoboMenu so the create item can be found and selected; the
		// 300 ms idle lets posted work run.
		Menu menu = new RoboMenu(ctl.get());
		ctl.get().onPrepareOptionsMenu(menu);
		ctl.get().onOptionsItemSelected(menu.findItem(R.id.menu_createNotebook));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Follows the intent the list started and types a name into the notebook screen. */
	private Activity nameNotebook(String name) throws Exception {
		Activity edit = AppHost.follow(shadowOf(ctl.get()).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.input_notebookName)).setText(name);
		edit.findViewById(R.id.btn_complete).performClick();
		return edit;
	}

	@Test
	public void notebooksWithCountsAndLastVisitedHighlighted() {
		// The all-notes row counts 3, the default 2 and the second notebook 1; the section row has
		// no count.
		assertEquals("[全部笔记(3)|][默认笔记本(2)|][我的笔记本|][工作(1)|]", rows(list()));
		View high = row(list(), "工作(1)");
		assertEquals(View.VISIBLE, high.findViewById(R.id.ll_note_item_cell_high).getVisibility());
		// All notes starts the note list with -2 and records -2 as the last visited notebook.
		list().performItemClick(row(list(), "全部笔记"), 0, 0);
		Intent i = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(NoteListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(-2, i.getIntExtra(NoteListActivity.KEY_NOTEBOOKID, 0));
		assertEquals(-2, app.appState.lastVisitNoteBookId);
		// With no login the account label shows the not-logged-in text, and its button opens
		// login.
		assertEquals("未登录", ((TextView) ctl.get().findViewById(R.id.tv_account)).getText().toString());
		ctl.get().findViewById(R.id.btn_notebook_account).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(ctl.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newNotebookFromMenuShowsAfterRestart() throws Exception {
		createFromMenu();
		// A name with spaces around it is stored trimmed, and the new notebook starts with 0
		// notes.
		assertTrue(nameNotebook("  旅行 ").isFinishing());
		restart();
		assertTrue(rows(list()), rows(list()).contains("[旅行(0)|]"));
	}

	@Test
	public void renameFromLongPress() throws Exception {
		longPress(list(), "工作");
		pick("重命名");
		Activity edit = nameNotebook("项目");
		// Rename passes the notebook's id in KEY_NOTEBOOK_ID; the note count survives the rename.
		assertEquals(work, edit.getIntent().getIntExtra(NewNoteBookActivity.KEY_NOTEBOOK_ID, 0));
		restart();
		assertTrue(rows(list()), rows(list()).contains("[项目(1)|]"));
	}

	@Test
	public void emptyNameWarns() throws Exception {
		createFromMenu();
		// A blank name shows a warning toast and keeps the name screen open.
		Activity edit = nameNotebook("   ");
		assertEquals(app.getString(R.string.warn_createNoteBook), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void deleteNotebookAfterConfirm() {
		longPress(list(), "工作");
		pick("删除");
		assertEquals(app.getString(R.string.deleteNoteBookWarn), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Only the confirm button deletes the notebook, and its row then leaves the list.
		confirm();
		assertFalse(rows(list()).contains("工作"));
	}
}
