/*
 * Routes the provider's queries, inserts, updates and deletes to its state DAO.
 */
package com.selsario.cloudnote.provider.handle;

import com.selsario.cloudnote.provider.DataProvider;

public class StateHandle extends DAOHandle {

	public StateHandle(DataProvider provider) {
		super(provider, provider.getStateDAO());
	}
}
