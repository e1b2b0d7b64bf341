/*
 * Robolectric tests that drive the password lock end to end. They cover setting a four-digit code
 * from the settings screen, unlocking at app start, counting wrong codes until the fifth wipes the
 * data and kills the process, and the forgotten-password path through login. createPassword walks
 * the settings screen into the lock view in create mode. unlockScreen persists an enabled lock
 * with a known code and follows the launcher intent to the lock activity. Digits are entered by
 * clicking keypad buttons on whatever view the activity currently shows. A sync service is bound
 * before each test and destroyed after it. Asserts read both the in-memory appState and the
 * "application_appstate" preferences the app saves it to.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.view.SettingViewTest.click;
import static com.selsario.cloudnote.view.SettingViewTest.current;
import static com.selsario.cloudnote.view.SettingViewTest.started;
import static com.selsario.cloudnote.view.SettingViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.activity.LockActivity;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.activity.SettingActivity;
import com.selsario.cloudnote.command.ResetLockCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.State;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockViewTest {

	/**
	 * Both are singletons, so appState and database rows written by one step are seen by the
	 * activities under test and by later steps.
	 */
	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();

	@Before
	public void host() {
		AppHost.bindSyncService();
	}

	@After
	public void end() {
		AppHost.destroySyncServices();
	}

	/**
	 * Gives asserts what actually reached the preferences file, which is checked separately from
	 * the in-memory appState.
	 */
	private SharedPreferences saved() {
		return app.getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks one keypad button per character on the view the activity shows now, so a screen that
	 * swaps views between digits still gets the taps.
	 */
	private static void type(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			click(current(a), digit(c));
		}
	}

	/**
	 * The char minus '0' indexes the button ids; '7' gives index 7, btn_num7. A non-digit char
	 * falls outside the array and throws.
	 */
	private static int digit(char c) {
		return new int[] {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
				R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9}[c - '0'];
	}

	/** Settings > password lock > turn it on > set the password: LockView in create mode. */
	private SettingActivity createPassword() {
		// Settings needs a current user; the id that createMember returns becomes the current user
		// id.
		core.createState(new State(false, 0, -1, true));
		core.updateCurrentUserId((int) core.createMember(new Member(0, 9, "me@cloudnote.example", "t", "me", 0)));
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(current(a), R.id.container_setPassword);
		View v = current(a);
		assertTrue(v instanceof LockSettingView);
		// Change-lock stays disabled until the lock is enabled; enabling persists EnableLock,
		// hides the enable button and enables change-lock.
		assertFalse(v.findViewById(R.id.btn_changeLock).isEnabled());
		click(v, R.id.btn_enableLock);
		assertTrue(app.appState.enableLock);
		assertTrue(saved().getBoolean("EnableLock", false));
		assertEquals(View.GONE, v.findViewById(R.id.btn_enableLock).getVisibility());
		assertTrue(v.findViewById(R.id.btn_changeLock).isEnabled());
		click(v, R.id.btn_changeLock);
		assertTrue(current(a) instanceof LockView);
		// Create mode shows the set-code prompt and hides the reset button that the unlock screen
		// offers.
		assertEquals("请设置4位密码", text(current(a), R.id.tv_state));
		assertEquals(View.GONE, current(a).findViewById(R.id.btn_reset).getVisibility());
		return a;
	}

	@Test
	public void theLockIsTurnedOnOrOffAndItsPasswordSet() {
		SettingActivity a = createPassword();
		type(a, "1234");
		// Four digits complete the first entry; the view switches to the confirm prompt and clears
		// the boxes.
		assertEquals("请再次输入密码", text(current(a), R.id.tv_state));
		assertEquals("", text(current(a), R.id.tv_password1));
		type(a, "1234");
		assertEquals("1234", app.appState.lockPassword);
		assertEquals("1234", saved().getString("LockPassword", null));
		// A matching confirmation stores the code in memory and in preferences and finishes the
		// settings activity.
		assertTrue(a.isFinishing());

		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(current(a), R.id.container_setPassword);
		// Disabling writes EnableLock false and disables change-lock again.
		click(current(a), R.id.btn_disableLock);
		assertFalse(saved().getBoolean("EnableLock", true));
		assertFalse(current(a).findViewById(R.id.btn_changeLock).isEnabled());
	}

	@Test
	public void aMismatchedConfirmationStartsAgain() {
		SettingActivity a = createPassword();
		type(a, "1234");
		// A different second entry shows a toast and returns to the first prompt with nothing
		// stored; the next two matching entries then succeed.
		type(a, "5678");
		assertEquals("两次输入的密码不一致，请重新设置", ShadowToast.getTextOfLatestToast());
		assertEquals("请设置4位密码", text(current(a), R.id.tv_state));
		assertEquals("", text(current(a), R.id.tv_password4));
		assertNull(app.appState.lockPassword);
		type(a, "5678");
		type(a, "5678");
		assertEquals("5678", app.appState.lockPassword);
	}

	/** A start after the first (the guide has been shown): the launcher's intent, splash run out. */
	private Intent startTheApp() throws Exception {
		// With the guide marked as shown, the start screen goes on past it; persistSave writes the
		// lock fields that callers set beforehand, so the launch reads them.
		app.appState.showGuide = true;
		app.persistSave();
		// The activity the start screen launches next is the screen it picked, either the lock or
		// the note list.
		Activity w = AppHost.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return shadowOf(w).getNextStartedActivity();
	}

	private LockActivity unlockScreen() throws Exception {
		app.appState.enableLock = true;
		app.appState.lockPassword = "2580";
		Intent intent = startTheApp();
		assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
		// A false result despite the default of true shows the extra is present and false, which
		// means unlock mode rather than create mode.
		assertFalse(intent.getBooleanExtra(LockActivity.KEY_CREATED, true));
		LockActivity a = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
		assertEquals("请输入密码", text(current(a), R.id.tv_state));
		return a;
	}

	/**
	 * Tests compare this id with the "NoteBookId" extra, whose default of -2 makes a missing extra
	 * fail the match.
	 */
	private int defaultNoteBook() {
		return core.getDefaultNoteBook(core.getCurrentUserId()).id;
	}

	@Test
	public void theRightCodeOpensTheDefaultNoteBook() throws Exception {
		LockActivity a = unlockScreen();
		type(a, "2580");
		assertEquals(defaultNoteBook(), started(a, NoteListActivity.class).getIntExtra("NoteBookId", -2));
		// back on the lock screen, all four boxes still filled: delete clears the last digit
		click(current(a), R.id.btn_delete);
		assertEquals("2", text(current(a), R.id.tv_password1));
		assertEquals("", text(current(a), R.id.tv_password4));
		// After one delete the boxes hold 2, 5 and 8, so a single 0 completes the code again and
		// reopens the note list.
		type(a, "0");
		started(a, NoteListActivity.class);
	}

	@Test
	public void withoutAPasswordTheLockIsSkipped() throws Exception {
		// With the lock enabled but no code set, start goes straight to the default notebook.
		app.appState.enableLock = true;
		Intent intent = startTheApp();
		assertEquals(NoteListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(defaultNoteBook(), intent.getIntExtra("NoteBookId", -2));
	}

	@Test
	public void wrongCodesAreCountedAndTheFifthWipesTheData() throws Exception {
		LockActivity a = unlockScreen();
		// An empty file under resourcePath shows whether the wipe deletes attachments.
		File attachment = new File(app.resourcePath, "a.jpg");
		new FileOutputStream(attachment).close();
		for (int i = 1; i <= 4; i++) {
			if (i == 3) { // the app starts again: its state is read back, the lock screen is new
				// Reloading the saved state mid-run keeps the toast count going from 3, so the
				// wrong-code count is persisted.
				app.persistLoad();
				a = Robolectric.buildActivity(LockActivity.class, a.getIntent()).setup().get();
			}
			type(a, "1111");
			assertEquals("密码错误，已错误" + i + "次", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(current(a), R.id.tv_password1));
		}
		// Four wrong codes neither start a screen nor kill the process.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		type(a, "1111");
		// The fifth wrong code kills the process, removes the state, drops the saved code and
		// deletes the attachment.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(core.getState());
		assertFalse(saved().contains("LockPassword"));
		assertFalse(attachment.exists());
	}

	@Test
	public void forgottenPasswordLeadsToLoginThatResetsTheLock() throws Exception {
		LockActivity a = unlockScreen();
		click(current(a), R.id.btn_reset);
		// Reset opens login with KEY_MODE true.
		assertTrue(started(a, LoginActivity.class).getBooleanExtra(LoginActivity.KEY_MODE, false));
		// What the login screen in reset mode runs once the login succeeds.
		new ResetLockCommand((LockView) current(a)).execute();
		// The command clears the code in memory and preferences, then opens the note list at the
		// default notebook.
		assertNull(app.appState.lockPassword);
		assertFalse(saved().contains("LockPassword"));
		assertEquals(defaultNoteBook(), started(a, NoteListActivity.class).getIntExtra("NoteBookId", -2));
	}
}
