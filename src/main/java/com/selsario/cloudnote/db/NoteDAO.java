/*
 * Holds the note table's name and column names, used as ContentValues keys and in selections by
 * callers. The static hooks build the table on database create or open, and the instance methods
 * run SQLBase's generic calls against this table; notes refer to their notebook only through the
 * notebook_id value.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *笔记数据库表，数据表note，封装数据表创建的SQL，表的信息，对表的增删改查的参数
 */
public class NoteDAO extends SQLBase {
	public static final String DB_TABLE = "note";

	public static final String KEY_ID = "id";
	public static final String KEY_NOTEID = "note_id";
	public static final String KEY_VERSION = "version";
	public static final String KEY_NOTEBOOKID = "notebook_id";
	public static final String KEY_CREATETIME = "create_time";
	public static final String KEY_MODIFYTIME = "modify_time";
	public static final String KEY_FAVOURITE = "favourite";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_STATUS = "note_status";
	public static final String KEY_SEQNUM = "seq_num";

	public NoteDAO(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * CREATE TABLE IF NOT EXISTS keeps an existing table and its rows.
	 */
	public static void onDBOpen(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * called in onUpgrade() of SQLiteOpenHelper
	 */
	public static void onDBUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (oldVersion == newVersion) {
			return;
		}
		updateTable(db);
	}

	/**
	 * called in onCreate() of SQLiteOpenHelper;
	 */
	public static void onDBCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private static void createTable(SQLiteDatabase db) {
		// title and content are the only nullable columns; longitude and latitude are REAL NOT
		// NULL, so a note with no location must still give values for both. notebook_id has no
		// foreign key, so SQLite does not check that the notebook exists.
		String sql = "" + "CREATE TABLE IF NOT EXISTS `" + DB_TABLE + "` ("
				+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY," + KEY_NOTEID
				+ " INTEGER NOT NULL," + KEY_VERSION + " INTEGER NOT NULL,"
				+ KEY_NOTEBOOKID + " INTEGER NOT NULL," + KEY_CREATETIME
				+ " INTEGER NOT NULL," + KEY_MODIFYTIME + " INTEGER NOT NULL,"
				+ KEY_FAVOURITE + " INTEGER NOT NULL," + KEY_TITLE
				+ " CHAR(128)," + KEY_CONTENT + " TEXT," + KEY_LONGITUDE
				+ " REAL NOT NULL," + KEY_LATITUDE + " REAL NOT NULL,"
				+ KEY_STATUS + " INTEGER NOT NULL," + KEY_SEQNUM
				+ " INTEGER NOT NULL" + ");";

		db.execSQL(sql);
	}

	private static void updateTable(SQLiteDatabase db) {

	}

	public void dropTable() {
		dropTable(DB_TABLE);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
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

	public long insert(ContentValues initialValues) {
		return insert(DB_TABLE, initialValues);
	}
}
