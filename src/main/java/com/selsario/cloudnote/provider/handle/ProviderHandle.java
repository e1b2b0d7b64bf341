/*
 * Defines the contract that DataProvider forwards its query, insert, delete and update calls to,
 * with the same arguments as the ContentProvider methods. Each instance keeps the provider it was
 * built with in a field that subclasses can read.
 */
package com.selsario.cloudnote.provider.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selsario.cloudnote.provider.DataProvider;

public abstract class ProviderHandle {
	protected DataProvider provider;
	
	public ProviderHandle(DataProvider provider){
		this.provider = provider;
	}
	
	public abstract Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder);
	
	public abstract Uri insert(Uri uri, ContentValues values);

	public abstract int delete(Uri uri, String selection, String[] selectionArgs);

	public abstract int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs);
}
