/*
 * Routes the provider's queries, inserts, updates and deletes to its operation DAO.
 */
package com.selsario.cloudnote.provider.handle;

import com.selsario.cloudnote.provider.DataProvider;

public class OperationHandle extends DAOHandle {

	public OperationHandle(DataProvider provider) {
		super(provider, provider.getOperationDAO());
	}
}
