/*
 * Robolectric tests of the note editor screen, driven through the NoteHost helpers: notebook,
 * open, type, key, touchCp, back and text. They cover writing and saving a new note, reading a
 * stored note and tapping into edit mode, dropping empty new notes on back, undo, moves from the
 * note menu, checkbox and list formatting, and HTML that reads back unchanged. The Editor
 * singleton holds the note; getData returns the HTML that becomes the note content. text() shows
 * its visible content, with "|" between paragraphs and image names in brackets. close runs after
 * each test so each open starts fresh.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteMoveActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.model.Note;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewNoteViewTest {

	/**
	 * The style the editor writes on each run of typed text; SPAN is the opening tag expected in
	 * the saved HTML.
	 */
	private static final String STYLE = "style=\"color:#ff000000;background-color:#ffffffff;font-size:20px;\"";
	private static final String SPAN = "<span " + STYLE + ">";

	@After
	public void leave() {
		close();
	}

	/**
	 * Edit mode shows container_editmode and read mode hides it; many asserts use this to tell the
	 * two modes apart.
	 */
	private static boolean editing(NewNoteActivity a) {
		return a.findViewById(R.id.container_editmode).getVisibility() == View.VISIBLE;
	}

	@Test
	public void newNoteIsWrittenSavedAndLeft() {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		// Opening with id -1 creates a stored note at once, so the notebook's first note is the
		// new one.
		Note note = LogicCore.getInstance().getNotes(nb).get(0);
		assertTrue(editing(a));
		assertEquals(View.GONE, a.findViewById(R.id.btn_menu).getVisibility());

		type("hello");
		key(KeyEvent.KEYCODE_ENTER);
		type("world");
		// The typed 2 is deleted again, leaving the two paragraphs as they were.
		key(KeyEvent.KEYCODE_2);
		key(KeyEvent.KEYCODE_DEL);
		assertEquals("hello|world", text());
		// Character position 10 lies in the second paragraph and must have laid-out bounds on the
		// editor page.
		assertNotNull(Editor.getInstance().getPage().getAbsBoundsByCp(10, null));
		((EditText) a.findViewById(R.id.input_noteTitle)).setText("标题");
		click(a.getWindow().getDecorView(), R.id.btn_save);

		note = LogicCore.getInstance().getNote(note.id);
		assertEquals("标题", note.title);
		// Each paragraph is saved as a p holding one styled span, with a newline between
		// paragraphs.
		assertEquals("<p>" + SPAN + "hello</span></p>\n<p>" + SPAN + "world</span></p>", note.content);
		assertTrue(note.modifyTime > 1);
		// Saving a new note leaves status 3; editing a stored note leaves 2, as asserted below.
		assertEquals(3, note.status);
		assertFalse(editing(a));

		// A touch in read mode returns to edit mode; back then saves the pending "!" and finishes
		// the screen.
		touchCp(10, 0);
		assertTrue(editing(a));
		type("!");
		back(a);
		assertTrue(a.isFinishing());
		assertTrue(LogicCore.getInstance().getNote(note.id).content.endsWith("world!</span></p>"));
	}

	@Test
	public void storedNoteOpensForReadingAndATapEdits() {
		int nb = notebook();
		// The emptychar paragraph shows as an empty paragraph, which gives the double separator in
		// "abc||def".
		int id = (int) LogicCore.getInstance().createNote(new Note(-1, 9, 1, nb, 1L, 1L, 0, "旧", "<p><span>abc</span></p><p><emptychar/></p><p><b>def</b></p>", 0, 0, 1, -1));
		NewNoteActivity a = open(nb, id);
		assertFalse(editing(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_menu).getVisibility());
		// Read mode shows the menu button and disables the title field.
		assertFalse(a.findViewById(R.id.input_noteTitle).isEnabled());
		assertEquals("abc||def", text());

		// Position 2 puts the caret between b and c, so typing X gives abXc.
		touchCp(2, 0);
		assertTrue(editing(a));
		type("X");
		click(a.getWindow().getDecorView(), R.id.btn_save);
		assertEquals("abXc||def", text());
		Note note = LogicCore.getInstance().getNote(id);
		// Saving rewrites the stored runs with the editor's default style, replacing the plain
		// span.
		assertTrue(note.content.startsWith("<p>" + SPAN + "abXc</span></p>"));
		assertEquals(2, note.status);
	}

	@Test
	public void anEmptyNewNoteIsDeletedOnBackSavedOrNot() {
		int nb = notebook();
		// The first new note is left untouched and the second is saved empty before being left;
		// both are deleted.
		back(open(nb, -1));
		NewNoteActivity a = open(nb, -1);
		click(a.getWindow().getDecorView(), R.id.btn_save);
		back(a);
		assertTrue(LogicCore.getInstance().getNotes(nb).isEmpty());
	}

	@Test
	public void aNewNoteTypedIntoAndClearedIsDeletedOnBack() {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		type("x");
		key(KeyEvent.KEYCODE_DEL);
		((EditText) a.findViewById(R.id.input_noteTitle)).setText("t");
		((EditText) a.findViewById(R.id.input_noteTitle)).setText("");
		// Text typed then deleted, and a title set then cleared, still count as empty, so back
		// deletes the note.
		back(a);
		assertTrue(LogicCore.getInstance().getNotes(nb).isEmpty());
	}

	@Test
	public void undoAfterASaveIsSavedOnBack() {
		int nb = notebook();
		int id = note(nb, "旧", "<p><span>abc</span></p>");
		NewNoteActivity a = open(nb, id);
		touchCp(2, 0);
		type("X");
		click(a.getWindow().getDecorView(), R.id.btn_save);
		touchCp(2, 0);
		// Undo after a save restores abc; back then saves that state, so undo counts as a change
		// after a save.
		click(a.getWindow().getDecorView(), R.id.btn_undo);
		assertEquals("abc", text());
		back(a);
		assertTrue(LogicCore.getInstance().getNote(id).content.contains(">abc</span>"));
	}

	/**
	 * 移动 from the note's own menu to the notebook, the move screen given a copy of the note as
	 * Android parcels its extras, then back on the note.
	 */
	private static void moveTo(NewNoteActivity a, String notebook) throws Exception {
		a.findViewById(R.id.btn_menu).performClick();
		AppHost.pick("移动");
		Intent i = shadowOf(a).getNextStartedActivity();
		// Writing the intent to a Parcel and reading it back gives the move screen its own copy,
		// as a real start would.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		ListView books = (ListView) AppHost.follow(Intent.CREATOR.createFromParcel(p)).findViewById(R.id.lv_notebook);
		View row = AppHost.row(books, notebook);
		books.performItemClick(row, books.getPositionForView(row), 0);
		// Cycling the note screen's controller through restart resumes the note after the move
		// screen is done.
		opened.pause().stop().restart().start().resume();
	}

	private static int syncedNote(int nb, int status) {
		// The extra notebook is the one getNoteBooks(-1) lists first, as the move assertion relies
		// on.
		LogicCore.getInstance().createNoteBook("工作");
		return (int) LogicCore.getInstance().createNote(new Note(-1, 9, 1, nb, 1L, 1L, 0, "旧", "<p><span>abc</span></p>", 0, 0, status, -1));
	}

	@Test
	public void aNoteMovedFromItsMenuStaysMovedWhenEdited() throws Exception {
		int nb = notebook();
		int id = syncedNote(nb, 1);
		NewNoteActivity a = open(nb, id);
		moveTo(a, "工作");
		touchCp(2, 0);
		type("X");
		back(a);
		Note note = LogicCore.getInstance().getNote(id);
		assertEquals(LogicCore.getInstance().getNoteBooks(-1).get(0).id, note.notebookId);
		// A synced note moved and then edited ends in the new notebook with status 6.
		assertEquals(6, note.status);
	}

	@Test
	public void anEditedNoteMovedTwiceStaysModified() throws Exception {
		int nb = notebook();
		int id = syncedNote(nb, 2);
		NewNoteActivity a = open(nb, id);
		moveTo(a, "工作");
		moveTo(a, "默认笔记本");
		// A note that was already edited, status 2, stays at status 6 after two moves.
		assertEquals(6, LogicCore.getInstance().getNote(id).status);
	}

	@Test
	public void aTitleTypedWithoutABodyChangeIsKeptOnBack() {
		int nb = notebook();
		int id = note(nb, "旧", "<p><span>abc</span></p>");
		NewNoteActivity a = open(nb, id);
		touchCp(1, 0);
		((EditText) a.findViewById(R.id.input_noteTitle)).setText("新");
		back(a);
		assertEquals("新", LogicCore.getInstance().getNote(id).title);
	}

	@Test
	public void aWeiboSendPostedToTheContextHandlerRuns() {
		int nb = notebook();
		View v = open(nb, note(nb, "周会", "<p>周五</p>")).findViewById(R.id.input_noteTitle);
		while (!(v instanceof NewNoteView)) v = (View) v.getParent();
		NewNoteView view = (NewNoteView) v;
		view.getContextHandler().sendEmptyMessage(view.MENU_SINA); // as the send menu posts it
		// The handler runs the send message after the idle; with no login it answers with the
		// needLogin alert.
		idle(300);
		assertEquals(v.getContext().getString(R.string.needLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aLongNoteScrollsUnderTheFinger() {
		int nb = notebook();
		StringBuilder lines = new StringBuilder();
		// Forty paragraphs make the content taller than the scroll container.
		for (int i = 0; i < 40; i++) {
			lines.append("<p><span>第").append(i).append("行</span></p>");
		}
		NewNoteActivity a = open(nb, note(nb, "", lines.toString()));
		Editor editor = Editor.getInstance();
		View scroll = a.findViewById(R.id.container_editor);
		// An upward drag scrolls the container; the editor's visible rect must follow its scroll
		// offset and height.
		swipe(editor, 100, 250, 100, 20);
		assertTrue(scroll.getScrollY() > 0);
		assertEquals(scroll.getScrollY(), editor.getVisibleRect().top);
		assertEquals(scroll.getScrollY() + scroll.getHeight(), editor.getVisibleRect().bottom);
	}

	@Test
	public void checkboxIsInsertedAndTickedWhileReading() {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		View root = a.getWindow().getDecorView();
		// The checkbox item inserts an unchecked box image before the text typed next; saving
		// writes it as an input checkbox.
		menu(root, R.string.checkboxList);
		type("牛奶");
		assertEquals("[editor/checkbox_unchecked.png]牛奶", text());
		click(root, R.id.btn_save);
		int id = LogicCore.getInstance().getNotes(nb).get(0).id;
		assertTrue(LogicCore.getInstance().getNote(id).content.startsWith("<p><input type=\"checkbox\">"));

		// In read mode a touch on the box ticks it without entering edit mode; back saves the
		// checked state.
		touchCp(1, 0);
		assertFalse(editing(a));
		assertEquals("[editor/checkbox_checked.png]牛奶", text());
		back(a);
		assertTrue(LogicCore.getInstance().getNote(id).content.startsWith("<p><input type=\"checkbox\" checked>"));
	}

	@Test
	public void listsAreSetSwitchedAndRemoved() {
		NewNoteActivity a = open(notebook(), -1);
		View root = a.getWindow().getDecorView();
		type("一");
		key(KeyEvent.KEYCODE_ENTER);
		type("二");
		menu(root, R.string.numList);
		// The numbered list wraps only the paragraph holding the caret.
		assertEquals("<p>" + SPAN + "一</span></p>\n<ol>\n <li>" + SPAN + "二</span></li>\n</ol>", Editor.getInstance().getData(-1));
		menu(root, R.string.symbolList);
		assertTrue(Editor.getInstance().getData(-1).contains("<ul>"));
		// The list button switches the bullet list to numbered; a second press removes the list
		// and restores plain paragraphs.
		click(root, R.id.btn_numList);
		assertTrue(Editor.getInstance().getData(-1).contains("<ol>"));
		click(root, R.id.btn_numList);
		assertEquals("<p>" + SPAN + "一</span></p>\n<p>" + SPAN + "二</span></p>", Editor.getInstance().getData(-1));
	}

	@Test
	public void emojiItemSwapsTheMenuForTheEmojiPanel() {
		NewNoteActivity a = open(notebook(), -1);
		menu(a.getWindow().getDecorView(), R.string.emoji);
		// The emoji item hides the menu container and shows the emoji container with its keyboard.
		assertEquals(View.GONE, a.findViewById(R.id.container_menu).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.container_emoji).getVisibility());
		assertNotNull(a.findViewById(R.id.container_emoji).findViewById(R.id.emoji_keyboard));
	}

	@Test
	public void savedNoteReadsBackTheSame() {
		int nb = notebook();
		// The content mixes bold, italic and a red span at a larger size, so the round trip covers
		// each kind of run.
		int id = note(nb, "t", "<p><b " + STYLE + ">粗</b><i " + STYLE + ">斜</i><span style=\"color:#ffff0000;background-color:#ffffffff;font-size:30px;\">红</span></p>");
		NewNoteActivity a = open(nb, id);
		View root = a.getWindow().getDecorView();
		touchCp(3, 0);
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_ENTER);
		type("项");
		menu(root, R.string.numList);
		key(KeyEvent.KEYCODE_ENTER);
		menu(root, R.string.checkboxList);
		type("买");
		String shown = text();
		// HTML and text are captured before leaving; reopening the note must reproduce both
		// exactly.
		String html = Editor.getInstance().getData(id);
		assertEquals("粗斜红||项|[editor/checkbox_unchecked.png]买", shown);
		back(a);

		open(nb, id);
		assertEquals(shown, text());
		assertEquals(html, Editor.getInstance().getData(id));
	}
}
