/*
 * Tests the handwriting screen: undo and redo of one stroke, a background handed in by intent, the
 * brush panel's colour and opacity, and the round trip from the note editor through done and
 * cancel. openCanvas binds the sync service before building the activity. canvas feeds the
 * renderer the view's own size through onSurfaceChanged, so work that needs the paper can run.
 * Because the GL thread finishes jobs asynchronously, await polls up to 500 times at 10 ms (about
 * 5 seconds), idling the main looper on each pass, and then asserts the condition.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.AppState;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.HandWritingActivity;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.handwriting.HandWritingView;
import com.selsario.cloudnote.handwriting.TouchProcessorTest;
import com.selsario.cloudnote.handwriting.UserSession;
import com.selsario.cloudnote.model.Resource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The handwriting screen. Its GL thread runs queued events here but never gets a surface; where a
 * job needs the paper, the test makes the renderer's onSurfaceChanged call itself with a GL that
 * draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWritingViewViewTest {

	@After
	public void leave() {
		close();
	}

	private static Activity openCanvas() {
		// The service is bound first and the activity is built afterwards.
		AppHost.bindSyncService();
		return Robolectric.buildActivity(HandWritingActivity.class).setup().get();
	}

	/** The editor's menu item handwriting, as the user picks it: the intent started for result 17. */
	private static Intent fromEditor(NewNoteActivity a) {
		menu(a.getWindow().getDecorView(), R.string.handwriting);
		// The editor starts the screen for a result with request code 17; the test returns the
		// intent so that the caller can follow it and later feed back the result.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(17, started.requestCode);
		assertEquals(HandWritingActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	private static HandWritingView canvas(Activity a) {
		HandWritingView hw = (HandWritingView) a.findViewById(R.id.hand_writing_view);
		// Uses the view's current size, so the PNG saved later has the same width and height as
		// the view.
		hw.onSurfaceChanged(TouchProcessorTest.noGL(), hw.getWidth(), hw.getHeight());
		return hw;
	}

	private static void await(BooleanSupplier c) throws InterruptedException {
		// Each pass sleeps so that the GL thread can progress, then idles the main looper so that
		// UI updates posted back from it are applied.
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		// Asserts again after the loop, so a condition that never became true fails the test.
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void strokesAreUndoneAndRedone() throws InterruptedException {
		Activity a = openCanvas();
		HandWritingView hw = canvas(a);
		View undo = a.findViewById(R.id.btn_undo), redo = a.findViewById(R.id.btn_redo);
		long t = SystemClock.uptimeMillis();
		// Each row is an action, x and y; together they form one stroke, from a down event through
		// three moves to an up event.
		float[][] touches = { { MotionEvent.ACTION_DOWN, 20, 20 }, { MotionEvent.ACTION_MOVE, 40, 30 },
				{ MotionEvent.ACTION_MOVE, 60, 40 }, { MotionEvent.ACTION_MOVE, 80, 50 }, { MotionEvent.ACTION_UP, 90, 55 } };
		for (float[] e : touches) {
			// Each event's time is 16 ms after the previous one.
			hw.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, (int) e[0], e[1], e[2], 0));
		}
		// the buttons follow the history once each step has run
		await(() -> hw.canUndo() && !hw.canRedo() && undo.isEnabled() && !redo.isEnabled());
		undo.performClick();
		await(() -> !hw.canUndo() && hw.canRedo() && !undo.isEnabled() && redo.isEnabled());
		redo.performClick();
		await(() -> hw.canUndo() && !hw.canRedo() && undo.isEnabled() && !redo.isEnabled());
	}

	@Test
	public void aChosenBackgroundIsTheOneTheCanvasTakes() throws Exception {
		AppHost.bindSyncService();
		String path = AppHost.picture(CloudNoteApp.getInstance().resourcePath + "bg.jpg", 30, 20);
		// The screen is opened with a background picture path, as a caller would pass it.
		Activity a = AppHost.follow(new Intent(CloudNoteApp.getInstance(), HandWritingActivity.class).putExtra(HandWritingActivity.KEY_BACKGROUND, path));
		// held for the paper, which the surface builds
		Field held = HandWritingView.class.getDeclaredField("backgroundBitmapToSetup");
		// The field is private, and with no surface the paper never takes the bitmap, so it is
		// read by reflection.
		held.setAccessible(true);
		assertEquals(30, ((Bitmap) held.get(a.findViewById(R.id.hand_writing_view))).getWidth());
	}

	@Test
	public void brushPanelColourAndOpacityReachUserSessionAndAppState() {
		AppState state = CloudNoteApp.getInstance().appState;
		// The saved choice is set before the screen opens, so the new screen must read it from the
		// app state.
		state.curBrushColorIndex = 5;
		state.curBrushAlpha = 128;
		Activity a = openCanvas();
		// a new screen draws with the saved choice
		assertEquals(Color.argb(128, 187, 61, 46), UserSession.sharedUserSession().getBrushColor());

		a.findViewById(R.id.btn_brush).performClick();
		PopupWindow popup = shadowOf(CloudNoteApp.getInstance()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View panel = popup.getContentView();
		// Picks a swatch; the expected colour and the saved index 2 below come from the
		// assertions.
		panel.findViewById(R.id.ll_clor_3).performClick();
		assertEquals(Color.argb(128, 187, 116, 46), UserSession.sharedUserSession().getBrushColor());
		SeekBar alpha = (SeekBar) panel.findViewById(R.id.sb_alpa);
		alpha.setProgress(64);
		// setProgress alone does not call onStopTrackingTouch, and that callback is where the
		// panel applies the opacity, so the test calls it directly.
		shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
		assertEquals(Color.argb(64, 187, 116, 46), UserSession.sharedUserSession().getBrushColor());

		// A fresh AppState loaded from the same preferences proves that the choices were persisted
		// and not only held in memory.
		AppState saved = new AppState();
		saved.persistLoad(a.getSharedPreferences("application_appstate", Context.MODE_PRIVATE));
		assertEquals(2, saved.curBrushColorIndex);
		assertEquals(64, saved.curBrushAlpha);
	}

	@Test
	public void doneInsertsTheDrawingIntoTheNoteCancelNothing() throws Exception {
		int nb = notebook();
		// Opening with -1 creates a new note, which is the only note in the new notebook.
		NewNoteActivity editor = open(nb, -1);
		int noteId = LogicCore.getInstance().getNotes(nb).get(0).id;
		Intent request = fromEditor(editor);
		Activity a = AppHost.follow(request);
		HandWritingView hw = canvas(a);
		a.findViewById(R.id.btn_done).performClick();
		assertTrue(a.isFinishing());
		// Done finishes with result code 18 and the path of the saved PNG under "filePath".
		assertEquals(18, shadowOf(a).getResultCode());
		String path = shadowOf(a).getResultIntent().getStringExtra("filePath");
		Bitmap png = BitmapFactory.decodeFile(path);
		assertEquals(hw.getWidth(), png.getWidth());
		assertEquals(hw.getHeight(), png.getHeight());

		// Handing the result to the editor inserts the drawing into the text and records it as a
		// resource of the note.
		shadowOf(editor).receiveResult(request, 18, shadowOf(a).getResultIntent());
		idle(300);
		assertEquals("[" + path + "]", text());
		ArrayList<Resource> res = LogicCore.getInstance().getResources(noteId);
		assertEquals(1, res.size());
		assertEquals(path, res.get(0).path);

		request = fromEditor(editor);
		Activity b = AppHost.follow(request);
		// Cancel finishes with RESULT_CANCELED and no intent, and the editor leaves the text and
		// the resources unchanged.
		b.findViewById(R.id.btn_cancle).performClick();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertNull(shadowOf(b).getResultIntent());
		shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("[" + path + "]", text());
		assertEquals(1, LogicCore.getInstance().getResources(noteId).size());
	}
}
