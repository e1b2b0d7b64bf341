package com.selsario.cloudnote.provider.handle;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selsario.cloudnote.db.SQLBase;
import com.selsario.cloudnote.provider.DataProvider;

/**
 * Routes the provider's calls for one table to that table's DAO.
 */
public abstract class DAOHandle extends ProviderHandle {
	private SQLBase dao;

	public DAOHandle(DataProvider provider, SQLBase dao) {
		super(provider);
		this.dao = dao;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return dao.query(projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Returns the uri with the new row id appended, or null when the insert fails.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dao.insert(values);
		return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dao.delete(selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return dao.update(values, selection, selectionArgs);
	}
}
