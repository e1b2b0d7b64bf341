/*
 * Tests what the app does at launch. Each test launches the package's launcher intent, follows the
 * activities it starts and checks where the user ends up. On a first start it creates the state
 * and a default notebook, starts SyncService and opens the guide; three left flings then open the
 * note list on that notebook. A later start with the guide already seen goes straight to the last
 * visited notebook. A sync service is bound before each test and destroyed after it.
 */
package com.selsario.cloudnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.State;
import com.selsario.cloudnote.service.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();

	@Before
	public void host() {
		// This is paired with destroySyncServices in end(), so each test starts with a bound sync
		// service and leaves none behind.
		AppHost.bindSyncService();
	}

	@After
	public void end() {
		AppHost.destroySyncServices();
	}

	/** The launcher's intent, resolved from the manifest; the splash runs out during setup. */
	private Activity launch() throws Exception {
		return AppHost.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Sends a synthetic left swipe: down at x=400, moves to 250 and then 100 within 40 ms, and up
	 * at 100, all at y=300. That is 300 px in 40 ms, which the guide's pager is expected to take
	 * as a fling to the next page.
	 */
	private static void flingLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void firstStartShowsGuideThenDefaultNotebook() throws Exception {
		Activity welcome = launch();
		assertNotNull(core.getState());
		// The first start is expected to have created a default notebook for user id -1 during
		// launch; its id is kept to check the list intent later.
		int defaultId = core.getDefaultNoteBook(-1).id;
		// The first service the launch starts must be SyncService.
		assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Activity guide = AppHost.follow(shadowOf(welcome).getNextStartedActivity());
		assertTrue(guide instanceof GuideActivity);
		View guideView = ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		// The list is read only after the third fling, so the guide is expected to start the note
		// list only when it is swiped past its last page.
		for (int page = 0; page < 3; page++) flingLeft(guideView);
		Intent list = shadowOf(guide).getNextStartedActivity();
		// The fallback is 0, so a missing extra fails the check unless the default notebook's id
		// happens to be 0.
		assertEquals(defaultId, list.getIntExtra(NoteListActivity.KEY_NOTEBOOKID, 0));
		Activity notes = AppHost.follow(list);
		assertEquals("默认笔记本", ((TextView) notes.findViewById(R.id.tv_notebook)).getText().toString());
		// After the guide has run the flag is true; the second test sets it to true itself to skip
		// the guide.
		assertTrue(app.appState.showGuide);
	}

	@Test
	public void laterStartOpensLastVisitedNotebook() throws Exception {
		// With a State row already stored, and showGuide and lastVisitNoteBookId set below, the
		// launch counts as a later start.
		core.createState(new State(false, 0, -1, true));
		core.createNoteBook("工作");
		// Index 0 is the new notebook, since getNoteBooks does not list the default notebook.
		int work = core.getNoteBooks(-1).get(0).id;
		app.appState.showGuide = true;
		app.appState.lastVisitNoteBookId = work;
		// The welcome screen's next started activity is the list itself, with no guide in between.
		Intent list = shadowOf(launch()).getNextStartedActivity();
		assertEquals(NoteListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(work, list.getIntExtra(NoteListActivity.KEY_NOTEBOOKID, 0));
	}
}
