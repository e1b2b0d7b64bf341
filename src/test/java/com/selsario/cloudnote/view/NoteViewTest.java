/*
 * Robolectric tests of the note viewer, NoteActivity, backed by the real LogicCore store. Notes
 * are created first, then the sync service is bound, and only then is the activity started with a
 * "NoteId" extra. The first test checks the position label, the HTML loaded into the web view,
 * swipes between the notebook's notes, and where each options-menu item leads. The second test
 * checks that a viewer whose note vanished while it was stopped closes on return. The @After hook
 * tears the sync services down so that each test binds fresh ones.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;

import com.selsario.cloudnote.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.AttachmentActivity;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteActivity;
import com.selsario.cloudnote.activity.NoteMoveActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {

	@After
	public void end() {
		AppHost.destroySyncServices();
	}

	@Test
	public void viewerShowsSwipesAndReachesItsMenu() {
		int nb = notebook();
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			// The three notes get 30, 29 and 28 in the same field, and titles and bodies holding
			// markup and the private-use character U+E001, so both escaping and emoji handling
			// show up in the rendered HTML.
			ids[i] = (int) LogicCore.getInstance().createNote(new Note(-1, -1, -1, nb, 1L, 30L - i, 0, "标题" + i + " <草稿>", "<p><span>正文" + i + "\uE001</span></p>", 0, 0, 3, -1));
		}
		AppHost.bindSyncService();
		NoteActivity a = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("NoteId", ids[1])).setup().get();
		idle(100);
		TextView index = (TextView) a.findViewById(R.id.tv_noteIndex);
		// Position 1/3 turns out to be ids[0] (see the edit intent below), so the notes are listed
		// from 30 down, and ids[1] shows as 2/3.
		assertEquals("2/3", index.getText().toString());
		String html = shadowOf((android.webkit.WebView) a.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("标题1 &lt;草稿&gt;") && html.contains("正文1<img src=\"file:///android_asset/emoji/emoji-E001.png\""));
		assertTrue(CloudNoteApp.getInstance().appState.showNoteSlideGuide);

		// Each fling moves one note: one fling takes 2/3 to 3/3, and two flings the other way take
		// 3/3 back through 2/3 to 1/3.
		fling(a.findViewById(R.id.webview_content), 250, 20);
		assertEquals("3/3", index.getText().toString());
		fling(a.findViewById(R.id.webview_content), 20, 250);
		fling(a.findViewById(R.id.webview_content), 20, 250);
		assertEquals("1/3", index.getText().toString());

		// onPrepareOptionsMenu fills this RoboMenu, and its five items are then chosen directly
		// without showing a menu; each idle(300) lets the start posted by the choice run before it
		// is read.
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		assertEquals(5, menu.size());
		a.onOptionsItemSelected(menu.findItem(R.id.menu_edit));
		idle(300);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(NewNoteActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent targets the note shown after the swipes, ids[0], together with its
		// notebook.
		assertEquals(ids[0], edit.getIntExtra("NoteId", -1));
		assertEquals(nb, edit.getIntExtra("NoteBookId", -1));
		a.onOptionsItemSelected(menu.findItem(R.id.menu_move));
		idle(300);
		assertEquals(NoteMoveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(menu.findItem(R.id.menu_attachment));
		idle(300);
		assertEquals(AttachmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(menu.findItem(R.id.menu_send));
		idle(300);
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
		AppHost.pick("短信"); // the note's own text, emoji as written
		assertEquals("正文0\uE001", shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));
		a.onOptionsItemSelected(menu.findItem(R.id.menu_delete));
		idle(300);
		// Delete asks first; only after the positive button does getNote return null and the
		// viewer finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
		assertEquals(null, LogicCore.getInstance().getNote(ids[0]));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aNoteDeletedWhileAwayClosesTheViewer() {
		int nb = notebook();
		int id = note(nb, "t", "<p>x</p>");
		AppHost.bindSyncService();
		ActivityController<NoteActivity> c = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("NoteId", id)).setup();
		idle(100);
		// The delete happens while the viewer is stopped, so only the resume path can notice that
		// the note is gone.
		c.pause().stop();
		LogicCore.getInstance().deleteNote(id); // as its editor's delete does
		c.restart().start().resume();
		idle(300);
		assertTrue(c.get().isFinishing());
	}
}
