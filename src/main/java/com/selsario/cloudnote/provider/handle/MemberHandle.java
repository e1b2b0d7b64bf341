/*
 * Routes the provider's queries, inserts, updates and deletes to its member DAO.
 */
package com.selsario.cloudnote.provider.handle;

import com.selsario.cloudnote.provider.DataProvider;

public class MemberHandle extends DAOHandle {

	public MemberHandle(DataProvider provider) {
		super(provider, provider.getMemberDAO());
	}
}
