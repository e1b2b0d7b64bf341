/*
 * Robolectric tests of the settings screens. Each test seeds a State, binds the sync service,
 * opens SettingActivity from the intent SettingCommand starts, and reads whichever screen its
 * ViewFlipper shows. Screens are swapped inside the one activity, so tests check current() rather
 * than newly started activities. restart() replays the stop-and-restart cycle on which settings
 * reload the account. Theme tests serve downloads on local port 80 through CloudNoteServer or an
 * HttpServer, and poll with waitFor because results arrive from another thread through the main
 * looper.
 */
package com.selsario.cloudnote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.FeedbackActivity;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.RegisterActivity;
import com.selsario.cloudnote.activity.SettingActivity;
import com.selsario.cloudnote.activity.SinaLoginActivity;
import com.selsario.cloudnote.command.SettingCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.State;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import server.CloudNoteServer;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();
	/**
	 * Robolectric's ActivityController is spelled out because the simple name is imported from
	 * com.selsario.cloudnote; restart() drives the controller of the settings opened last.
	 */
	private org.robolectric.android.controller.ActivityController<SettingActivity> controller;

	@Before
	public void firstRun() {
		// Every test starts from this State, with auto sync shown as 开.
		core.createState(new State(false, 0, -1, true));
		AppHost.bindSyncService();
	}

	@After
	public void end() {
		AppHost.destroySyncServices();
	}

	/** SettingCommand's intent (the note list menu, the notebook list button), followed. */
	private SettingActivity openSettings() {
		// The host is the app's own ActivityController activity, serving only as BaseView's
		// parent; the intent SettingCommand starts from it is the one given to SettingActivity.
		ActivityController host = Robolectric.buildActivity(ActivityController.class).setup().get();
		new SettingCommand(new BaseView(host)).execute();
		controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		return controller.get();
	}

	/** Another activity was in front and the user came back. */
	private void restart() {
		// Runs the whole pause-to-resume cycle, the same path as returning from another activity.
		controller.pause().stop().restart().start().resume();
	}

	static View current(Activity a) {
		// The content view's first child is a ViewFlipper, and each settings screen is one of its
		// children.
		return ((ViewFlipper) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getCurrentView();
	}

	static void click(View root, int id) {
		// performClick returns true only when a click listener ran, so a row without one fails
		// here; idling the looper then runs whatever the click posted.
		assertTrue(root.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Intent started(Activity a, Class<?> cls) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void logIn(String email) {
		// Logs in directly in the store by creating a member and making its id current; the
		// screens show it only after they reload, so each call is followed by restart().
		core.updateCurrentUserId((int) core.createMember(new Member(0, 9, email, "token", "me", 0)));
	}

	@Test
	public void settingsShowTheAccountAndTheRowsAgainOnEveryStart() {
		SettingActivity a = openSettings();
		View v = current(a);
		assertTrue(v instanceof SettingView);
		assertEquals("未登录", text(v, R.id.tv_account));
		assertEquals(View.VISIBLE, v.findViewById(R.id.container_login).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.container_logout).getVisibility());
		assertEquals("开", text(v, R.id.tv_autoSyncState));
		assertEquals("未登录", text(v.findViewById(R.id.container_sinaWeibo), R.id.tv_account));
		assertEquals("未登录", text(v.findViewById(R.id.container_tencentWeibo), R.id.tv_account));

		click(v, R.id.container_syncSetting);
		// The sync row flips both the label and the stored flag.
		assertEquals("关", text(v, R.id.tv_autoSyncState));
		assertFalse(core.getAutoSyncState());
		click(v, R.id.container_sinaWeibo);
		assertEquals("请先登录云笔记账号", ShadowToast.getTextOfLatestToast());
		click(v, R.id.container_setPassword);
		assertEquals("请登录后再同步", ShadowToast.getTextOfLatestToast());
		// Without an account, the Sina row and the set-password row only show toasts, and the
		// flipper stays on the same screen.
		assertSame(v, current(a));
		click(v, R.id.container_register);
		started(a, RegisterActivity.class);
		click(v, R.id.container_login);
		started(a, LoginActivity.class);

		logIn("me@cloudnote.example");
		restart();
		assertEquals("me@cloudnote.example", text(v, R.id.tv_account));
		assertEquals(View.GONE, v.findViewById(R.id.container_login).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.container_logout).getVisibility());

		click(v, R.id.container_sinaWeibo);
		started(a, SinaLoginActivity.class);
		app.appState.sinaWeibo = "微博用户";
		// A Sina name put into app state appears after a restart, alongside the account.
		restart();
		assertEquals("微博用户", text(v.findViewById(R.id.container_sinaWeibo), R.id.tv_account));
		assertEquals("me@cloudnote.example", text(v, R.id.tv_account));

		click(v, R.id.container_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logout asks first; after the positive button, both account labels read 未登录 again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", text(v, R.id.tv_account));
		assertEquals("未登录", text(v.findViewById(R.id.container_sinaWeibo), R.id.tv_account));

		click(v, R.id.container_feedback);
		started(a, FeedbackActivity.class);
		click(v, R.id.btn_back);
		// The back button finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndBuildTime() {
		SettingActivity a = openSettings();
		click(current(a), R.id.container_about);
		assertTrue(current(a) instanceof AboutView);
		assertEquals("版本: 1.0.0 (2012-06-01)", text(current(a), R.id.tv_version));
		// a second settings screen comes and goes, the user logs in meanwhile: back here, the
		// settings reload and show the account
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// A second settings activity comes and goes while the first stays on About; after the
		// login and restart, back returns the first one to settings showing the new account.
		Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy();
		logIn("me@cloudnote.example");
		restart();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(current(a) instanceof SettingView);
		assertEquals("me@cloudnote.example", text(current(a), R.id.tv_account));
	}

	@Test
	public void moreSoftwareShowsNothingAndSettingsStayUsable() {
		SettingActivity a = openSettings();
		View v = current(a);
		click(v, R.id.container_moreSoftware);
		// The more-software row starts nothing and leaves the screen in place.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertSame(v, current(a));
		click(v, R.id.container_syncSetting);
		assertEquals("关", text(v, R.id.tv_autoSyncState));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 300 times, 100 ms apart (about 30 s), idling the main looper each time so
		// results posted from a background thread are handled; the final assert fails if the
		// condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Port 80 is shared with the other tests of this machine: wait until it is free, then start or not. */
	private static CloudNoteServer waitForPort(boolean start) throws Exception {
		// Retries every 500 ms while binding fails and rethrows on the 601st attempt, about five
		// minutes in; with start false, binding and closing a socket only proves the port is free,
		// and null is returned.
		for (int i = 0; ; i++) {
			try {
				if (start) return CloudNoteServer.start(80);
				new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1")).close();
				return null;
			} catch (BindException e) {
				if (i == 600) throw e;
				Thread.sleep(500);
			}
		}
	}

	private SettingBackgroundView openBackgrounds(SettingActivity a) {
		click(current(a), R.id.container_changeBackground);
		return (SettingBackgroundView) current(a);
	}

	private static void tapTheme(View v, int position) {
		GridView gv = (GridView) v.findViewById(R.id.gv_images);
		// performItemClick needs the item's view, so one is built from the adapter.
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, 0);
	}

	@Test
	public void aThemeIsDownloadedShownAndMadeTheBackground() throws Exception {
		CloudNoteServer server = waitForPort(true);
		try {
			SettingActivity a = openSettings();
			View v = openBackgrounds(a);
			GridView gv = (GridView) v.findViewById(R.id.gv_images);
			// The grid lists three themes, and the first thumbnail is already a bitmap.
			assertEquals(3, gv.getAdapter().getCount());
			assertTrue(((ImageView) gv.getAdapter().getView(0, null, gv)).getDrawable() instanceof BitmapDrawable);

			tapTheme(v, 1);
			// Tapping theme 1 downloads bg_green.png, and the flipper moves to SettingBgImageView
			// once the download is done.
			waitFor(() -> current(a) instanceof SettingBgImageView);
			File image = new File(app.backgroundImagePath + "bg_green.png");
			assertTrue(image.length() > 0);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			ImageView iv = (ImageView) current(a).findViewById(R.id.iv_image);
			assertTrue(((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() > 0);

			click(current(a), R.id.btn_complete);
			// Complete stores the file's path in app state, loads app.backgroundImage, and uses
			// that same drawable as the settings background.
			assertEquals(image.getPath(), app.appState.backgroundImagePath);
			assertTrue(app.backgroundImage instanceof BitmapDrawable);
			View settings = current(a);
			assertTrue(settings instanceof SettingView);
			assertSame(app.backgroundImage, settings.getBackground());

			// This new settings screen is the one reloaded after a return from login.
			logIn("bg@cloudnote.example");
			restart();
			// The settings screen shown after Complete is the one that reloads the account on
			// restart.
			assertEquals("bg@cloudnote.example", text(settings, R.id.tv_account));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aThemeDownloadFailsWhenTheServerIsDown() throws Exception {
		// With the port free, no server answers, so the download fails: a toast appears, the
		// dialog closes, and the grid stays.
		waitForPort(false);
		SettingActivity a = openSettings();
		View v = openBackgrounds(a);
		tapTheme(v, 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("背景图片下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(v, current(a));

		// a server that answers with no body: the same toast, the dialog closes
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		// Status 204 with length -1 sends a response with no body.
		empty.createContext("/", x -> x.sendResponseHeaders(204, -1));
		empty.start();
		try {
			// Clearing the earlier toast makes waitFor wait for a new one; meanwhile the dialog
			// shows while the request runs.
			ShadowToast.reset();
			tapTheme(v, 0);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("背景图片下载失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			empty.stop(0);
		}
	}
}
