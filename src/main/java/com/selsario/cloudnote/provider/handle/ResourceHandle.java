/*
 * Routes the provider's queries, inserts, updates and deletes to its resource DAO.
 */
package com.selsario.cloudnote.provider.handle;

import com.selsario.cloudnote.provider.DataProvider;

public class ResourceHandle extends DAOHandle {

	public ResourceHandle(DataProvider provider) {
		super(provider, provider.getResourceDAO());
	}
}
