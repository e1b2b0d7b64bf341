/*
 * Data access for the resource table. Static hooks build the table when the database is created
 * and when it is upgraded. An instance bound to an open database passes insert, query, delete and
 * update to SQLBase with this table's name. Each row links a server resource id and version to a
 * local note id, and holds a file path, name, type, status and size.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *资源数据库表，数据表resource，封装数据表创建的SQL，表的信息，对表的增删改查的参数
 */
public class ResourceDAO extends SQLBase {
	public static final String DB_TABLE = "resource";

	public static final String KEY_ID = "id";
	/**
	 * The server's id is kept apart from the local primary key id, and nothing here makes it
	 * unique.
	 */
	public static final String KEY_RESOURCEID = "resource_id";
	public static final String KEY_VERSION = "version";
	public static final String KEY_NOTEID = "note_id";
	public static final String KEY_CREATETIME = "create_time";
	public static final String KEY_MODIFYTIME = "modify_time";
	public static final String KEY_PATH = "path";
	public static final String KEY_NAME = "name";
	public static final String KEY_TYPE = "resource_type";
	public static final String KEY_STATUS = "status";
	public static final String KEY_FILESIZE = "file_size";

	public ResourceDAO(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * called in onUpgrade() of SQLiteOpenHelper; a database from before this table gets it.
	 */
	public static void onDBUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Both version numbers are ignored. CREATE TABLE IF NOT EXISTS adds the table when it is
		// missing and leaves an existing one unchanged, with its rows and columns.
		createTable(db);
	}

	/**
	 * called in onCreate() of SQLiteOpenHelper;
	 */
	public static void onDBCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private static void createTable(SQLiteDatabase db) {
		// note_id holds the local note id. path, name and resource_type may be null: a resource
		// known from the server has no name until it is downloaded.
		String sql = "" + "CREATE TABLE IF NOT EXISTS `" + DB_TABLE + "` ("
				+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY," + KEY_RESOURCEID
				+ " INTEGER NOT NULL," + KEY_VERSION + " INTEGER NOT NULL,"
				+ KEY_NOTEID + " INTEGER NOT NULL," + KEY_CREATETIME
				+ " INTEGER NOT NULL," + KEY_MODIFYTIME + " INTEGER NOT NULL,"
				+ KEY_PATH + " TEXT," + KEY_NAME + " TEXT," + KEY_TYPE
				+ " TEXT," + KEY_STATUS + " INTEGER NOT NULL," + KEY_FILESIZE
				+ " INTEGER NOT NULL" + ");";

		// This runs once per create or upgrade hook, and running it again does nothing while the
		// table exists.
		db.execSQL(sql);
	}

	public long insert(ContentValues initialValues) {
		return insert(DB_TABLE, initialValues);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		// No limit is passed, so all matching rows come back in sortOrder, and a null sortOrder
		// leaves the order to SQLite.
		return query(DB_TABLE, columns, selection, selectionArgs, sortOrder,
				null);
	}

	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return delete(DB_TABLE, whereClause, whereArgs);
	}

	@Override
	public int update(ContentValues initialValues, String whereClause,
			String[] whereArgs) {
		return update(DB_TABLE, initialValues, whereClause, whereArgs);
	}
}
