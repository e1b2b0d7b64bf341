/*
 * Robolectric tests of the note list screen for one notebook. They cover ordering, view modes and
 * sort order kept across restarts, options menu commands, deleting and moving notes, the new-note
 * button menu, search, and web clipping into a new note. Setup creates three notes whose creation
 * and modification times sort in different orders, attaches a resource with a missing file to one
 * of them, and persists state with the update check marked done. open starts the activity under
 * ctl for that notebook. Popups are found through the shadow window manager, and rows and headers
 * read list contents as text.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.AppHost.confirm;
import static com.selsario.cloudnote.AppHost.longPress;
import static com.selsario.cloudnote.AppHost.pick;
import static com.selsario.cloudnote.AppHost.row;
import static com.selsario.cloudnote.AppHost.rows;
import static com.selsario.cloudnote.AppHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.NoteHost;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.SizedWebView;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.activity.NoteMoveActivity;
import com.selsario.cloudnote.activity.SettingActivity;
import com.selsario.cloudnote.activity.WebClipperActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.model.State;

import java.time.Duration;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class NoteListViewTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();
	private ActivityController<NoteListActivity> ctl;
	/**
	 * Ids of the default notebook, the note with an attachment and the note moved or deleted in
	 * tests.
	 */
	private int nb, shopping, old;

	private static long day(int month, int day) {
		Calendar c = Calendar.getInstance();
		// Fixed year at 9:30 local time; the month is reduced by one because Calendar months start
		// at zero.
		c.set(2012, month - 1, day, 9, 30);
		return c.getTimeInMillis();
	}

	/**
	 * Creates a note in the default notebook with the given times and status and returns its id.
	 */
	private int note(String title, String content, long created, long modified, int status) {
		return (int) core.createNote(new Note(-1, -1, -1, nb, created, modified, 0, title, content, 0, 0, status, -1));
	}

	@Before
	public void notebookWithNotes() {
		AppHost.bindSyncService();
		core.createState(new State(false, 0, -1, true));
		core.createDefaultNoteBook();
		nb = core.getDefaultNoteBook(-1).id;
		shopping = note("购物清单", "<p>牛奶</p>", day(1, 5), day(3, 20), 3);
		// The picture resource points at a path with no file, which the thumbnail test relies on.
		core.createResource(new Resource(-1, -1, shopping, -1, 0, 0, "/none.png", "a.png", "image/png", 3, 1));
		note("", "周会", day(3, 15), day(3, 1), 1);
		old = note("旧事", "去年", day(2, 10), day(1, 8), 3);
		// the day's update check has run (it calls the server, not part of these jobs)
		app.appState.checkUpdateTime = System.currentTimeMillis();
		app.persistSave();
	}

	@After
	public void end() {
		AppHost.destroySyncServices();
	}

	private NoteListActivity open() {
		Intent i = new Intent(app, NoteListActivity.class).putExtra(NoteListActivity.KEY_NOTEBOOKID, nb);
		ctl = Robolectric.buildActivity(NoteListActivity.class, i).setup();
		return ctl.get();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private AdapterView<?> list(int id) {
		return (AdapterView<?>) ctl.get().findViewById(id);
	}

	/** A view of the latest popup window. */
	private View popup(int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(ctl.get().getWindowManager());
		// Searches windows from newest to oldest and returns the first view with the id, or null.
		for (int i = wm.getViews().size() - 1; i >= 0; i--) {
			View v = wm.getViews().get(i).findViewById(id);
			if (v != null) return v;
		}
		return null;
	}

	private void viewMode(int item) {
		ctl.get().findViewById(R.id.btn_view_mode_menu).performClick();
		popup(item).performClick();
		// Idling lets the list rebuild in the chosen mode before asserts run.
		idle(300);
	}

	private static String headers(String rows) {
		StringBuilder sb = new StringBuilder();
		// Collects the month group header rows (year, month and a count in parentheses) from rows
		// output, separated by spaces.
		Matcher m = Pattern.compile("\\[(\\d+年\\d+月\\(\\d+\\))\\|\\]").matcher(rows);
		while (m.find()) sb.append(m.group(1)).append(' ');
		return sb.toString().trim();
	}

	private void menu(int id) {
		// A RoboMenu filled by onPrepareOptionsMenu lets an item be selected by id as the real
		// menu would.
		Menu menu = new RoboMenu(ctl.get());
		ctl.get().onPrepareOptionsMenu(menu);
		ctl.get().onOptionsItemSelected(menu.findItem(id));
		idle(300);
	}

	@Test
	public void notebookNotesNewestFirst() {
		open();
		assertEquals("默认笔记本", ((TextView) ctl.get().findViewById(R.id.tv_notebook)).getText().toString());
		// Rows follow modification time, newest first; an empty title shows as the untitled label.
		assertEquals("[购物清单|2012-3-20|][无标题|2012-3-1|][旧事|2012-1-8|]", rows(list(R.id.lv_note)));
		// The sync icon is visible for status 3 and hidden for status 1.
		assertEquals(View.VISIBLE, row(list(R.id.lv_note), "购物清单").findViewById(R.id.iv_noteSyn).getVisibility());
		assertEquals(View.GONE, row(list(R.id.lv_note), "无标题").findViewById(R.id.iv_noteSyn).getVisibility());
		// the first load lays the guide over the list, once
		String prompt = app.getString(R.string.newNotePrompt);
		// AppHost.window finds the guide window by its prompt text, and the flag records that it
		// was shown.
		assertNotNull(AppHost.window(ctl.get(), prompt));
		assertTrue(app.appState.showNewNoteGuide);
	}

	@Test
	public void detailAndThumbnailModesFromPopup() {
		open();
		viewMode(R.id.ll_note_detail);
		String rows = rows(list(R.id.lv_note));
		// Detail mode groups rows by month of modification; a detail row shows time, weekday, body
		// text and the attachment icon.
		assertEquals("2012年3月(2) 2012年1月(1)", headers(rows));
		assertTrue(rows, rows.contains("[购物清单|3月20日  星期二  09:30|牛奶|]"));
		assertEquals(View.VISIBLE, row(list(R.id.lv_note), "购物清单").findViewById(R.id.iv_noteAtt).getVisibility());
		viewMode(R.id.ll_note_thumbnail);
		// Thumbnail mode hides the list view and fills the grid instead.
		assertEquals(View.GONE, ctl.get().findViewById(R.id.lv_note).getVisibility());
		// the shopping note's picture file is missing: its cell shows the file icon in place of the text
		assertEquals("[购物清单|][周会|无标题|][去年|旧事|]", rows(list(R.id.gv_note)));
	}

	@Test
	public void viewModeAndOrderKeptAcrossRestart() {
		open();
		viewMode(R.id.ll_note_time);
		// Sorting by creation time, then destroying and reopening, gives one group per creation
		// month with the untitled note first, so both settings are persisted.
		viewMode(R.id.ll_note_createtime);
		ctl.pause().stop().destroy();
		open();
		String rows = rows(list(R.id.lv_note));
		assertEquals("2012年3月(1) 2012年2月(1) 2012年1月(1)", headers(rows));
		assertTrue(rows, rows.startsWith("[2012年3月(1)|][15|星期四|无标题|周会|]"));
	}

	@Test
	public void optionsMenuReachesCommands() {
		open();
		menu(R.id.menu_createNote);
		Intent i = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(NewNoteActivity.class.getName(), i.getComponent().getClassName());
		// Create note passes the notebook id; without login, sync shows syncError1 and logout asks
		// for confirmation.
		assertEquals(nb, i.getIntExtra("NoteBookId", 0));
		menu(R.id.menu_setting);
		assertEquals(SettingActivity.class.getName(), shadowOf(ctl.get()).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.menu_sync);
		assertEquals(app.getString(R.string.syncError1), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_logout);
		assertEquals(app.getString(R.string.logoutWarn), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deleteNoteAfterConfirm() {
		open();
		longPress(list(R.id.lv_note), "旧事");
		pick("删除");
		assertEquals(app.getString(R.string.confirmDelete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		// Confirming removes the note from the database and its row from the list.
		assertNull(core.getNote(old));
		assertFalse(rows(list(R.id.lv_note)).contains("旧事"));
	}

	@Test
	public void moveNoteToAnotherNotebook() throws Exception {
		core.createNoteBook("工作");
		int work = core.getNoteBooks(-1).get(0).id;
		open();
		longPress(list(R.id.lv_note), "旧事");
		pick("移动");
		Intent i = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(NoteMoveActivity.class.getName(), i.getComponent().getClassName());
		NoteMoveActivity move = (NoteMoveActivity) AppHost.follow(i);
		ListView books = (ListView) move.findViewById(R.id.lv_notebook);
		assertEquals("[默认笔记本|][工作|]", rows(books));
		View row = row(books, "工作");
		books.performItemClick(row, books.getPositionForView(row), 0);
		// Choosing a notebook updates notebookId and finishes the move screen; after restart the
		// note leaves this list.
		assertEquals(work, core.getNote(old).notebookId);
		assertTrue(move.isFinishing());
		ctl.pause().stop().restart().start().resume();
		assertFalse(rows(list(R.id.lv_note)).contains("旧事"));
	}

	@Test
	public void newNoteButtonTapAndLongPress() {
		open();
		ctl.get().findViewById(R.id.btn_newNote).performClick();
		Intent i = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(NewNoteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(nb, i.getIntExtra("NoteBookId", 0));
		ctl.get().findViewById(R.id.btn_newNote).performLongClick();
		idle(0);
		// The long-press menu offers five note types in this order; the text entry again carries
		// the notebook id.
		assertEquals("文字笔记|拍照|相册图片|录音|网页剪辑|", AppHost.menuItems());
		pick("文字笔记");
		assertEquals(nb, shadowOf(ctl.get()).getNextStartedActivity().getIntExtra("NoteBookId", 0));
	}

	private String search(String keyword) throws InterruptedException {
		// Opens the search bar, types the keyword and searches.
		menu(R.id.menu_search);
		((EditText) ctl.get().findViewById(R.id.input_search)).setText(keyword);
		ctl.get().findViewById(R.id.btn_search).performClick();
		idle(0);
		View found = ctl.get().findViewById(R.id.container_note);
		// Polls up to 500 times, sleeping 10 ms and draining the main looper each round, until a
		// result appears; an empty keyword does not wait.
		for (int t = 0; t < 500 && keyword.length() > 0 && ((android.view.ViewGroup) found).getChildCount() == 0; t++) {
			Thread.sleep(10);
			idle(0);
		}
		return texts(found);
	}

	@Test
	public void searchSkipsDeletedNotes() throws Exception {
		// A note with status 0 is skipped even though its text matches.
		note("已删除", "牛奶", day(3, 2), day(3, 2), 0);
		open();
		assertEquals("购物清单|2012-03-20  牛奶|", search("牛奶"));
	}

	@Test
	public void searchMatchesTheNoteTextNotItsMarkup() throws Exception {
		String style = "style=\"color:#ff000000;background-color:#ffffffff;font-size:20px;\"";
		note("周报", "<p><span " + style + ">本周</span></p>", day(3, 2), day(3, 2), 2);
		note("桥", "<p><span " + style + ">主跨 SPAN</span></p>", day(3, 3), day(3, 3), 2);
		note("购物", "<p><span " + style + ">买鸡蛋两盒 &amp; 牛奶</span></p>", day(3, 4), day(3, 4), 2);
		open();
		// Matching ignores the markup, so "span" only finds visible text, and &amp; is matched and
		// shown as &.
		assertEquals("桥|2012-03-03  主跨 SPAN|", search("span"));
		assertEquals("购物|2012-03-04  买鸡蛋两盒 & 牛奶|", search("两盒 & 牛奶"));
	}

	@Test
	public void searchWithoutKeyword() throws Exception {
		open();
		search("");
		// An empty keyword is refused with the searchError1 toast.
		assertEquals(app.getString(R.string.searchError1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSearchResultOpensItsNote() throws Exception {
		open();
		search("去年");
		((ViewGroup) ctl.get().findViewById(R.id.container_note)).getChildAt(0).performClick();
		Intent i = shadowOf(ctl.get()).getNextStartedActivity();
		// The first result opens the note screen with that note's id; its web view is loaded with
		// the note, title included.
		assertEquals(old, i.getIntExtra(NoteActivity.KEY_NOTEID, -1));
		NoteActivity a = (NoteActivity) AppHost.follow(i);
		idle(100);
		WebView page = (WebView) a.findViewById(R.id.webview_content);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("旧事"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSearchButtonStandsOutFromItsBar() {
		open();
		menu(R.id.menu_search);
		ImageButton button = (ImageButton) ctl.get().findViewById(R.id.btn_search);
		Bitmap icon = ((BitmapDrawable) button.getDrawable()).getBitmap();
		int bar = ((ColorDrawable) ((View) button.getParent()).getBackground()).getColor();
		// The icon's centre pixel must differ from the bar's background colour.
		assertNotEquals(bar, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	/**
	 * Kept from webClip so the test can deliver the clipper's result back to the list.
	 */
	private IntentForResult clip;

	/** 网页剪辑 from the new-note button's menu: the clipper as the list starts it, a page loaded. */
	private WebClipperActivity webClip() throws Exception {
		ctl.get().findViewById(R.id.btn_newNote).performLongClick();
		idle(0);
		pick("网页剪辑");
		clip = shadowOf(ctl.get()).getNextStartedActivityForResult();
		// The clipper is started for result with request code 16.
		assertEquals(16, clip.requestCode);
		WebClipperActivity c = (WebClipperActivity) AppHost.follow(clip.intent);
		WebView page = (WebView) c.findViewById(R.id.webview_clipper);
		// A finished page load is simulated, since no page is really fetched.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://news.example");
		return c;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = SizedWebView.class)
	public void aWebClipFromTheNewNoteMenuBecomesANoteOfTheNotebook() throws Exception {
		open();
		WebClipperActivity c = webClip();
		c.findViewById(R.id.btn_save).performClick();
		// Delivering the save result starts a new note in this notebook with the screenshot path
		// as its only image.
		shadowOf(ctl.get()).receiveResult(clip.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		Intent picture = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(NewNoteActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(nb, picture.getIntExtra("NoteBookId", 0));
		assertArrayEquals(new String[] { shadowOf(c).getResultIntent().getStringExtra("screenshot") }, picture.getStringArrayExtra("images"));

		c = webClip();
		WebView page = (WebView) c.findViewById(R.id.webview_clipper);
		// A webclipper:call prompt carrying a title line and body text, with no save, gives a new
		// untitled note first in the list.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, "http://news.example", "webclipper:call", "标题\n<第一段>", new JsPromptResult(r -> { }));
		shadowOf(ctl.get()).receiveResult(clip.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(rows(list(R.id.lv_note)).startsWith("[无标题|"));
		NoteHost.open(nb, core.getNotes(nb).get(0).id);
		try {
			// The clipped title and body become the note's two paragraphs; close runs even if the
			// assert fails.
			assertEquals("标题|<第一段>", NoteHost.text());
		} finally {
			NoteHost.close();
		}
	}
}
