/*
 * Exposes six kinds of record (members, notebooks, notes, resources, operations and state) through
 * one Android content provider backed by a single SQLite connection. onCreate opens the writable
 * database once, wraps it in one DAO per kind and registers one URI path per kind with a
 * UriMatcher. Each query, insert, delete or update call maps the URI to a code, builds a fresh
 * handle for that kind and forwards the call with its arguments unchanged. Each handle is given
 * the provider itself, whose public getters expose the shared DAOs.
 */
package com.selsario.cloudnote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selsario.cloudnote.db.DbOpenHelper;
import com.selsario.cloudnote.db.MemberDAO;
import com.selsario.cloudnote.db.NoteBookDAO;
import com.selsario.cloudnote.db.NoteDAO;
import com.selsario.cloudnote.db.OperationDAO;
import com.selsario.cloudnote.db.ResourceDAO;
import com.selsario.cloudnote.db.StateDAO;
import com.selsario.cloudnote.define.ContentProviderUris;
import com.selsario.cloudnote.provider.handle.MemberHandle;
import com.selsario.cloudnote.provider.handle.NoteBookHandle;
import com.selsario.cloudnote.provider.handle.NoteHandle;
import com.selsario.cloudnote.provider.handle.OperationHandle;
import com.selsario.cloudnote.provider.handle.ProviderHandle;
import com.selsario.cloudnote.provider.handle.ResourceHandle;
import com.selsario.cloudnote.provider.handle.StateHandle;

public class DataProvider extends ContentProvider{
	/**
	 * getType returns these bare names, one per matched code.
	 */
	private final static String TYPE_MEMBER = "member";
	private final static String TYPE_NOTEBOOK = "notebook";
	private final static String TYPE_NOTE = "note";
	private final static String TYPE_RESOURCE = "resource";
	private final static String TYPE_OPERATION = "operation";
	private final static String TYPE_STATE = "state";
	
	/**
	 * Codes the UriMatcher returns for each registered path; getType and getHandle both switch on
	 * them, so a new path needs a case in both.
	 */
	private final static int CODE_MEMBER = 1;
	private final static int CODE_NOTEBOOK = 2;
	private final static int CODE_NOTE = 3;
	private final static int CODE_RESOURCE = 4;
	private final static int CODE_OPERATION = 5;
	private final static int CODE_STATE = 6;
	
	/**
	 * One writable connection opened in initialize and shared by every DAO below.
	 */
	private SQLiteDatabase db;
	private MemberDAO memberDAO;
	private NoteBookDAO notebookDAO;
	private NoteDAO noteDAO;
	private ResourceDAO resourceDAO;
	private OperationDAO operationDAO;
	private StateDAO stateDAO;
	private UriMatcher matcher;
	
	@Override
	public boolean onCreate() {
		this.initialize();
		return true;
	}
	
	private void initialize(){
		// Opened once at provider creation; every later call reuses db rather than reopening it.
		DbOpenHelper dbhelper = new DbOpenHelper(this.getContext(), "cloudnote", null, 2);
		db = dbhelper.getWritableDatabase();
		memberDAO = new MemberDAO(db);
		notebookDAO = new NoteBookDAO(db);
		noteDAO = new NoteDAO(db);
		resourceDAO = new ResourceDAO(db);
		operationDAO = new OperationDAO(db);
		stateDAO = new StateDAO(db);
		
		// Unregistered URIs match to NO_MATCH, which falls to the default branch of both switches.
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each path is taken from its constant URI with the leading slash removed, because addURI
		// expects a path without it: a path "/x" is registered as "x". The authority always comes
		// from CONTENT_URI, so all six constants must share it.
		matcher.addURI(ContentProviderUris.CONTENT_URI.getAuthority(), ContentProviderUris.CONTENT_URI_MEMBER.getPath().substring(1), CODE_MEMBER);
		matcher.addURI(ContentProviderUris.CONTENT_URI.getAuthority(), ContentProviderUris.CONTENT_URI_NOTEBOOK.getPath().substring(1), CODE_NOTEBOOK);
		matcher.addURI(ContentProviderUris.CONTENT_URI.getAuthority(), ContentProviderUris.CONTENT_URI_NOTE.getPath().substring(1), CODE_NOTE);
		matcher.addURI(ContentProviderUris.CONTENT_URI.getAuthority(), ContentProviderUris.CONTENT_URI_RESOURCE.getPath().substring(1), CODE_RESOURCE);
		matcher.addURI(ContentProviderUris.CONTENT_URI.getAuthority(), ContentProviderUris.CONTENT_URI_OPERATION.getPath().substring(1), CODE_OPERATION);
		matcher.addURI(ContentProviderUris.CONTENT_URI.getAuthority(), ContentProviderUris.CONTENT_URI_STATE.getPath().substring(1), CODE_STATE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// An unmatched URI gives a null handle, and the call returns null instead of throwing.
		ProviderHandle handle = this.getHandle(uri);
		if(handle!=null){
			return handle.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Stays null when the URI matches no registered path.
		String type = null;
		switch (matcher.match(uri)) {
		case CODE_MEMBER:
			type = TYPE_MEMBER;
			break;
		case CODE_NOTEBOOK:
			type = TYPE_NOTEBOOK;
			break;
		case CODE_NOTE:
			type = TYPE_NOTE;
			break;
		case CODE_RESOURCE:
			type = TYPE_RESOURCE;
			break;
		case CODE_OPERATION:
			type = TYPE_OPERATION;
			break;
		case CODE_STATE:
			type = TYPE_STATE;
			break;
		default:
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ProviderHandle handle = this.getHandle(uri);
		if(handle!=null){
			return handle.insert(uri, values);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Unmatched URIs report zero rows affected, as in update.
		ProviderHandle handle = this.getHandle(uri);
		if(handle!=null){
			return handle.delete(uri, selection, selectionArgs);
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		ProviderHandle handle = this.getHandle(uri);
		if(handle!=null){
			return handle.update(uri, values, selection, selectionArgs);
		}
		return 0;
	}
	
	/**
	 * Builds a new handle on every call rather than caching one; each receives this provider,
	 * whose getters expose the shared DAOs.
	 */
	private ProviderHandle getHandle(Uri uri){
		ProviderHandle handle = null;
		switch (matcher.match(uri)) {
		case CODE_MEMBER:
			handle = new MemberHandle(this);
			break;
		case CODE_NOTEBOOK:
			handle = new NoteBookHandle(this);
			break;
		case CODE_NOTE:
			handle = new NoteHandle(this);
			break;
		case CODE_RESOURCE:
			handle = new ResourceHandle(this);
			break;
		case CODE_OPERATION:
			handle = new OperationHandle(this);
			break;
		case CODE_STATE:
			handle = new StateHandle(this);
			break;
		default:
			break;
		}
		return handle;
	}

	/**
	 * These getters hand out the same DAO instances created in initialize; they are null until
	 * onCreate has run.
	 */
	public MemberDAO getMemberDAO() {
		return memberDAO;
	}

	public NoteBookDAO getNotebookDAO() {
		return notebookDAO;
	}

	public NoteDAO getNoteDAO() {
		return noteDAO;
	}

	public ResourceDAO getResourceDAO() {
		return resourceDAO;
	}

	public OperationDAO getOperationDAO() {
		return operationDAO;
	}

	public StateDAO getStateDAO() {
		return stateDAO;
	}
	
}
