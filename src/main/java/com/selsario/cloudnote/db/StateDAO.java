/*
 * Data access for the state table, which holds sync progress, the last sync time, the current user
 * and the auto-sync switch. Static hooks build the table on database creation and upgrade. An
 * instance passes row operations to SQLBase with this table's name. Every column except the key
 * has a default, so an insert only has to set the values that differ.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *状态数据库表，数据表state，保存同步状态、上次同步时间、当前用户和自动同步开关
 */
public class StateDAO extends SQLBase {
	public static final String DB_TABLE = "state";

	public static final String KEY_ID = "id";
	public static final String KEY_SYNC = "sync";
	public static final String KEY_LASTSYNCTIME = "last_sync_time";
	public static final String KEY_CURRENTUSERID = "current_user_id";
	public static final String KEY_AUTOSYNC = "auto_sync";

	public StateDAO(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * called in onUpgrade() of SQLiteOpenHelper; a database from before this table gets it.
	 */
	public static void onDBUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Both versions are ignored. IF NOT EXISTS adds the table to an older database and leaves
		// an existing one and its rows alone.
		createTable(db);
	}

	/**
	 * called in onCreate() of SQLiteOpenHelper;
	 */
	public static void onDBCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private static void createTable(SQLiteDatabase db) {
		// Defaults: sync 0 (not syncing), last_sync_time 0 (never synced), current_user_id -1 (no
		// user) and auto_sync 1 (on).
		String sql = "" + "CREATE TABLE IF NOT EXISTS `" + DB_TABLE + "` ("
				+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY," + KEY_SYNC
				+ " INTEGER NOT NULL DEFAULT 0," + KEY_LASTSYNCTIME
				+ " INTEGER NOT NULL DEFAULT 0," + KEY_CURRENTUSERID
				+ " INTEGER NOT NULL DEFAULT -1," + KEY_AUTOSYNC
				+ " INTEGER NOT NULL DEFAULT 1" + ");";

		db.execSQL(sql);
	}

	public long insert(ContentValues initialValues) {
		return insert(DB_TABLE, initialValues);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		// No limit is passed, so every matching row is returned.
		return query(DB_TABLE, columns, selection, selectionArgs, sortOrder,
				null);
	}

	@Override
	public int delete(String whereClause, String[] whereArgs) {
		// A null whereClause clears the table, and readers then find no state row.
		return delete(DB_TABLE, whereClause, whereArgs);
	}

	@Override
	public int update(ContentValues initialValues, String whereClause,
			String[] whereArgs) {
		return update(DB_TABLE, initialValues, whereClause, whereArgs);
	}
}
