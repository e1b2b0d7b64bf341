/*
 * Drives note sharing end to end against the test server of ServerTest. Notes and resources are
 * written directly through core, screens are built with Robolectric, and menu entries are chosen
 * by label with AppHost.pick. Notes are sent from the list's long-press menu, the editor menu and
 * NoteActivity's options menu. Sina is bound through an account form and Tencent through an OAuth
 * web page. Both are started for a result, which the tests hand back with receiveResult after
 * moving the calling activity through its lifecycle. The server's "post" records show what reached
 * each weibo.
 */
package com.selsario.cloudnote.command;

import static com.selsario.cloudnote.AppHost.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.NoteHost;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.activity.SettingActivity;
import com.selsario.cloudnote.activity.SinaLoginActivity;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.sync.SynCore;
import com.selsario.cloudnote.view.SettingView;
import com.selsario.cloudnote.view.ShareSettingView;
import com.selsario.cloudnote.view.SinaLoginView;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;
import com.selsario.cloudnote.web.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Sending a note by email, SMS, Sina and Tencent Weibo, the weibo bindings and the share settings. */
public class ShareNoteTest extends ServerTest {
	/**
	 * This is the same singleton the code under test reads, so appState changes made here are seen
	 * by the screens.
	 */
	private final CloudNoteApp app = CloudNoteApp.getInstance();

	/**
	 * Runs the main-looper tasks that fall due within the next 300 ms, which covers delayed posts
	 * such as the list's send menu.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The note gets server id -1, so it stays unsynced until sync() runs. The returned long row id
	 * is narrowed to int.
	 */
	private int note(String title, String content) {
		int nb = core.getDefaultNoteBook(core.getCurrentUserId()).id;
		return (int) core.createNote(new Note(-1, -1, -1, nb, 1L, 1L, 0, title, content, 0, 0, 3, -1));
	}

	private Member logIn() {
		return login(new BaseView(Robolectric.buildActivity(ActivityController.class).setup().get()), "a@b.cn");
	}

	/**
	 * Sync gives the notes their server noteId, which every post record carries.
	 */
	private static void sync() {
		SynCore.getInstance().sync(progress -> { });
	}

	private NoteListActivity list() {
		app.appState.checkUpdateTime = System.currentTimeMillis(); // the day's update check is not ours
		// The state is saved before the list is built, so the fresh check time is stored as well
		// as held in memory.
		app.persistSave();
		// The list opens on the current user's default notebook, where note() puts every note.
		Intent i = new Intent(app, NoteListActivity.class).putExtra(NoteListActivity.KEY_NOTEBOOKID,
				core.getDefaultNoteBook(core.getCurrentUserId()).id);
		return Robolectric.buildActivity(NoteListActivity.class, i).setup().get();
	}

	/** Long-press on the note in the list, 发送, then the target. */
	private static void send(Activity list, String title, String target) {
		// The reset makes toast() report only what this send shows; without it, a toast left from
		// an earlier send could satisfy the next assertion.
		ShadowToast.reset();
		AppHost.longPress((AdapterView<?>) list.findViewById(R.id.lv_note), title);
		pick("发送");
		idle(); // the list opens its send menu 200 ms later
		pick(target);
	}

	/** The account form of SinaLoginActivity filled in and sent; waits for the answer. */
	private void bindSina(Activity login, String account) throws Exception {
		EditText password = (EditText) login.findViewById(R.id.input_password);
		((EditText) login.findViewById(R.id.input_email)).setText(account);
		password.setText("pw");
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		// The form ends one of two ways: on success the activity finishes, and on refusal the
		// password field is cleared, as the failure tests rely on.
		waitFor(() -> login.isFinishing() || password.length() == 0);
	}

	/** The user approves on Tencent's page, which then goes to a URL with the verifier. */
	private static Intent approve(Activity oauth) {
		WebView web = (WebView) oauth.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The verifier is appended to the last loaded URL and the result is fed to the page's
		// WebViewClient. The activity must then finish with result code 12, the same code the
		// Tencent tests use as the request code.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&oauth_verifier=123456");
		assertTrue(oauth.isFinishing());
		assertEquals(12, shadowOf(oauth).getResultCode());
		return shadowOf(oauth).getResultIntent();
	}

	private static String label(Activity v, int row) {
		// The account label inside a settings row, which shows the bound account or 未登录.
		return ((TextView) v.findViewById(row).findViewById(R.id.tv_account)).getText().toString();
	}

	@Test
	public void emailTakesTheNoteAndItsFilesToAMailApp() throws Exception {
		// Only the first note gets resources, so it goes out as a multi-file send and the second
		// as a plain one.
		int id = note("购物清单", "<p><span>牛奶</span></p><p>面包</p>");
		note("周会", "<p>周五</p>");
		File file = new File(app.resourcePath, "list.png");
		// Three bytes are written so that list.png exists on disk.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		core.createResource(new Resource(-1, -1, id, -1, 0, 0, file.getPath(), "list.png", "image/png", 3, 3));
		// This resource's path has no file behind it, and the mail below carries only list.png.
		core.createResource(new Resource(-1, 8, id, 1, 0, 0, app.resourcePath + "none.doc", "a.doc", "application/msword", 7, 9));
		NoteListActivity a = list();
		// With activity checking on, startActivity fails when nothing resolves the intent, and the
		// list shows the no-mail-app toast instead.
		shadowOf(app).checkActivities(true);
		send(a, "购物清单", "邮件");
		assertEquals("没有可以发送邮件的程序", toast());

		// a mail app is installed
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		pm.addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addAction(Intent.ACTION_SEND_MULTIPLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("message/rfc822");
		pm.addIntentFilterForActivity(mail, filter);
		send(a, "购物清单", "邮件");
		Intent sent = shadowOf(app).getNextStartedActivity();
		// SEND_MULTIPLE here because the note has a file to attach; the note without files further
		// down goes out with plain SEND.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals("message/rfc822", sent.getType());
		assertEquals("购物清单", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML is reduced to text, with paragraphs joined by a space:
		// "<p><span>牛奶</span></p><p>面包</p>" becomes "牛奶 面包".
		assertEquals("牛奶 面包", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(List.of(Uri.fromFile(file)), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// The intent is read from the application's started list and has to carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		send(a, "周会", "邮件");
		sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertNull(sent.getExtras().get(Intent.EXTRA_STREAM));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void smsOpensTheComposerWithTheNoteText() {
		int id = note("周会", "<p><span>周五</span><b>三点</b></p>");
		NewNoteActivity a = NoteHost.open(core.getDefaultNoteBook(-1).id, id);
		try {
			a.findViewById(R.id.btn_menu).performClick(); // the editor in read mode
			pick("发送");
			pick("短信");
			Intent sms = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, sms.getAction());
			assertEquals("vnd.android-dir/mms-sms", sms.getType());
			// Inline elements are joined with no space: "<span>周五</span><b>三点</b>" becomes "周五三点".
			assertEquals("周五三点", sms.getStringExtra("sms_body"));
		} finally {
			// Closing in finally tears down the editor even when an assertion fails, so it cannot
			// leak into the next test.
			NoteHost.close();
		}
	}

	@Test
	public void sinaAccountIsBoundInSettingsAndUnbound() throws Exception {
		// The controller is kept so the test can drive Settings' lifecycle around the returned
		// result.
		org.robolectric.android.controller.ActivityController<SettingActivity> ctl =
				Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = ctl.get();
		login(view(settings), "a@b.cn");
		settings.findViewById(R.id.container_sinaWeibo).performClick();
		// The Sina row starts the login screen for a result, and that intent is handed back with
		// receiveResult later on.
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		Activity login = AppHost.follow(started.intent);
		assertEquals("登录新浪微博", ((TextView) login.findViewById(R.id.tv_login)).getText().toString());
		assertEquals("新浪微博账号", ((EditText) login.findViewById(R.id.input_email)).getHint().toString());
		bindSina(login, "小王");
		assertEquals(SinaLoginView.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("小王", app.appState.sinaWeibo);
		// The binding is written both to appState and to the "application_appstate" preferences
		// under SinaWeibo.
		assertEquals("小王", app.getSharedPreferences("application_appstate", 0).getString("SinaWeibo", null));

		// Settings goes through stop, restart and start, then gets the result, then resumes, the
		// same return order as in the Tencent test below.
		ctl.pause().stop().restart().start();
		// The Sina result is delivered with no data intent; only the result code is passed on.
		shadowOf(settings).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
		ctl.resume();
		assertEquals("小王", label(settings, R.id.container_sinaWeibo));

		// A click on a bound row asks for confirmation, and confirming clears the account and
		// resets the label.
		settings.findViewById(R.id.container_sinaWeibo).performClick();
		AppHost.confirm();
		assertNull(app.appState.sinaWeibo);
		assertEquals("未登录", label(settings, R.id.container_sinaWeibo));
	}

	@Test
	public void tencentIsBoundInSettingsAndItsRowShowsTheAccount() throws Exception {
		logIn();
		org.robolectric.android.controller.ActivityController<SettingActivity> ctl =
				Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = ctl.get();
		settings.findViewById(R.id.container_tencentWeibo).performClick();
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		Intent result = approve(AppHost.follow(started.intent));
		// back in Settings: the screen is reloaded on start, then the result arrives
		ctl.pause().stop().restart().start();
		shadowOf(settings).receiveResult(started.intent, 12, result);
		ctl.resume();
		// The stored Tencent account is what the settings row shows.
		assertNotNull(app.appState.tencentWeibo);
		assertEquals(app.appState.tencentWeibo, label(settings, R.id.container_tencentWeibo));
	}

	@Test
	public void noteIsPostedToSinaOnceTheAccountIsBound() throws Exception {
		int id = note("周会", "<p><span>周五</span>三点</p>");
		logIn();
		sync();
		NoteActivity a = Robolectric.buildActivity(NoteActivity.class, new Intent(app, NoteActivity.class).putExtra("NoteId", id)).setup().get();
		// The options menu is built into a RoboMenu and the send item is selected directly.
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.menu_send));
		idle();
		pick("新浪微博");
		// Sina is not bound yet, so the send shows sinaError and starts the Sina login with
		// request code 3.
		assertEquals(app.getString(R.string.sinaError), toast());
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		Activity login = AppHost.follow(started.intent);
		bindSina(login, "小王");
		// Binding alone posts nothing; the post waits for the result to reach NoteActivity.
		assertTrue(server.records("post").isEmpty());
		// Delivering the login's result finishes the pending send, and the sendSuccess toast
		// follows.
		shadowOf(a).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(app.getString(R.string.sendSuccess), toast());
		String noteId = String.valueOf(core.getNote(id).noteId);
		// A post record holds the target, the account, the note's server id, and the title and
		// text joined by a space: "周会" and "周五三点" give "周会 周五三点".
		assertArrayEquals(new String[] { "sina", "小王", noteId, "周会 周五三点" }, server.records("post").get(0));

		// bound now: the next send posts at once
		a.onOptionsItemSelected(menu.findItem(R.id.menu_send));
		idle();
		// The reset comes after the menu has opened, so only the toast from the pick is checked.
		ShadowToast.reset();
		pick("新浪微博");
		assertEquals(app.getString(R.string.sendSuccess), toast());
		// No login is started on this second send, because the account is already bound.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(2, server.records("post").size());
	}

	@Test
	public void tencentIsAuthorizedBoundAndTheNotePosted() throws Exception {
		int id = note("周会", "<p>周五</p>");
		logIn();
		sync();
		NoteListActivity a = list();
		send(a, "周会", "腾讯微博");
		assertEquals(app.getString(R.string.tencentError), toast());
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Tencent uses request code 12, and approve() checks for the same value as the result
		// code.
		assertEquals(12, started.requestCode);
		assertTrue(started.intent.getStringExtra("urlStr").startsWith("https://open.t.qq.com/cgi-bin/authorize?oauth_token="));
		Activity oauth = AppHost.follow(started.intent);
		assertEquals(started.intent.getStringExtra("urlStr"), shadowOf((WebView) oauth.findViewById(R.id.webview)).getLastLoadedUrl());
		Intent result = approve(oauth);
		assertEquals("123456", result.getStringExtra("verifier"));

		// Handing back the verifier binds the Tencent account and sends the pending note in the
		// same step.
		shadowOf(a).receiveResult(started.intent, 12, result);
		assertNotNull(app.appState.tencentWeibo);
		assertEquals(app.getString(R.string.sendSuccess), toast());
		String noteId = String.valueOf(core.getNote(id).noteId);
		assertArrayEquals(new String[] { "tencent", app.appState.tencentWeibo, noteId, "周会 周五" }, server.records("post").get(0));
	}

	@Test
	public void withoutLoginOrTokenNothingIsSent() throws Exception {
		note("周会", "<p>周五</p>");
		NoteListActivity a = list();
		// Without a login the Sina entry carries the 需登录 label, and choosing it shows the
		// needLogin dialog instead of sending.
		send(a, "周会", "新浪微博（需登录）");
		assertEquals(app.getString(R.string.needLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AppHost.confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Member mem = logIn();
		// An empty token counts as expired: both weibo sends show tokenOvertime and start no
		// activity.
		mem.token = "";
		core.updateMember(mem);
		send(a, "周会", "新浪微博");
		assertEquals(app.getString(R.string.tokenOvertime), toast());
		send(a, "周会", "腾讯微博");
		assertEquals(app.getString(R.string.tokenOvertime), toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		Activity login = Robolectric.buildActivity(SinaLoginActivity.class).setup().get();
		bindSina(login, "小王");
		// The form first shows needLogin and then loginError2, and the login screen stays open
		// with nothing bound.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.needLogin)));
		assertEquals(app.getString(R.string.loginError2), toast());
		assertFalse(login.isFinishing());
		assertNull(app.appState.sinaWeibo);
	}

	@Test
	public void aBindingTheServerRefusesLeavesTheAccountsUnbound() throws Exception {
		Member mem = logIn();
		mem.token = "stale"; // the server no longer knows it
		core.updateMember(mem);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.container_sinaWeibo).performClick();
		Activity login = AppHost.follow(shadowOf(s).getNextStartedActivityForResult().intent);
		bindSina(login, "小王");
		assertEquals(app.getString(R.string.loginError2), toast());
		assertFalse(login.isFinishing());
		assertNull(app.appState.sinaWeibo);

		s.findViewById(R.id.container_tencentWeibo).performClick();
		IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		// The Tencent approval comes back with code 12, yet the server refuses the stale token, so
		// nothing is bound.
		shadowOf(s).receiveResult(started.intent, 12, approve(AppHost.follow(started.intent)));
		assertNull(app.appState.tencentWeibo);
		assertEquals("未登录", label(s, R.id.container_tencentWeibo));
	}

	@Test
	public void anUnsyncedNoteIsSyncedFirstAndPostedOnTheNextSend() throws Exception {
		Member mem = logIn();
		int id = note("周会", "<p>周五</p>");
		// Sina is bound straight through ApiCaller, storing its return value, so the send below
		// does not open the login form.
		app.appState.sinaWeibo = ApiCaller.sinaLogin(mem.token, "小王", "pw");
		NoteListActivity a = list();
		// The note has no server id yet, so this first send starts a sync instead of a post.
		send(a, "周会", "新浪微博");
		waitFor(() -> core.getNote(id).noteId > 0 && !core.getSyncState()); // the sync the send started has run
		assertTrue(server.records("post").isEmpty());
		// The note now has its server id, so this second send posts once.
		send(a, "周会", "新浪微博");
		assertEquals(app.getString(R.string.sendSuccess), toast());
		assertEquals(1, server.records("post").size());
	}

	@Test
	public void shareSettingsKeepTheSwitchesOfTheBoundAccounts() {
		// Only Sina is bound; Tencent's account stays null.
		app.appState.sinaWeibo = "小王";
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.container_shareAll).performClick();
		idle();
		View v = view(s);
		assertTrue(v instanceof ShareSettingView);
		View sina = v.findViewById(R.id.container_sinaWeibo);
		View tencent = v.findViewById(R.id.container_tencentWeibo);
		// A bound account starts out shared, so its selected mark is visible.
		assertEquals(View.VISIBLE, sina.findViewById(R.id.iv_selected).getVisibility());
		assertTrue(sina.performClick());
		assertFalse(app.appState.sinaInShared);
		assertEquals(View.INVISIBLE, sina.findViewById(R.id.iv_selected).getVisibility());
		// Turning the switch off is saved at once under SinaInShared.
		assertFalse(app.getSharedPreferences("application_appstate", 0).getBoolean("SinaInShared", true));
		assertFalse(tencent.isEnabled()); // not bound: no switch
		assertFalse(tencent.performClick());
		// The refused click leaves the unbound Tencent flag as it was.
		assertTrue(app.appState.tencentInShared);

		// Back returns from the share settings to the main settings view after the looper runs.
		v.findViewById(R.id.btn_back).performClick();
		idle();
		assertTrue(view(s) instanceof SettingView);
	}
}
