/*
 * Tests LogicCore against empty tables and pins down its rules. The default notebook is counted
 * per user id and only while exactly one exists. Rows with server id -1 are deleted outright, with
 * a note's resources going along with it. Rows the server knows are kept with status 0 and hidden
 * from the plain lists. Notes come back in two orders picked by a flag, and deleteDB clears the
 * state, member and notebook tables.
 */
package com.selsario.cloudnote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every data job of LogicCore, through the app's own ContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicCoreTest {
	private final LogicCore core = LogicCore.getInstance();

	/**
	 * The new notebook is found again by its server id, so each call within a test needs a
	 * distinct server id.
	 */
	private int addNoteBook(String name, int serverId) {
		NoteBook nb = new NoteBook(-1, serverId, 1, name, 1L, 1L, 1, -1, -1);
		assertTrue(core.createNoteBook(nb));
		return core.getNoteBookByServerId(serverId).id;
	}

	/**
	 * The title is "t" plus the create time, and the returned long row id is narrowed to int.
	 */
	private int addNote(int notebookId, int serverId, long createTime, long modifyTime) {
		return (int) core.createNote(new Note(-1, serverId, 1, notebookId, createTime, modifyTime,
				0, "t" + createTime, "<p>c</p>", 0, 0, 3, -1));
	}

	@Test
	public void defaultNoteBookExistsOnlyWhenThereIsExactlyOne() {
		// The default notebook is scoped by user id: it exists for -1 only after
		// createDefaultNoteBook.
		assertFalse(core.defaultNoteBookExists(-1));
		assertTrue(core.createDefaultNoteBook());
		assertTrue(core.defaultNoteBookExists(-1));
		assertEquals("默认笔记本", core.getDefaultNoteBook(-1).name);
		// a user's default notebook is not another user's
		assertFalse(core.defaultNoteBookExists(5));
		core.createDefaultNoteBook();
		// A second createDefaultNoteBook leaves two, and defaultNoteBookExists is false unless
		// there is exactly one.
		assertFalse(core.defaultNoteBookExists(-1));
		// the default notebook is not among the user's own notebooks
		assertTrue(core.getNoteBooks(-1).isEmpty());
	}

	@Test
	public void notebooks() {
		assertTrue(core.createNoteBook("工作"));
		// A second notebook with the same name is refused.
		assertFalse(core.createNoteBook("工作"));
		NoteBook nb = core.getNoteBooks(-1).get(0);
		assertEquals(3, nb.status);
		assertTrue(core.renameNoteBook(nb.id, "生活"));
		assertEquals("生活", core.getNoteBook(nb.id).name);
		core.createDefaultNoteBook();
		addNote(nb.id, -1, 1L, 1L);
		addNote(core.getDefaultNoteBook(-1).id, -1, 2L, 2L);
		assertEquals(1, core.getNoteCount(nb.id));
		// Counts differ by scope: getNoteCount covers one notebook (1), while getTotalNoteCount
		// covers all of the user's notes, the default notebook's included (2).
		assertEquals(2, core.getTotalNoteCount(-1));
		// getNoteBookIds includes the default notebook, unlike getNoteBooks.
		assertEquals(2, core.getNoteBookIds(-1).size());
	}

	@Test
	public void deletedNoteBookIsMarkedWhenTheServerKnowsItElseRemoved() {
		int synced = addNoteBook("synced", 40);
		int local = addNoteBook("local", -1);
		assertTrue(core.deleteNoteBook(synced));
		assertTrue(core.deleteNoteBook(local));
		// The synced notebook is kept with status 0, while the local one is gone. getNoteBooks(-1)
		// hides status 0, and getNoteBooks(-1, 0) returns exactly that row.
		assertEquals(0, core.getNoteBook(synced).status);
		assertNull(core.getNoteBook(local));
		assertTrue(core.getNoteBooks(-1).isEmpty());
		assertEquals(1, core.getNoteBooks(-1, 0).size());
	}

	@Test
	public void notesInBothOrders() {
		int nb = addNoteBook("nb", 1);
		int older = addNote(nb, 11, 100L, 300L);
		int newer = addNote(nb, 12, 200L, 250L);
		// The times make the two orders disagree. The older note has the later modify time (300
		// against 250) and the newer one the later create time (200 against 100); order 0 puts the
		// older note first and order 1 the newer.
		assertEquals(older, core.getNotesWithOrder(nb, 0).get(0).id);
		assertEquals(newer, core.getNotesWithOrder(nb, 1).get(0).id);
		assertEquals(older, core.getAllNotesWithOrder(-1, 0).get(0).id);
		assertEquals(newer, core.getAllNotesWithOrder(-1, 1).get(0).id);
		Note note = core.getNoteByServerId(12);
		note.title = "改";
		note.status = 2;
		assertTrue(core.modifyNote(note));
		assertEquals("改", core.getNote(newer).title);
		assertEquals(2, core.getNotes(nb).size());
		// getNotes(nb) still lists the status 2 note, while getNotes(nb, 2) returns only notes
		// with that status.
		assertEquals(1, core.getNotes(nb, 2).size());
	}

	@Test
	public void deletedNoteIsMarkedWhenTheServerKnowsItElseRemovedWithItsResources() {
		int nb = addNoteBook("nb", 1);
		int synced = addNote(nb, 21, 1L, 1L);
		int local = addNote(nb, -1, 2L, 2L);
		// This resource belongs to the local note and is removed along with it.
		core.createResource(new Resource(-1, -1, local, -1, 1L, 1L, "/x.png", "x.png", "image/png", 3, 5L));
		assertTrue(core.deleteNote(synced));
		assertTrue(core.deleteNote(local));
		assertEquals(0, core.getNote(synced).status);
		assertNull(core.getNote(local));
		assertTrue(core.getNotes(nb).isEmpty());
		// getNotesAllStatus also returns the status 0 note that getNotes hides.
		assertEquals(1, core.getNotesAllStatus(nb).size());
		assertNull(core.getResourceByResPath("/x.png"));
	}

	@Test
	public void resources() {
		int note = addNote(addNoteBook("nb", 1), 31, 1L, 1L);
		// One resource has server id 51 and the other -1, so the two deletes below take the two
		// paths: marked for the first, removed for the second.
		int id = (int) core.createResource(new Resource(-1, 51, note, 1, 1L, 1L, "/a.m4a", "a.m4a", "audio/mp4", 1, 9L));
		core.createResource(new Resource(-1, -1, note, -1, 1L, 1L, "/b.png", "b.png", "image/png", 3, 9L));
		assertEquals(2, core.getResources(note).size());
		Resource res = core.getResourceByServerId(51);
		assertEquals(id, res.id);
		res.status = 7;
		assertTrue(core.updateResource(res));
		assertEquals(7, core.getResource(id).status);
		assertTrue(core.deleteResource(res));
		assertTrue(core.deleteResource(core.getResourceByResPath("/b.png")));
		// The synced resource stays with status 0, and getResources(note, 0) finds it while
		// getResources(note) does not.
		assertEquals(0, core.getResource(id).status);
		assertNull(core.getResourceByResPath("/b.png"));
		assertTrue(core.getResources(note).isEmpty());
		assertEquals(1, core.getResources(note, 0).size());
	}

	@Test
	public void deleteDBEmptiesTheTables() {
		long memberId = core.createMember(new Member(-1, 9, "a@b.c", "tok", "", -1));
		core.createState(new State(false, 0, -1, true));
		core.createDefaultNoteBook();
		// After deleteDB the state, the member and the default notebook are all gone.
		core.deleteDB();
		assertNull(core.getState());
		assertNull(core.getMember((int) memberId));
		assertFalse(core.defaultNoteBookExists(-1));
	}
}
