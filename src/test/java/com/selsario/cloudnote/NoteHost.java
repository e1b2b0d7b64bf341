package com.selsario.cloudnote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.model.State;

import java.io.File;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android's part for the editor tests: the bound SyncService, NewNoteActivity started with the
 * extras the note list's commands put, time passing, and the user's keyboard and finger.
 */
public class NoteHost {

	public static int notebook() {
		LogicCore.getInstance().createDefaultNoteBook();
		return LogicCore.getInstance().getDefaultNoteBook(-1).id;
	}

	/** A stored note of the notebook, as a sync or an earlier save leaves it. */
	public static int note(int notebookId, String title, String content) {
		return (int) LogicCore.getInstance().createNote(new Note(-1, -1, -1, notebookId, 1L, 1L, 0, title, content, 0, 0, 3, -1));
	}

	/** A file of the note, stored as the editor stores one (new, not yet synced): its id. */
	public static int resource(int noteId, String path, String type) {
		File f = new File(path);
		LogicCore.getInstance().createResource(new Resource(-1, -1, noteId, -1, 1L, 1L, path, f.getName(), type, 3, f.length()));
		return LogicCore.getInstance().getResourceByResPath(path).id;
	}

	/** The notebook's note list, as the user reaches it on a day its daily server check has run. */
	public static NoteListActivity list(int notebookId) {
		LogicCore.getInstance().createState(new State(false, 0, -1, true));
		CloudNoteApp.getInstance().appState.checkUpdateTime = System.currentTimeMillis();
		AppHost.bindSyncService();
		Intent i = new Intent(CloudNoteApp.getInstance(), NoteListActivity.class).putExtra("NoteBookId", notebookId);
		return Robolectric.buildActivity(NoteListActivity.class, i).setup().get();
	}

	/** The note screen last opened, to take it through Android's lifecycle. */
	public static ActivityController<NewNoteActivity> opened;

	/** Opens the editor as NewNoteCommand (noteId -1) or EditNoteCommand start it, and waits 2 s. */
	public static NewNoteActivity open(int notebookId, int noteId) {
		AppHost.bindSyncService();
		Intent i = new Intent(CloudNoteApp.getInstance(), NewNoteActivity.class).putExtra("NoteBookId", notebookId);
		if (noteId != -1) i.putExtra("NoteId", noteId);
		opened = Robolectric.buildActivity(NewNoteActivity.class, i).setup();
		idle(2100);
		return opened.get();
	}

	/** Stops the editor's render thread, as leaving the note does, and ends the bound services. */
	public static void close() {
		if (Editor.getInstance() != null) Editor.getInstance().recycle();
		AppHost.destroySyncServices();
	}

	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The IME commits text; the editor's 200 ms batch runs. */
	public static void type(String text) {
		Editor.getInstance().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		idle(300);
	}

	public static void key(int code) {
		Editor.getInstance().onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(300);
	}

	public static void back(NewNoteActivity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle(300);
	}

	/** A finger down and up on the view at (x, y), held for ms. */
	public static void touch(View v, float x, float y, long ms) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(ms);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	/** A quick finger move over the view from (x1, y1) to (x2, y2). */
	public static void swipe(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
		idle(300);
	}

	public static void fling(View v, float x1, float x2) {
		swipe(v, x1, 10, x2, 10);
	}

	/** Taps the editor on the glyph at cp (held for ms: a long press when over 500). */
	public static void touchCp(int cp, long ms) {
		Rect r = Editor.getInstance().getPage().getAbsBoundsByCp(cp, null);
		touch(Editor.getInstance(), r.centerX(), r.centerY(), ms);
	}

	/** Opens the editor's insert menu and picks the item with that label, swiping to its page. */
	public static void menu(View root, int string) {
		click(root, R.id.btn_showMenu);
		View item = label(root, string);
		if (!item.isShown()) fling(root.findViewById(R.id.flipper_menu), 250, 20);
		if (!item.isShown()) fling(root.findViewById(R.id.flipper_menu), 20, 250);
		touch(item, 5, 5, 0);
	}

	/** The view that shows the string, as the user finds a label. */
	public static View label(View v, int string) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(v.getContext().getString(string))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = label(((ViewGroup) v).getChildAt(i), string);
			if (found != null) return found;
		}
		return null;
	}

	/** The popup on screen, last shown. */
	public static View popup() {
		return shadowOf(CloudNoteApp.getInstance()).getLatestPopupWindow().getContentView();
	}

	/** Clicks a button of the popup menu on screen. */
	public static void popup(int id) {
		popup().findViewById(id).performClick();
		idle(300);
	}

	/** The document as the editor holds it: paragraphs split by "|", a picture as [path]. */
	public static String text() {
		StringBuilder sb = new StringBuilder();
		Fragment p = Editor.getInstance().getDocument().getChildHead();
		do {
			Fragment f = p.getChildHead();
			if (f == null) { p = p.next(); continue; }
			if (sb.length() > 0) sb.append('|');
			do {
				sb.append(f instanceof TextFragment ? ((TextFragment) f).getText().replace("\0", "")
						: "[" + ((PictureFragment) f).getPicPath() + "]");
				f = f.next();
			} while (f != p.getChildHead());
			p = p.next();
		} while (p != Editor.getInstance().getDocument().getChildHead());
		return sb.toString();
	}
}
