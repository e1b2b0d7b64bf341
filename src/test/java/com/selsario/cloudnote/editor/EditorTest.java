/*
 * Drives the note editor as a user would, through taps, popup menu buttons, keys, an input
 * connection and commands added directly, then checks the resulting text, selection, markup,
 * layout bounds, drawn pixels and threads. Each test opens a note through the shared helpers, and
 * leave closes it afterwards, so the next test starts fresh. The expected strings write each line
 * break as | and each picture as its path in brackets. Code points count characters, pictures and
 * empty-line markers, but not line breaks. Undo and redo go through the toolbar buttons, so they
 * take the same path as a tap.
 */
package com.selsario.cloudnote.editor;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.command.CutCommand;
import com.selsario.cloudnote.editor.command.DeleteCommand;
import com.selsario.cloudnote.editor.command.DeleteSegmentCommand;
import com.selsario.cloudnote.editor.command.PasteCommand;
import com.selsario.cloudnote.editor.command.ReverseCommander;
import com.selsario.cloudnote.editor.context.ClipBoard;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.draw.GraphicsRender;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.editor.view.HandleView;
import com.selsario.cloudnote.model.Note;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * Decor view of the open note's window, where the undo, redo and toolbar buttons are looked
	 * up; edit sets it, and so does each test that opens its own note.
	 */
	private static View root;

	@After
	public void leave() {
		close();
	}

	/**
	 * Opens a note in a fresh notebook: a null content passes -1 in place of a note id, which the
	 * tests use for a note that starts empty; otherwise a note holding that markup is created
	 * first.
	 */
	private static void edit(String content) {
		int nb = notebook();
		root = open(nb, content == null ? -1 : note(nb, "", content)).getWindow().getDecorView();
	}

	private static void undo() {
		click(root, R.id.btn_undo);
	}

	private static void redo() {
		click(root, R.id.btn_redo);
	}

	/**
	 * Start and end code points joined as "start-end"; with no selection both are -1, which reads
	 * "-1--1".
	 */
	private static String selection() {
		return Editor.getInstance().getSelection().getStartCp() + "-" + Editor.getInstance().getSelection().getEndCp();
	}

	@Test
	public void menusSelectCopyCutAndPaste() {
		// Cleared so that the first popup shows no paste button.
		ClipBoard.getInstance().clear();
		edit("<p><b>hello</b><span>world</span></p>");
		// The first tap puts the caret in the text; the second call, with 600, is the one that
		// opens the popup here.
		touchCp(3, 0);
		touchCp(3, 600);
		View menu = popup();
		assertEquals(View.GONE, menu.findViewById(R.id.btn_paste).getVisibility());
		popup(R.id.btn_select);
		// Select took cp 1 to 5, the bold "hello", while "world" spans cp 6 to 10.
		assertEquals("1-5", selection());
		assertTrue(popup() instanceof HandleView);
		Rect end = Editor.getInstance().getPage().getAbsBoundsByCp(5, null);
		Rect to = Editor.getInstance().getPage().getAbsBoundsByCp(7, null);
		// Dragging the end handle from cp 5 to the middle of cp 7 grows the selection to 1-7, and
		// dragging it back to the middle of cp 5 shrinks it to 1-5 again.
		swipe(Editor.getInstance(), end.right, end.bottom, to.centerX(), end.bottom);
		assertEquals("1-7", selection());
		swipe(Editor.getInstance(), to.right, end.bottom, end.centerX(), end.bottom);
		assertEquals("1-5", selection());

		touchCp(3, 600);
		popup(R.id.btn_copy);
		assertEquals("hello", ((TextFragment) ClipBoard.getInstance().getData(0)).getText());
		touchCp(3, 600);
		popup(R.id.btn_cut);
		// Cut removes the selected "hello" and clears the selection, so the clipboard now holds it
		// for the pastes below.
		assertEquals("world", text());
		assertEquals("-1--1", selection());

		touchCp(5, 0);
		touchCp(5, 600);
		// Paste at cp 5, the end of "world", appends the copied "hello".
		popup(R.id.btn_paste);
		assertEquals("worldhello", text());
		touchCp(5, 600);
		// Showing the input method leaves the text unchanged.
		popup(R.id.btn_inputmethod);
		assertEquals("worldhello", text());
		touchCp(5, 600);
		popup(R.id.btn_selectAll);
		assertEquals("1-10", selection());
		touchCp(5, 600);
		// With everything selected, paste adds a second "hello" and keeps the ten characters
		// already there.
		popup(R.id.btn_paste);
		assertEquals("worldhellohello", text());
	}

	@Test
	public void everyEditIsUndoneAndRedone() {
		edit(null);
		type("abc");
		undo();
		assertEquals("", text());
		redo();
		assertEquals("abc", text());
		// Enter and the typing after it undo as two steps: first "de" goes, then the line break.
		key(KeyEvent.KEYCODE_ENTER);
		type("de");
		undo();
		assertEquals("abc|", text());
		undo();
		assertEquals("abc", text());
		redo();
		redo();
		assertEquals("abc|de", text());

		key(KeyEvent.KEYCODE_DEL);
		assertEquals("abc|d", text());
		undo();
		assertEquals("abc|de", text());
		redo();
		assertEquals("abc|d", text());

		// List changes undo as well; getData(-1) gives the markup, where a numbered list shows as
		// <ol>.
		click(root, R.id.btn_numList);
		undo();
		assertTrue(!Editor.getInstance().getData(-1).contains("<ol>"));
		redo();
		assertTrue(Editor.getInstance().getData(-1).contains("<ol>"));

		// Commands added directly join the same undo history; cutting cp 1 to 2 takes "ab" onto
		// the clipboard.
		Editor.getInstance().addCommand(new CutCommand(1, 2));
		assertEquals("c|d", text());
		undo();
		assertEquals("abc|d", text());
		redo();
		assertEquals("c|d", text());
		// Pasting that clipboard after cp 1, the "c", gives "cab".
		Editor.getInstance().addCommand(new PasteCommand(1, true, ClipBoard.getInstance().getData()));
		assertEquals("cab|d", text());
		undo();
		assertEquals("c|d", text());
		redo();
		assertEquals("cab|d", text());
	}

	@Test
	public void enterLeavesTheCaretAtTheStartOfTheNewLine() {
		edit("<p><span>abc</span></p>");
		// The caret goes after "ab"; the X typed after Enter starts the new line, and two more
		// Enters leave an empty line between X and Y.
		touchCp(2, 0);
		key(KeyEvent.KEYCODE_ENTER);
		type("X");
		assertEquals("ab|Xc", text());
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_ENTER);
		type("Y");
		assertEquals("ab|X||Yc", text());
	}

	@Test
	public void redoAfterANewEditHasNothingToReplay() {
		edit("<p><span>x</span></p>");
		touchCp(1, 0);
		type("a");
		undo();
		// A new edit after an undo drops the undone "a", so the redo below changes nothing.
		type("b");
		redo();
		assertEquals("xb", text());
	}

	@Test
	public void undoOfEachKindOfBackspace() {
		String box = "[editor/checkbox_unchecked.png]";
		String before = "ab||c|de" + box + "|" + box;
		edit("<p><span>ab</span></p><p><emptychar/></p><p><span>c</span></p><p><span>de</span><input type=\"checkbox\"></p><p><input type=\"checkbox\"></p>");
		// empty line, join, empty line before, lone character, character, first character,
		// picture, lone picture
		ReverseCommander[] backspaces = {new DeleteCommand(3, false), new DeleteCommand(5, false),
				new DeleteCommand(4, false), new DeleteCommand(4, true), new DeleteCommand(2, true),
				new DeleteCommand(5, true), new DeleteCommand(7, true), new DeleteCommand(8, true)};
		String[] after = {"ab|c|de" + box + "|" + box, "ab||cde" + box + "|" + box, "ab|c|de" + box + "|" + box,
				"ab|||de" + box + "|" + box, "a||c|de" + box + "|" + box, "ab||c|e" + box + "|" + box,
				"ab||c|de|" + box, "ab||c|de" + box + "|"};
		// Each command is undone before the next one runs, so every index above refers to the same
		// starting text; one failed undo would shift all later cases.
		for (int i = 0; i < backspaces.length; i++) {
			Editor.getInstance().addCommand(backspaces[i]);
			assertEquals(after[i], text());
			undo();
			assertEquals(before, text());
		}
	}

	@Test
	public void redoOfACutOrDeleteOverParagraphsTakesTheSameRange() {
		edit("<p><span>ab</span></p><p><span>cd</span></p><p><span>ef</span></p>");
		// Code points 2 to 6 cover b through f across both line breaks, which leaves "a".
		ReverseCommander[] commands = {new CutCommand(2, 6), new DeleteSegmentCommand(2, 6)};
		for (ReverseCommander command : commands) {
			Editor.getInstance().addCommand(command);
			assertEquals("a", text());
			undo();
			assertEquals("ab|cd|ef", text());
			redo();
			assertEquals("a", text());
			// Undone again so that the second command starts from the three lines.
			undo();
		}
	}

	@Test
	public void undoOfACutOrDeleteOverAPicturePutsItBackInPlace() {
		String box = "[editor/checkbox_unchecked.png]";
		edit("<p><span>ab</span><input type=\"checkbox\"><span>cd</span></p>");
		// Code points 2 to 4 cover b, the checkbox at 3, and c; undo must restore the box between
		// b and c.
		ReverseCommander[] commands = {new CutCommand(2, 4), new DeleteSegmentCommand(2, 4)};
		for (ReverseCommander command : commands) {
			Editor.getInstance().addCommand(command);
			assertEquals("ad", text());
			undo();
			assertEquals("ab" + box + "cd", text());
		}
	}

	@Test
	public void backspaceOrEnterRightAfterTypingActsBehindTheText() {
		edit("<p><span>abc</span></p>");
		touchCp(2, 0);
		// The key events follow the committed text with no pause; idle(300) then lets queued work
		// run before the check. Backspace takes the x just committed, and Enter splits the line
		// after the y just committed.
		InputConnection ime = Editor.getInstance().onCreateInputConnection(new EditorInfo());
		ime.commitText("x", 1);
		ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		idle(300);
		assertEquals("abc", text());
		ime.commitText("y", 1);
		ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle(300);
		assertEquals("aby|c", text());
	}

	@Test
	public void quickBackspacesInFrontOfACharacterTakeTheOnesBeforeIt() {
		edit("<p><span>abcd</span></p>");
		touchCp(1, 0);
		Rect c = Editor.getInstance().getPage().getAbsBoundsByCp(3, null);
		// Tapping just inside the left edge of cp 3 puts the caret before "c".
		touch(Editor.getInstance(), c.left + 1, c.centerY(), 0);
		InputConnection ime = Editor.getInstance().onCreateInputConnection(new EditorInfo());
		// Three backspaces with only "a" and "b" before the caret: two characters go, and the
		// third finds nothing left.
		for (int i = 0; i < 3; i++) {
			ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		idle(300);
		assertEquals("cd", text());
	}

	@Test
	public void undoOfACutLinePutsItBackBeforeTheNextLine() {
		edit("<p><span>ab</span></p><p><span>cd</span></p><p><span>ef</span></p>");
		// Cp 3 to 4 is all of "cd", so its line goes as well; undo must restore it between ab and
		// ef.
		Editor.getInstance().addCommand(new CutCommand(3, 4));
		assertEquals("ab|ef", text());
		undo();
		assertEquals("ab|cd|ef", text());
	}

	@Test
	public void cutOrDeleteOfWholeLinesTakesEveryLine() {
		edit(null);
		type("Apfel");
		key(KeyEvent.KEYCODE_ENTER);
		type("Kirsche");
		key(KeyEvent.KEYCODE_ENTER);
		type("Birne");
		// Apfel is cp 1 to 5, Kirsche 6 to 12, Birne 13 to 17. Each round selects at cp 8 and
		// drags the start from cp 6 back to cp 1, so 1-12 covers the first two lines. Round 0 then
		// removes them with the Cut button, and round 1 with the delete key.
		for (int i = 0; i < 2; i++) {
			touchCp(8, 0);
			touchCp(8, 600);
			popup(R.id.btn_select);
			Rect from = Editor.getInstance().getPage().getAbsBoundsByCp(6, null);
			Rect to = Editor.getInstance().getPage().getAbsBoundsByCp(1, null);
			swipe(Editor.getInstance(), from.left, from.top, to.centerX(), to.centerY());
			assertEquals("1-12", selection());
			if (i == 0) {
				touchCp(8, 600);
				popup(R.id.btn_cut);
			} else {
				key(KeyEvent.KEYCODE_DEL);
			}
			assertEquals("Birne", text());
			// Undo restores all three lines, so the second round starts from the same text.
			undo();
			assertEquals("Apfel|Kirsche|Birne", text());
		}
	}

	@Test
	public void cutOrDeleteOfEveryLineLeavesAnEmptyLineWithNoListToTypeIn() {
		edit(null);
		type("Apfel");
		// A numbered list is put around Apfel; then each round selects all and removes it.
		click(root, R.id.btn_numList);
		touchCp(2, 0);
		for (int i = 0; i < 2; i++) {
			touchCp(2, 600);
			popup(R.id.btn_selectAll);
			if (i == 0) {
				touchCp(2, 600);
				popup(R.id.btn_cut);
			} else {
				key(KeyEvent.KEYCODE_DEL);
			}
			// Nothing is left, and the x typed next sits on a line without the list.
			assertEquals("", text());
			type("x");
			assertEquals("x", text());
			assertFalse(Editor.getInstance().getData(-1).contains("<ol>"));
			// Two undos: one for the typed x, one for the removal, which must bring the list back
			// too.
			undo();
			undo();
			assertEquals("Apfel", text());
			assertTrue(Editor.getInstance().getData(-1).contains("<ol>"));
		}
	}

	@Test
	public void copyAndPasteKeepTheirOwnFragments() {
		edit("<p><span>Apfel</span></p><p><span>Birne</span></p>");
		touchCp(2, 0);
		touchCp(2, 600);
		popup(R.id.btn_select);
		touchCp(2, 600);
		popup(R.id.btn_copy);
		// X goes in at the caret after "Ap", while the clipboard keeps the "Apfel" copied before.
		type("X");
		touchCp(11, 0);
		touchCp(11, 600);
		// Cp 11 is the end of Birne; the pasted line comes after it.
		popup(R.id.btn_paste);
		assertEquals("ApXfel|Birne|Apfel", text());
		touchCp(11, 600);
		popup(R.id.btn_selectAll);
		touchCp(11, 600);
		popup(R.id.btn_copy);
		// Undo removes the paste but leaves the clipboard holding the three lines copied just
		// before.
		undo();
		assertEquals("ApXfel|Birne", text());
		touchCp(11, 0);
		touchCp(11, 600);
		popup(R.id.btn_paste);
		assertEquals("ApXfel|Birne|ApXfel|Birne|Apfel", text());
	}

	@Test
	public void undoOfALinePastedInsideALineJoinsThatLineAgain() {
		edit("<p><span>Apfel</span></p><p><span>Kirsche</span></p>");
		touchCp(2, 0);
		touchCp(2, 600);
		popup(R.id.btn_select);
		touchCp(2, 600);
		popup(R.id.btn_copy);
		// Cp 9 falls after "Kirs", so the pasted line splits Kirsche, and its rest "che" joins the
		// end of the pasted text.
		touchCp(9, 0);
		touchCp(9, 600);
		popup(R.id.btn_paste);
		assertEquals("Apfel|Kirs|Apfelche", text());
		undo();
		assertEquals("Apfel|Kirsche", text());
	}

	@Test
	public void aPictureTakenOutOfALineShiftsTheLaterLinesBack() throws Exception {
		int nb = notebook();
		int id = note(nb, "", "");
		// A picture file of 80 by 60 is placed in the resource path, then linked into the note as
		// its first line.
		String path = AppHost.picture(CloudNoteApp.getInstance().resourcePath + "k.jpg", 80, 60);
		Note note = LogicCore.getInstance().getNote(id);
		note.content = "<p><img locsrcid=\"" + resource(id, path, "image/jpeg") + "\"/></p><p><span>Kirsche</span></p>";
		LogicCore.getInstance().modifyNote(note);
		root = open(nb, id).getWindow().getDecorView();
		// A tap on the text turns to editing, a tap on the picture puts the caret there
		touchCp(5, 0);
		touchCp(1, 0);
		touchCp(1, 600);
		popup(R.id.btn_select);
		touchCp(1, 600);
		popup(R.id.btn_copy);
		touchCp(7, 0);
		touchCp(7, 600);
		popup(R.id.btn_paste);
		String pic = "[" + path + "]";
		// Pasted after "Kirsch", then after "Ki"
		touchCp(3, 0);
		touchCp(3, 600);
		popup(R.id.btn_paste);
		assertEquals(pic + "|Ki|" + pic + "rsch|" + pic + "e", text());
		undo();
		undo();
		assertEquals(pic + "|Kirsche", text());
		// Back to one picture plus seven letters: 8 code points.
		assertEquals(8, Editor.getInstance().getPage().getMaxCp());
		// The pasted picture stands inside the line "[picture]e"
		redo();
		// After the redo the text reads picture at 1, Kirsch at 2 to 7, the pasted picture at 8
		// and e at 9; cutting cp 8 alone brings the count back to 8.
		Editor.getInstance().addCommand(new CutCommand(8, 8));
		assertEquals(pic + "|Kirsch|e", text());
		assertEquals(8, Editor.getInstance().getPage().getMaxCp());
	}

	@Test
	public void undoOfAListChangeBringsBackTheListBefore() {
		edit(null);
		type("x");
		click(root, R.id.btn_numList);
		// Switching to a symbol list and undoing that must bring back the numbered list.
		menu(root, R.string.symbolList);
		undo();
		assertTrue(Editor.getInstance().getData(-1).contains("<ol>"));
		// The numbered-list button toggles the list off here; undo puts it back.
		click(root, R.id.btn_numList);
		assertFalse(Editor.getInstance().getData(-1).contains("<ol>"));
		undo();
		assertTrue(Editor.getInstance().getData(-1).contains("<ol>"));
	}

	@Test
	public void textTypedAfterANewCheckboxStandsBesideIt() {
		edit(null);
		// A checkbox list starts the line with a box at cp 1, so the first typed character is cp 2
		// and must start where the box ends.
		menu(root, R.string.checkboxList);
		type("牛奶");
		Rect box = Editor.getInstance().getPage().getAbsBoundsByCp(1, null);
		Rect text = Editor.getInstance().getPage().getAbsBoundsByCp(2, null);
		assertEquals(box.right, text.left);
	}

	@Test
	public void leavingANoteStopsItsRenderThread() {
		// Threads alive before the test are set aside, so only render threads started here are
		// counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// The render threads started since before that are still running.
		LongSupplier renders = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
				&& Arrays.toString(t.getStackTrace()).contains(GraphicsRender.class.getName())).count();
		int nb = notebook();
		// Leaving a note opened with -1 must leave no render thread running.
		back(open(nb, -1));
		assertEquals(0, renders.getAsLong());
		// A note screen built directly with only a notebook id is left as well; the 2.1 s idle
		// gives a stopping thread time to end before the second count.
		back(Robolectric.buildActivity(NewNoteActivity.class, new Intent(CloudNoteApp.getInstance(),
				NewNoteActivity.class).putExtra("NoteBookId", nb)).setup().get());
		idle(2100);
		assertEquals(0, renders.getAsLong());
	}

	/** Each row of the page, and each picture in it, ends inside its block. */
	private static void insideBlocks() {
		// Blocks, and the rows and glyphs within them, are linked in rings: next from the last
		// comes back to the head, which ends each loop. The outer do-while assumes the page has at
		// least one block.
		Glyph block = Editor.getInstance().getPage().getChildHead();
		do {
			for (Glyph row = block.getChildHead(); row != null; row = row.next() == block.getChildHead() ? null : row.next()) {
				assertTrue(row.getAbsBounds(null).right <= block.getAbsBounds(null).right);
				for (Glyph g = row.getChildHead(); g != null; g = g.next() == row.getChildHead() ? null : g.next())
					assertTrue(g.getAbsBounds(null).right <= block.getAbsBounds(null).right);
			}
			block = block.next();
		} while (block != Editor.getInstance().getPage().getChildHead());
	}

	@Test
	public void rowsOfAnIndentedLineStayInsideItsBlock() throws Exception {
		int nb = notebook();
		int id = note(nb, "", "");
		String path = AppHost.picture(CloudNoteApp.getInstance().resourcePath + "w.jpg", 200, 40);
		Note note = LogicCore.getInstance().getNote(id);
		// Fourteen words of text and then a picture 200 px wide, all in a single line.
		String words = "Apfel Birne Kirsche Pflaume Quitte Traube Zitrone ";
		note.content = "<p><span>" + words + words + "</span><img locsrcid=\"" + resource(id, path, "image/jpeg") + "\"/></p>";
		LogicCore.getInstance().modifyNote(note);
		root = open(nb, id).getWindow().getDecorView();
		touchCp(2, 0);
		// The list's indent lays the line out again, typing lays out its rest, Enter the new line
		click(root, R.id.btn_numList);
		insideBlocks();
		type("X");
		insideBlocks();
		key(KeyEvent.KEYCODE_ENTER);
		insideBlocks();
	}

	@Test
	public void aCharacterDeletedBeforeTwoCheckboxesMovesBothBack() {
		// Code points: a 1, b 2, boxes 3 and 4; deleting at 2 takes b and moves the boxes to 2 and
		// 3.
		edit("<p><span>ab</span><input type=\"checkbox\"><input type=\"checkbox\"></p>");
		touchCp(2, 0);
		key(KeyEvent.KEYCODE_DEL);
		assertEquals("a" + "[editor/checkbox_unchecked.png]" + "[editor/checkbox_unchecked.png]", text());
		Rect first = Editor.getInstance().getPage().getAbsBoundsByCp(2, null);
		assertEquals(first.right, Editor.getInstance().getPage().getAbsBoundsByCp(3, null).left);
	}

	/** Waits, up to 10 s, until the editor has been invalidated twice, as the render does after each swap. */
	private static void twoSwaps(Editor editor, Canvas canvas) {
		// The deadline keeps a render that never swaps from hanging the test; the loop then just
		// ends short of two.
		long deadline = System.currentTimeMillis() + 10000;
		for (int swaps = 0; swaps < 2 && System.currentTimeMillis() < deadline;) {
			// Lets queued main-thread work run, so that the render's invalidation can land.
			idle(0);
			// Only a dirty editor is drawn, and each such draw counts as one swap.
			if (editor.isDirty()) {
				editor.draw(canvas);
				swaps++;
			}
		}
	}

	@Test
	public void aScrolledNoteWhoseViewGrowsStillShowsItsLines() {
		int nb = notebook();
		String content = "";
		// Forty empty lines take cp 1 to 40, so Kirsche starts at cp 41.
		for (int i = 0; i < 40; i++)
			content += "<p><emptychar/></p>";
		open(nb, note(nb, "", content + "<p><span>Kirsche</span></p>"));
		Editor editor = Editor.getInstance();
		Rect k = editor.getPage().getAbsBoundsByCp(41, null);
		Bitmap shown = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
		// Down to the last line, then the view grows, as when the keyboard goes away: the render
		// makes both its buffers anew
		View scroll = (View) editor.getParent();
		scroll.scrollTo(0, k.bottom);
		twoSwaps(editor, new Canvas(shown));
		// The view grows 40 px at the bottom; the visible rect must still start below the top and
		// hold the K.
		scroll.layout(scroll.getLeft(), scroll.getTop(), scroll.getRight(), scroll.getBottom() + 40);
		assertTrue(editor.getVisibleRect().top > 0 && editor.getVisibleRect().contains(k));
		twoSwaps(editor, new Canvas(shown));
		// Cleared to white and drawn once more, so any pixel with red under 128 inside K's bounds
		// was painted by this draw.
		shown.eraseColor(Color.WHITE);
		editor.draw(new Canvas(shown));
		int dark = 0;
		for (int x = k.left; x < k.right; x++)
			for (int y = k.top; y < k.bottom; y++)
				if (Color.red(shown.getPixel(x, y)) < 128)
					dark++;
		assertTrue(dark > 0);
	}
}
