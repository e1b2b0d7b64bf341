package com.selsario.cloudnote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.selsario.cloudnote.AppState;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.HandWritingActivity;
import com.selsario.cloudnote.handwriting.HandWritingView;
import com.selsario.cloudnote.handwriting.TouchProcessorTest;
import com.selsario.cloudnote.handwriting.UserSession;
import com.selsario.cloudnote.service.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The handwriting screen. Its GL thread runs queued events here but never gets a surface; where a
 * job needs the paper, the test makes the renderer's onSurfaceChanged call itself with a GL that
 * draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HandWritingViewViewTest {

	private static Activity open() {
		// Android answers the activity's bindService with the sync service.
		CloudNoteApp app = CloudNoteApp.getInstance();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
				Robolectric.buildService(SyncService.class).create().get().onBind(null));
		return Robolectric.buildActivity(HandWritingActivity.class).setup().get();
	}

	private static HandWritingView canvas(Activity a) {
		HandWritingView hw = (HandWritingView) a.findViewById(R.id.hand_writing_view);
		hw.onSurfaceChanged(TouchProcessorTest.noGL(), hw.getWidth(), hw.getHeight());
		return hw;
	}

	private static void await(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void opensWithCanvasAndButtons() {
		Activity a = open();
		assertTrue(a.findViewById(R.id.hand_writing_view) instanceof HandWritingView);
		for (int id : new int[] { R.id.btn_cancle, R.id.btn_undo, R.id.btn_redo, R.id.btn_brush, R.id.btn_done }) {
			assertTrue(a.findViewById(id) instanceof ImageButton);
		}
	}

	@Test
	public void strokesAreUndoneAndRedone() throws InterruptedException {
		Activity a = open();
		HandWritingView hw = canvas(a);
		long t = SystemClock.uptimeMillis();
		float[][] touches = { { MotionEvent.ACTION_DOWN, 20, 20 }, { MotionEvent.ACTION_MOVE, 40, 30 },
				{ MotionEvent.ACTION_MOVE, 60, 40 }, { MotionEvent.ACTION_MOVE, 80, 50 }, { MotionEvent.ACTION_UP, 90, 55 } };
		for (float[] e : touches) {
			hw.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, (int) e[0], e[1], e[2], 0));
		}
		await(() -> hw.canUndo() && !hw.canRedo());
		a.findViewById(R.id.btn_undo).performClick();
		await(() -> !hw.canUndo() && hw.canRedo());
		a.findViewById(R.id.btn_redo).performClick();
		await(() -> hw.canUndo() && !hw.canRedo());
	}

	@Test
	public void brushPanelColourAndOpacityReachUserSessionAndAppState() {
		AppState state = CloudNoteApp.getInstance().appState;
		state.curBrushColorIndex = 5;
		state.curBrushAlpha = 128;
		Activity a = open();
		// a new screen draws with the saved choice
		assertEquals(Color.argb(128, 187, 61, 46), UserSession.sharedUserSession().getBrushColor());

		a.findViewById(R.id.btn_brush).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View panel = popup.getContentView();
		panel.findViewById(R.id.ll_clor_3).performClick();
		assertEquals(Color.argb(128, 187, 116, 46), UserSession.sharedUserSession().getBrushColor());
		SeekBar alpha = (SeekBar) panel.findViewById(R.id.sb_alpa);
		alpha.setProgress(64);
		shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
		assertEquals(Color.argb(64, 187, 116, 46), UserSession.sharedUserSession().getBrushColor());

		AppState saved = new AppState();
		saved.persistLoad(RuntimeEnvironment.getApplication().getSharedPreferences("application_appstate",
				Context.MODE_PRIVATE));
		assertEquals(2, saved.curBrushColorIndex);
		assertEquals(64, saved.curBrushAlpha);
	}

	@Test
	public void doneReturnsTheDrawingAsPngAndCancelNothing() {
		Activity a = open();
		HandWritingView hw = canvas(a);
		a.findViewById(R.id.btn_done).performClick();
		assertTrue(a.isFinishing());
		assertEquals(18, shadowOf(a).getResultCode());
		Bitmap png = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("filePath"));
		assertEquals(hw.getWidth(), png.getWidth());
		assertEquals(hw.getHeight(), png.getHeight());

		Activity b = open();
		b.findViewById(R.id.btn_cancle).performClick();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertNull(shadowOf(b).getResultIntent());
	}
}
