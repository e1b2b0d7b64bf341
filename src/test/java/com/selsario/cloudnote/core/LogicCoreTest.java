package com.selsario.cloudnote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogicCoreTest {

	@Test
	public void firstRunState() {
		LogicCore core = LogicCore.getInstance();
		assertNull(core.getState());
		core.createState(new State(false, 0, -1, true));
		core.updateSyncState(true);
		core.updateCurrentUserId(7);
		assertTrue(core.getSyncState());
		assertEquals(7, core.getCurrentUserId());
		assertTrue(core.getAutoSyncState());
	}

	@Test
	public void defaultNoteBook() {
		LogicCore core = LogicCore.getInstance();
		assertFalse(core.defaultNoteBookExists(-1));
		assertTrue(core.createDefaultNoteBook());
		assertTrue(core.defaultNoteBookExists(-1));
		NoteBook nb = core.getDefaultNoteBook(-1);
		assertEquals("默认笔记本", nb.name);
		Note note = new Note(-1, -1, -1, nb.id, 1L, 2L, 0, "t", "c", 0, 0, 3, -1);
		assertTrue(core.createNote(note) > 0);
		assertEquals(1, core.getNoteCount(nb.id));
	}
}
