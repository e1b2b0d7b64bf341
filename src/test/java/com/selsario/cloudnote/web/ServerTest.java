package com.selsario.cloudnote.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.State;
import com.selsario.cloudnote.command.NewMemberCommand;
import com.selsario.cloudnote.service.SyncService;
import com.selsario.cloudnote.view.base.BaseView;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.CloudNoteServer;

/**
 * Base of the tests that need the replacement server: starts it on 127.0.0.1:80 (waiting while
 * another process holds the port), and puts the app in its first-start state (WelcomeActivity's
 * state row and default notebook).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected static final String PASSWORD = "secret";
	protected CloudNoteServer server;
	protected LogicCore core = LogicCore.getInstance();
	/** The service every ActivityController binds on resume. */
	protected SyncService service;

	@Before
	public void startServer() throws Exception {
		for (int i = 0; server == null; i++) {
			try {
				server = CloudNoteServer.start(80);
			} catch (BindException e) {
				if (i > 3000) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		core.createState(new State(false, 0, -1, true));
		core.createDefaultNoteBook();
		service = AppHost.bindSyncService();
	}

	@After
	public void stopServer() {
		server.stop();
		AppHost.destroySyncServices();
	}

	/** Registers the account and logs this device in as LoginCommand does after a good login. */
	protected Member login(BaseView view, String email) {
		ApiCaller.register(email, "", PASSWORD);
		String token = ApiCaller.login(email, PASSWORD);
		new NewMemberCommand(view, ApiCaller.getUserInfo(token), email, token).execute();
		return core.getMember(core.getCurrentUserId());
	}

	/** The BaseView that an ActivityController shows. */
	protected static BaseView view(android.app.Activity activity) {
		ViewGroup flipper = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (BaseView) flipper.getChildAt(flipper.getChildCount() - 1);
	}

	/** Runs the main looper until the app's worker threads have done their part. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Runs the main looper's tasks one at a time until the outcome holds, for at most 10 s. */
	protected static void step(BooleanSupplier outcome) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; !outcome.getAsBoolean() && System.currentTimeMillis() < end; ) {
			if (looper.isIdle()) Thread.sleep(20);
			else looper.runOneTask();
		}
		assertTrue(outcome.getAsBoolean());
	}

	/** Steps the main looper until the toast shows, then until the next one shows: its text. */
	protected static String toastAfter(String first) throws InterruptedException {
		step(() -> first.equals(ShadowToast.getTextOfLatestToast()));
		Toast shown = ShadowToast.getLatestToast();
		step(() -> ShadowToast.getLatestToast() != shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
