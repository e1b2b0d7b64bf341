/*
 * Runs the once-a-day log upload and update check against the test server. It checks the device
 * model and the logged line the server receives, checks that a newer version shows its notes in a
 * dialog, and checks that no update is reported when the server's latest is 1.0.0.
 */
package com.selsario.cloudnote.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.util.FITLog;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;
import com.selsario.cloudnote.web.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the note list runs once a day: the log upload and the update check. */
public class DailyCommandsTest extends ServerTest {

	@Test
	public void logIsUploadedAndANewerVersionShowsTheUpdateDialog() throws Exception {
		BaseView view = view(Robolectric.buildActivity(LoginActivity.class).setup().get());
		FITLog.log("同步失败");
		server.setLatestVersion("1.0.1", "修正了同步");
		new CommitLogCommand(view).execute();
		new UpdateApkCommand(view).execute();
		// Both commands finish off the test thread, so the test polls until the server holds a log
		// record and a dialog has appeared.
		waitFor(() -> !server.records("log").isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(Build.MODEL, server.records("log").get(0)[0]);
		// The uploaded text ends with a space, the message and a newline, so each logged line
		// carries a prefix before the message.
		assertTrue(server.records("log").get(0)[1].endsWith(" 同步失败\n"));
		assertEquals("修正了同步", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		server.setLatestVersion("1.0.0", "当前版本");
		// The server now reports 1.0.0, so checkUpdate is expected to return null and offer no
		// update.
		assertNull(ApiCaller.checkUpdate());
	}
}
