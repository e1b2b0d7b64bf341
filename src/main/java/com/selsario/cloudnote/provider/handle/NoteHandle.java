/*
 * Routes the provider's queries, inserts, updates and deletes to its note DAO.
 */
package com.selsario.cloudnote.provider.handle;

import com.selsario.cloudnote.provider.DataProvider;

public class NoteHandle extends DAOHandle {

	public NoteHandle(DataProvider provider) {
		super(provider, provider.getNoteDAO());
	}
}
