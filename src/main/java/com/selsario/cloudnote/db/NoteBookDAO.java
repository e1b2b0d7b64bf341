/*
 * Holds the notebook table's name and column names, used as ContentValues keys and in selections.
 * The static hooks create the table on database create or open, and the instance methods run
 * SQLBase's generic insert, query, update, delete and drop calls on this table.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *笔记本数据库表，数据表notebook，封装数据表创建的SQL，表的信息，对表的增删改查的参数
 */
public class NoteBookDAO extends SQLBase {
	public static final String DB_TABLE = "notebook";

	public static final String KEY_ID = "id";
	public static final String KEY_NOTEBOOKID = "notebook_id";
	public static final String KEY_VERSION = "version";
	public static final String KEY_MEMBERID = "member_id";
	public static final String KEY_CREATETIME = "create_time";
	public static final String KEY_MODIFYTIME = "modify_time";
	public static final String KEY_NAME = "name";
	public static final String KEY_DEFAULT = "default_note";
	public static final String KEY_STATUS = "notebook_status";
	public static final String KEY_SEQNUM = "seq_num";

	public NoteBookDAO(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * CREATE TABLE IF NOT EXISTS makes this a no-op when the table already exists.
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
		// default_note is the only column with a default, -1, so an insert may omit it; every
		// other column is NOT NULL and must be supplied. SQLite does not enforce the CHAR(32)
		// length on name.
		String sql = "" + "CREATE TABLE IF NOT EXISTS `" + DB_TABLE + "` ("
				+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY," + KEY_NOTEBOOKID
				+ " INTEGER NOT NULL," + KEY_VERSION + " INTEGER NOT NULL,"
				+ KEY_MEMBERID + " INTEGER NOT NULL," + KEY_CREATETIME
				+ " INTEGER NOT NULL," + KEY_MODIFYTIME + " INTEGER NOT NULL,"
				+ KEY_NAME + " CHAR(32) NOT NULL," + KEY_DEFAULT
				+ " INTEGER NOT NULL DEFAULT -1," + KEY_STATUS
				+ " INTEGER NOT NULL," + KEY_SEQNUM + " INTEGER NOT NULL" + ");";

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
