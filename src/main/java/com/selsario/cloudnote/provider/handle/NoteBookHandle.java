/*
 * Routes the provider's queries, inserts, updates and deletes to its notebook DAO.
 */
package com.selsario.cloudnote.provider.handle;

import com.selsario.cloudnote.provider.DataProvider;

public class NoteBookHandle extends DAOHandle {

	public NoteBookHandle(DataProvider provider) {
		super(provider, provider.getNotebookDAO());
	}
}
