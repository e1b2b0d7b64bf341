/*
 * Robolectric tests of the ways content enters a note other than typing. They cover emoji from the
 * emoji panel, the voice input dialog, and audio recording started from the list or the editor
 * menu. Recording tests swap in the DeviceRecorder shadow. Each test opens the editor through the
 * NoteHost helpers, and close runs after each test. The emoji test also checks the list preview by
 * saving curViewMode before reopening the list.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.DeviceRecorder;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteInputTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();

	@After
	public void leave() {
		close();
	}

	@Test
	public void emojiOfTheSecondTabGoesIntoTheNoteAndItsListPreview() {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		View root = a.getWindow().getDecorView();
		type("好");
		menu(root, R.string.emoji);
		TabHost tabs = (TabHost) root.findViewById(R.id.tab_host);
		// The panel has four tabs; the second tab's grid holds three emoji, and its first inserts
		// the E101 image.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		idle(100);
		GridView grid = (GridView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		assertEquals(3, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("好[emoji/emoji-E101.png]", text());
		click(root, R.id.btn_save);
		// The emoji is saved as its private-use character in the note content.
		assertTrue(core.getNotes(nb).get(0).content.contains("\uE101"));

		// A persisted curViewMode of 1 opens the list in the mode whose rows show a content
		// preview; the preview draws the character as one ImageSpan.
		app.appState.curViewMode = 1;
		app.persistSave();
		AdapterView<?> notes = (AdapterView<?>) list(nb).findViewById(R.id.lv_note);
		AppHost.rows(notes);
		TextView preview = (TextView) AppHost.row(notes, "好").findViewById(R.id.tv_noteContent);
		Spanned shown = (Spanned) preview.getText();
		assertEquals(1, shown.getSpans(shown.toString().indexOf('\uE101'), shown.length(), ImageSpan.class).length);
	}

	@Test
	public void voiceInputPutsWhatWasHeardAtTheCaretAndACancelNothing() {
		NewNoteActivity a = open(notebook(), -1);
		View root = a.getWindow().getDecorView();
		click(root, R.id.btn_voiceinput);
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel inserts nothing and leaves the editor unmodified; OK inserts the dialog's text at
		// the caret.
		voice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(300);
		assertEquals("", text());
		assertFalse(Editor.getInstance().isModified());

		click(root, R.id.btn_voiceinput);
		editText(voice.getWindow().getDecorView()).setText("明天开会");
		voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
		assertEquals("明天开会", text());
	}

	/**
	 * Depth-first search that returns the first EditText under v, or null if there is none.
	 */
	private static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void recordingFromTheListIsSavedIntoTheNoteAndStartsOnlyOnce() {
		int nb = notebook();
		NoteListActivity list = list(nb);
		// Long press opens the new-note type menu; the recording entry starts a note activity that
		// begins recording.
		list.findViewById(R.id.btn_newNote).performLongClick();
		idle(0);
		AppHost.pick("录音");
		ActivityController<NewNoteActivity> ctl = Robolectric.buildActivity(NewNoteActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		// 2100 ms of idling lets the recording run before its state button is checked.
		idle(2100);
		View root = ctl.get().getWindow().getDecorView();
		View state = root.findViewById(R.id.btn_audioRecord);
		assertEquals(View.VISIBLE, state.getVisibility());
		// Voice input is refused with a toast while a recording runs.
		click(root, R.id.btn_voiceinput);
		assertEquals(app.getString(R.string.cantVoiceInput), ShadowToast.getTextOfLatestToast());

		// Tapping the state button offers saving; the save choice hides it and inserts the music
		// icon.
		state.performClick();
		idle(0);
		AppHost.pick(app.getString(R.string.saveRecord));
		assertEquals(View.GONE, state.getVisibility());
		assertEquals("[image/note_icon_music.png]", text());
		click(root, R.id.btn_save);
		Note note = core.getNotes(nb).get(0);
		Resource rec = core.getResources(note.id).get(0);
		assertEquals("audio/mp4", rec.type);
		// The shadow's recording produces a 2048-byte mp4 resource, and the content points at it
		// by locsrcid.
		assertEquals(2048, new File(rec.path).length());
		assertTrue(note.content.contains("locsrcid=\"" + rec.id + "\""));

		// Coming back to the activity must not start a second recording.
		ctl.pause().stop().restart().start().resume();
		idle(100);
		assertEquals(View.GONE, state.getVisibility());
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void theBackKeyKeepsARunningRecordingInTheNote() {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		menu(a.getWindow().getDecorView(), R.string.record);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_audioRecord).getVisibility());
		// Back during a recording still saves it as an .m4a resource referenced in the note.
		back(a);
		Note note = core.getNotes(nb).get(0);
		Resource rec = core.getResources(note.id).get(0);
		assertTrue(rec.path.endsWith(".m4a"));
		assertTrue(note.content.contains("locsrcid=\"" + rec.id + "\""));
	}

	@Test
	@Config(shadows = DeviceRecorder.class, qualifiers = "w320dp-mdpi")
	public void theRecordingTimerFitsOnA320PixelWideScreen() {
		NewNoteActivity a = open(notebook(), -1);
		menu(a.getWindow().getDecorView(), R.string.record);
		View timer = a.findViewById(R.id.btn_audioRecord);
		int[] at = new int[2];
		timer.getLocationOnScreen(at);
		assertTrue(at[0] + timer.getWidth() <= 320);
	}
}
