/*
 * Holds the operation table's name and column names, used as ContentValues keys and in selections.
 * The static hooks create the table on database create or open, and the instance methods run
 * SQLBase's generic insert, query, update, delete and drop calls on this table.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *数据库操作表，数据表operation，封装数据表创建的SQL，表的信息，对表的增删改查的参数
 */
public class OperationDAO extends SQLBase {
	public static final String DB_TABLE = "operation";

	public static final String KEY_ID = "id";
	/**
	 * The constant is named for member but the column is user_id, so callers must use the constant
	 * rather than the column name.
	 */
	public static final String KEY_MEMBER_ID = "user_id";
	public static final String KEY_REQUEST_ID = "request_id";
	public static final String KEY_FUNCTION = "function";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_STATUS = "status";


	public OperationDAO(SQLiteDatabase database) {
		super(database);
	}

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
		// params is a BLOB and function is CHAR(255), a length SQLite does not enforce; all six
		// columns are NOT NULL with no defaults.
		String sql = "" + "CREATE TABLE IF NOT EXISTS `" + DB_TABLE + "` ("
				+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY," + KEY_MEMBER_ID
				+ " INTEGER NOT NULL," + KEY_REQUEST_ID + " INTEGER NOT NULL,"
				+ KEY_FUNCTION + " CHAR(255) NOT NULL," + KEY_PARAMS
				+ " BLOB NOT NULL," + KEY_STATUS + " INTEGER NOT NULL" + ");";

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
