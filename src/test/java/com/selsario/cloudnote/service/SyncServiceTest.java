/*
 * Exercises the sync service against the test server from ServerTest. It covers the boot start and
 * the timer's Wi-Fi rule, downloading an attachment through the service's messenger, and the
 * toasts shown when the server is down or the token is bad. logIn runs before each test and logs a
 * member in through the login screen, whose activity later receives the service's messages.
 */
package com.selsario.cloudnote.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.broadcastreceiver.BootBroadCastReceiver;
import com.selsario.cloudnote.command.SyncCommand;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.sync.SynCore;
import com.selsario.cloudnote.util.FITLog;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;
import com.selsario.cloudnote.web.ServerTest;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SyncServiceTest extends ServerTest {
	private ActivityController activity;
	private BaseView view;
	private Member mem;

	@Before
	public void logIn() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view = view(activity);
		mem = login(view, "a@b.cn");
	}

	/**
	 * Logs in again for a token and reads the notebooks the server holds, so local changes count
	 * only once a sync has sent them.
	 */
	private List<NoteBook> serverNoteBooks() {
		@SuppressWarnings("unchecked")
		List<NoteBook> notebooks = (List<NoteBook>) ApiCaller.synAll(ApiCaller.login("a@b.cn", PASSWORD), -1).get("notebook");
		return notebooks;
	}

	@Test
	public void bootStartsTheServiceWhoseTimerSyncsOnWifi() throws Exception {
		CloudNoteApp app = CloudNoteApp.getInstance();
		// The boot broadcast must start SyncService; the started intent is then used to build the
		// service.
		new BootBroadCastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
		ServiceController<SyncService> booted = Robolectric.buildService(SyncService.class, started).create();
		core.createNoteBook("工作");
		// the task that onCreate gives the timer, run on a thread of its own as the timer does
		Runnable timerTask = (Runnable) Class.forName(SyncService.class.getName() + "$2")
				.getDeclaredConstructor(SyncService.class).newInstance(booted.get());
		Thread timer = new Thread(timerTask);
		timer.start();
		timer.join();
		assertEquals(1, serverNoteBooks().size()); // no Wi-Fi: no sync

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as connected, after which the same task must send the new notebook.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		timer = new Thread(timerTask);
		timer.start();
		timer.join();
		assertTrue(serverNoteBooks().stream().anyMatch(nb -> nb.name.equals("工作")));
		booted.destroy();
	}

	@Test
	public void tapDownloadsAnAttachmentOfTheServer() throws Exception {
		// the other device adds a note with an attachment
		String other = ApiCaller.login("a@b.cn", PASSWORD);
		// Another login adds the note to the server's first notebook, as a second device would.
		int notebookId = serverNoteBooks().get(0).notebookId;
		Note note = ApiCaller.addNoteToNotebook(other, "rid", 0,
				new Note(-1, -1, -1, -1, 1L, 1L, 0, "合同", "<p>见附件</p>", 0, 0, 3, -1), notebookId);
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		// 5000 zero bytes with a 7 at the end, so a short or wrong download fails the byte
		// compare.
		byte[] data = new byte[5000];
		data[4999] = 7;
		Files.write(file.toPath(), data);
		long now = System.currentTimeMillis();
		Resource sent = ApiCaller.addResource(other, "rid", 0, note.noteId, new Resource(-1, -1, note.noteId, -1, now,
				now, file.getPath(), "合同.doc", "application/msword", 3, data.length));
		// Sync brings the resource row down but not its file: status 7 and nothing on disk.
		SynCore.getInstance().sync(progress -> { });
		Resource local = core.getResourceByServerId(sent.resourceId);
		assertEquals(7, local.status);
		assertFalse(new File(local.path).exists());

		List<Message> got = new ArrayList<Message>();
		// The client registers a messenger whose handler stores a copy of each message, since a
		// message is recycled once it has been handled.
		Message register = Message.obtain(null, SyncService.REGISTER_CLIENT);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		new Messenger(service.onBind(null)).send(register);
		// Asking for the download shows the toast at once; the test then waits until the last
		// message received is the success.
		activity.startDownloadResource(local.id);
		assertEquals(CloudNoteApp.getInstance().getString(R.string.resourceNeedDownload), ShadowToast.getTextOfLatestToast());
		step(() -> !got.isEmpty() && got.get(got.size() - 1).what == SyncService.SYNC_DOWNLOAD_SUCCESS);

		assertArrayEquals(data, Files.readAllBytes(new File(local.path).toPath()));
		// Afterwards the file matches the uploaded bytes and the row's status is 1; a progress
		// message with a positive value came first, and the final success names the resource.
		assertEquals(1, core.getResource(local.id).status);
		assertEquals(SyncService.SYNC_DOWNLOAD_PROGRESS, got.get(0).what);
		assertTrue(got.get(0).getData().getFloat("progress") > 0);
		Message last = got.get(got.size() - 1);
		assertEquals(SyncService.SYNC_DOWNLOAD_SUCCESS, last.what);
		assertEquals(local.id, last.getData().getInt("resource_id"));
		step(() -> CloudNoteApp.getInstance().getString(R.string.resourceDownloadSuccess).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Sync now: the service's messages 4 and 6 reach the activity, whose toasts show. */
	private String syncAndShowError() throws Exception {
		// Sync runs through the command, and the toast that follows the sync notice is returned;
		// the sync state must be off again after the failure.
		new SyncCommand(view).execute();
		String shown = toastAfter(CloudNoteApp.getInstance().getString(R.string.syncNotify));
		assertFalse(core.getSyncState());
		return shown;
	}

	@Test
	public void serverDownDuringSyncIsReported() throws Exception {
		// With the server stopped, a socket on loopback port 80 accepts and closes each
		// connection; the accepting thread ends when closing the socket makes accept throw.
		server.stop();
		// the port stays taken, but nothing answers on it
		try (ServerSocket dead = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					while (true) {
						dead.accept().close();
					}
				} catch (Exception e) {
				}
			}).start();
			assertEquals(CloudNoteApp.getInstance().getString(R.string.cantConnectNet), syncAndShowError());
		}
		// The error also lands in the log.
		assertTrue(FITLog.getLog().contains(CloudNoteApp.getInstance().getString(R.string.cantConnectNet)));
	}

	@Test
	public void badTokenIsReported() throws Exception {
		// A token the server does not accept is stored for the member, so sync must report the
		// token timeout.
		mem.token = "expired";
		core.updateMember(mem);
		assertEquals(CloudNoteApp.getInstance().getString(R.string.tokenOvertime), syncAndShowError());
	}
}
