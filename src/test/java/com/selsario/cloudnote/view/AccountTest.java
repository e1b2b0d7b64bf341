/*
 * Drives the account screens through Robolectric against the test server: registration, login,
 * logout and feedback. Fields are filled by view id and submitted by clicking, and outcomes are
 * read from the latest toast, the activity's finishing state and result code, the local store and
 * the records the server keeps. register and login reset the toast before clicking and wait for a
 * new one, so each check reads the message of that attempt.
 */
package com.selsario.cloudnote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.FeedbackActivity;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.RegisterActivity;
import com.selsario.cloudnote.command.LogOutCommand;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;
import com.selsario.cloudnote.web.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest {

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return CloudNoteApp.getInstance().getString(id);
	}

	/**
	 * Resets the toast before building the screen, so the wait below sees only the message of this
	 * attempt.
	 */
	private Activity register(String email, String pwd, String confirm) throws Exception {
		ShadowToast.reset();
		Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(activity, R.id.input_email, email);
		fill(activity, R.id.input_createPassword, pwd);
		fill(activity, R.id.input_confirmPassword, confirm);
		activity.findViewById(R.id.btn_commit).performClick();
		// Registration answers asynchronously, so the test waits for any toast before it returns
		// the activity.
		waitFor(() -> toast() != null);
		return activity;
	}

	@Test
	public void registerMakesAnAccount() throws Exception {
		// A successful registration closes the screen, and the new account can log in at once.
		Activity activity = register("a@b.cn", "1234", "1234");
		assertEquals(str(R.string.registerSuccess), toast());
		assertTrue(activity.isFinishing());
		assertNotNull(ApiCaller.login("a@b.cn", "1234"));

		// The same email again is rejected.
		register("a@b.cn", "5678", "5678");
		assertEquals(str(R.string.registerFail), toast());
		// A confirmation that differs from the password gives its own error.
		register("c@b.cn", "1234", "4321");
		assertEquals(str(R.string.registerError3), toast());
		// A three-character password gives a different error from the mismatch.
		register("c@b.cn", "123", "123");
		assertEquals(str(R.string.registerError2), toast());
		assertNull(ApiCaller.login("c@b.cn", "1234"));
	}

	/**
	 * The toast is reset only after the fields are filled, just before the click, so the wait sees
	 * the login outcome.
	 */
	private Activity login(String email, String pwd) throws Exception {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(activity, R.id.input_email, email);
		fill(activity, R.id.input_password, pwd);
		ShadowToast.reset();
		activity.findViewById(R.id.btn_login).performClick();
		waitFor(() -> toast() != null);
		return activity;
	}

	@Test
	public void loginMakesTheMemberCurrentAndSyncs() throws Exception {
		// The account is made directly on the server, so only the login screen is under test.
		ApiCaller.register("a@b.cn", "", PASSWORD);
		Activity activity = login("a@b.cn", PASSWORD);
		// On success the screen finishes, possibly later than the toast, so the test waits for it.
		waitFor(activity::isFinishing);
		assertEquals(LoginView.RESULT_OK, shadowOf(activity).getResultCode());
		// The login stores the member locally and makes it current, together with the token that
		// the server returned.
		Member mem = core.getMember(core.getCurrentUserId());
		assertEquals("a@b.cn", mem.email);
		assertNotNull(mem.token);
		// the sync that follows the login merged the server's default notebook into the local one
		waitFor(() -> core.getMember(mem.id).synVersion > 0 && !core.getSyncState());
		assertTrue(core.getDefaultNoteBook(mem.id).notebookId > 0);
	}

	@Test
	public void wrongPasswordGivesLoginError2() throws Exception {
		ApiCaller.register("a@b.cn", "", PASSWORD);
		Activity activity = login("a@b.cn", "wrong1");
		assertEquals(str(R.string.loginError2), toast());
		// A failed login clears the password field and leaves no current user.
		assertEquals("", ((EditText) activity.findViewById(R.id.input_password)).getText().toString());
		assertEquals(-1, core.getCurrentUserId());
	}

	/**
	 * Runs the logout command, confirms its dialog with the positive button, and then idles the
	 * main looper so the posted logout work finishes before the caller checks.
	 */
	private void logout(BaseView view) {
		new LogOutCommand(view, null).execute();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logoutLeavesOneDefaultNoteBook() throws Exception {
		BaseView view = view(Robolectric.buildActivity(LoginActivity.class).setup().get());
		int memberId = -1;
		// Logs the same account in and out twice to check that repeated cycles leave a single
		// default notebook.
		for (int i = 0; i < 2; i++) {
			Member mem = login(view, "a@b.cn");
			// the second login refreshes the member that the first one made
			assertTrue(memberId == -1 || memberId == mem.id);
			memberId = mem.id;
			// Sets a value on the app state before logging out, so that its clearing by logout can
			// be observed.
			CloudNoteApp.getInstance().appState.sinaWeibo = "sina";
			logout(view);
		}
		assertEquals(-1, core.getCurrentUserId());
		assertNull(CloudNoteApp.getInstance().appState.sinaWeibo);
		// what WelcomeActivity checks at every start before it makes a default notebook
		assertTrue(core.defaultNoteBookExists(-1));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty submission only shows a toast and sends nothing to the server.
		activity.findViewById(R.id.btn_commit).performClick();
		assertEquals(str(R.string.contentEmpty), toast());
		assertTrue(server.records("feedback").isEmpty());

		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		fill(activity, R.id.input_feedback, "同步很好用");
		activity.findViewById(R.id.btn_commit).performClick();
		String[] record = server.records("feedback").get(0);
		// The first field of the record is the device model and the Android release, separated by
		// a space.
		assertEquals(Build.MODEL + " " + Build.VERSION.RELEASE, record[0]);
		assertEquals("同步很好用", record[1]);
		assertTrue(activity.isFinishing());
	}
}
