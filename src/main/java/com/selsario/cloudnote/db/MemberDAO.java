/*
 * Holds the member table's name and column names, used as ContentValues keys and in selections by
 * callers. The static hooks create the table when the database is created or opened, and the
 * instance methods pass this table's name to the generic SQLBase operations.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *会员数据库表，数据表member，封装数据表创建的SQL，表的信息，对表的增删改查的参数
 */
public class MemberDAO extends SQLBase {
	public static final String DB_TABLE = "member";

	public static final String KEY_ID = "id";
	public static final String KEY_USERID = "user_id";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_SYNVERSION = "synversion";

	public MemberDAO(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so this can run on every open.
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
		// Every column is NOT NULL with no default, so an insert missing any of them fails; SQLite
		// does not enforce the CHAR(128) lengths.
		String sql = "" + "CREATE TABLE IF NOT EXISTS `" + DB_TABLE + "` ("
				+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY," + KEY_USERID
				+ " INTEGER NOT NULL," + KEY_EMAIL + " CHAR(128) NOT NULL,"
				+ KEY_TOKEN + " CHAR(128) NOT NULL," + KEY_NICKNAME
				+ " CHAR(128) NOT NULL," + KEY_SYNVERSION + " INTEGER NOT NULL"
				+ ");";

		db.execSQL(sql);
	}

	private static void updateTable(SQLiteDatabase db) {

	}

	public void dropTable() {
		dropTable(DB_TABLE);
	}

	public long insert(ContentValues initialValues) {
		return insert(DB_TABLE, initialValues);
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
}
