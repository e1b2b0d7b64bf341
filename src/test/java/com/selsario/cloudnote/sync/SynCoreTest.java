/*
 * Exercises the sync engine end to end against the test server, with this device logged in through
 * the login screen and a second login token for the same account acting as another device that
 * reads and writes the server directly. The helpers create notes and resource files in the local
 * store, and onServer shows what a full pull by that second token returns. Each test builds local
 * state, syncs, changes one side, syncs again and compares both sides. The @Before login must run
 * first, because every helper relies on mem or other.
 */
package com.selsario.cloudnote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.NoteHost;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteMoveActivity;
import com.selsario.cloudnote.command.SyncCommand;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.NetUtil;
import com.selsario.cloudnote.web.ApiCaller;
import com.selsario.cloudnote.web.ServerTest;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class SynCoreTest extends ServerTest {
	/**
	 * The login screen wrapped as a BaseView, which SyncCommand needs to run a sync the way the UI
	 * starts one.
	 */
	private BaseView view;
	/**
	 * The member made current by the setup login; its id scopes every notebook lookup.
	 */
	private Member mem;
	/** The token of a second device of the same account. */
	private String other;

	@Before
	public void logIn() {
		// Builds and fully sets up the login activity so that login has a live screen to drive.
		view = view(Robolectric.buildActivity(LoginActivity.class).setup().get());
		mem = login(view, "a@b.cn");
		other = ApiCaller.login("a@b.cn", PASSWORD);
	}

	/**
	 * Creates a note in a local notebook whose content is the title wrapped in a paragraph, so
	 * assertions can find it on the server by title and check its text; returns the new local id.
	 */
	private int note(int notebookId, String title) {
		long now = System.currentTimeMillis();
		return (int) core.createNote(new Note(-1, -1, -1, notebookId, now, now, 0, title, "<p>" + title + "</p>", 0, 0, 3, -1));
	}

	/**
	 * Writes the name's own UTF-8 bytes into a file under the resource path and records it with
	 * that byte count, so the server copy can be checked by reading it back as text; "附件.txt" is 6
	 * bytes for the two characters plus 4 for ".txt", so 10 bytes.
	 */
	private int resource(int noteId, String name) throws Exception {
		String path = CloudNoteApp.getInstance().resourcePath + name;
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(name.getBytes("UTF-8"));
		}
		long now = System.currentTimeMillis();
		return (int) core.createResource(new Resource(-1, -1, noteId, -1, now, now, path, name, "text/plain", 3,
				name.getBytes("UTF-8").length));
	}

	/**
	 * Returns the member's first local notebook with this exact name, or null, which the deletion
	 * test relies on.
	 */
	private NoteBook notebook(String name) {
		return one(core.getAllNoteBooks(mem.id), nb -> nb.name.equals(name));
	}

	/** What the second device pulls from the server: every record, deleted ones too. */
	@SuppressWarnings("unchecked")
	private <T> T onServer(String kind, Predicate<T> match) {
		// The pull result is a map keyed by record kind, and its lists are cast to the caller's
		// expected type without a check.
		return one((List<T>) ApiCaller.synAll(other, -1).get(kind), match);
	}

	/**
	 * Returns the first match or null, so a missing record shows up as a null assertion or as a
	 * NullPointerException on field access.
	 */
	private static <T> T one(List<T> items, Predicate<T> match) {
		return items.stream().filter(match).findFirst().orElse(null);
	}

	/**
	 * Reads the stored note, overwrites three fields and writes it back through modifyNote, so the
	 * store records a change to an existing note rather than a new one.
	 */
	private void change(int noteId, int status, int notebookId, String content) {
		Note note = core.getNote(noteId);
		note.status = status;
		note.notebookId = notebookId;
		note.content = content;
		core.modifyNote(note);
	}

	/**
	 * Calls the engine directly with a listener that ignores progress; the tests assert as soon as
	 * it returns, unlike the SyncCommand path, which they poll.
	 */
	private void sync() {
		SynCore.getInstance().sync(progress -> { });
	}

	@Test
	public void syncNowPushesAndPullsBetweenTwoDevices() throws Exception {
		int def = core.getDefaultNoteBook(mem.id).id;
		core.createNoteBook("工作");
		core.createNoteBook("旧");
		int n1 = note(def, "一"), n2 = note(def, "二"), n3 = note(def, "三");
		int r1 = resource(n1, "附件.txt");

		// Starts the sync the way the UI does; the result is read through the toast and the
		// notification rather than from a return value.
		new SyncCommand(view).execute();
		NotificationManager nm = (NotificationManager) CloudNoteApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(CloudNoteApp.getInstance().getString(R.string.synSuccess),
				toastAfter(CloudNoteApp.getInstance().getString(R.string.syncNotify)));
		// the outcome shows in the notification from 200 ms after the sync until the service clears it
		// a second later
		step(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Notification shown = shadowOf(nm).getNotification(123123123);
			return shown != null && CloudNoteApp.getInstance().getString(R.string.synSuccess).equals(shown.tickerText);
		});
		// Inflates the notification's RemoteViews into a throwaway parent so that its progress
		// widgets can be read.
		View progress = shadowOf(nm).getNotification(123123123).contentView.apply(CloudNoteApp.getInstance(),
				new FrameLayout(CloudNoteApp.getInstance()));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_sync)).getProgress());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());

		NoteBook work = notebook("工作");
		// A notebook that has been synced locally carries status 1.
		assertEquals(1, work.status);
		// Until this device deletes it, the second notebook is live on the server as well.
		assertEquals(1, this.<NoteBook>onServer("notebook", nb -> nb.name.equals("旧")).status);
		assertEquals("<p>二</p>", this.<Note>onServer("note", n -> n.title.equals("二")).content);
		Resource r = onServer("resource", x -> x.name.equals("附件.txt"));
		// Downloads the attachment by its server id through the second device, proving that the
		// file content was uploaded and not only its record.
		NetUtil.Response bytes = ApiCaller.getResource(other, "rid", 0, r.resourceId);
		assertEquals("附件.txt", new String(bytes.getInputStream().readAllBytes(), "UTF-8"));

		// the other device adds a note; this one renames, deletes, moves, modifies and attaches
		Note four = new Note(-1, -1, -1, -1, 1L, 1L, 0, "四", "<p>四</p>", 0, 0, 3, -1);
		// The new note is placed by the server notebook id of "工作", not by its local id.
		ApiCaller.addNoteToNotebook(other, "rid", 0, four, work.notebookId);
		core.renameNoteBook(work.id, "工作2");
		core.deleteNoteBook(notebook("旧").id);
		change(n1, 5, work.id, core.getNote(n1).content);
		change(n2, 2, def, "<p>改</p>");
		core.deleteNote(n3);
		core.deleteResource(core.getResource(r1));
		resource(n2, "新.txt");
		// Records the last sync time so that the poll below waits for this second sync and is not
		// satisfied by the first.
		long before = core.getLastSyncTime();
		new SyncCommand(view).execute();
		step(() -> core.getLastSyncTime() > before && !core.getSyncState());

		// The rename reaches the server on the same record, which stays live.
		assertEquals(1, this.<NoteBook>onServer("notebook", nb -> nb.name.equals("工作2")).status);
		// A deleted notebook stays on the server with status 0 rather than disappearing from the
		// full pull.
		assertEquals(0, this.<NoteBook>onServer("notebook", nb -> nb.name.equals("旧")).status);
		// The local move used the local id work.id, and the server holds the matching server id.
		assertEquals(work.notebookId, this.<Note>onServer("note", n -> n.title.equals("一")).notebookId);
		// Checked with contains, since the stored content may carry more than the paragraph that
		// was written.
		assertTrue(this.<Note>onServer("note", n -> n.title.equals("二")).content.contains("<p>改</p>"));
		assertEquals(0, this.<Note>onServer("note", n -> n.title.equals("三")).status);
		assertEquals(0, this.<Resource>onServer("resource", x -> x.name.equals("附件.txt")).status);
		assertEquals(1, this.<Resource>onServer("resource", x -> x.name.equals("新.txt")).status);
		// The note added from the other device is pulled into the local copy of its notebook.
		assertEquals("四", one(core.getNotes(work.id), n -> n.title.equals("四")).title);
		// A deleted note is gone from the local store once the sync has finished.
		assertNull(core.getNote(n3));
	}

	@Test
	public void notebookRenamedBeforeItsFirstSyncIsAddedUnderTheNewName() {
		// The notebook is renamed while it has never been synced, so the first push must send the
		// new name.
		core.createNoteBook("草稿");
		core.renameNoteBook(notebook("草稿").id, "工作");
		sync();
		assertEquals(1, this.<NoteBook>onServer("notebook", nb -> nb.name.equals("工作")).status);
		assertEquals(1, notebook("工作").status);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noteMovedThenEditedTwiceIsInItsNewNotebookOnTheServer() {
		core.createNoteBook("工作");
		int n = note(core.getDefaultNoteBook(mem.id).id, "一");
		sync();
		// the note list's move command opens the move screen with the note; then the note is opened
		Intent i = new Intent(CloudNoteApp.getInstance(), NoteMoveActivity.class).putExtra("Note", new ArrayList<Note>(List.of(core.getNote(n))));
		ListView books = (ListView) Robolectric.buildActivity(NoteMoveActivity.class, i).setup().get().findViewById(R.id.lv_notebook);
		View row = AppHost.row(books, "工作");
		// Picking the row moves the note into "工作" locally before the editor opens it.
		books.performItemClick(row, books.getPositionForView(row), 0);
		NewNoteActivity a = NoteHost.open(notebook("工作").id, n);
		// Places the cursor in the editor before typing, then saves, so the first edit is stored
		// while the note is already in the moved notebook.
		NoteHost.touchCp(1, 0);
		NoteHost.type("改");
		NoteHost.click(a.getWindow().getDecorView(), R.id.btn_save);
		NoteHost.touchCp(1, 0);
		NoteHost.type("再");
		// The second edit is stored by leaving the editor with back instead of the save button.
		NoteHost.back(a);
		sync();
		Note there = onServer("note", x -> x.title.equals("一"));
		// The server must hold both the move and the later edits on the same note.
		assertEquals(notebook("工作").notebookId, there.notebookId);
		assertTrue(there.content.contains("再"));
	}

	@Test
	public void conflictOnModifyKeepsBothTexts() {
		int n = note(core.getDefaultNoteBook(mem.id).id, "一");
		sync();
		Note local = core.getNote(n);
		// The local edit is stored, but it stays unpushed until the next sync.
		change(n, 2, local.notebookId, "<p>本机</p>");
		// the other device changes the note after this device pulled, before it pushes
		SynCore.getInstance().sync(progress -> {
			// Runs once, when the engine reports 14; the server copy is changed through the other
			// token with its current version, and the call must report success.
			if (progress == 14) {
				Note there = onServer("note", x -> x.noteId == local.noteId);
				there.content = "<p>另一台</p>";
				assertTrue(ApiCaller.modifyNote(other, "rid", 0, there) > 0);
			}
		});
		sync(); // the local text goes up as a new note
		List<Note> notes = core.getNotes(local.notebookId);
		// Both texts survive locally: the server's edited note and the note created for the local
		// text.
		assertEquals(2, notes.size());
		assertEquals(1, one(notes, x -> x.content.equals("<p>另一台</p>")).status);
		assertEquals(1, this.<Note>onServer("note", x -> x.content.equals("<p>本机</p>")).status);
		// The original server note is still live and is not overwritten or deleted by the
		// conflict.
		assertEquals(1, this.<Note>onServer("note", x -> x.noteId == local.noteId).status);
	}

	@Test
	public void secondDevicePullsDeletions() throws Exception {
		core.createNoteBook("工作");
		int n = note(notebook("工作").id, "一");
		int r = resource(n, "附件.txt");
		sync();
		NoteBook work = notebook("工作");
		// Deletes the notebook on the server through the other device, using the version and
		// server id that this device last synced.
		ApiCaller.deleteNoteBook(other, "rid", 0, work.version, work.notebookId);
		sync();
		// After the pull, the notebook and the note and resource inside it are all gone locally.
		assertNull(notebook("工作"));
		assertNull(core.getNote(n));
		assertNull(core.getResource(r));
	}
}
