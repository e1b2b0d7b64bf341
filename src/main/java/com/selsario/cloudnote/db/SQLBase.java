/*
 * Base for table classes that share one SQLiteDatabase. Subclasses supply the table name and call
 * the protected helpers, which pass straight to the database. The abstract methods are the
 * table-free calls that callers use.
 */
package com.selsario.cloudnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *数据表基类，封装对同一个数据库的增删改查，子类给出表名
 */
public abstract class SQLBase {
	protected SQLiteDatabase db;

	public SQLBase(SQLiteDatabase database) {
		this.db = database;
	}

	protected void dropTable(String table) {
		db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	protected long insert(String table, ContentValues initialValues) {
		return db.insert(table, null, initialValues);
	}

	protected Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		// groupBy and having are always null. limit is a string such as "10", and null means no
		// limit.
		return db.query(table, columns, selection, selectionArgs, null, null,
				orderBy, limit);
	}

	protected int delete(String table, String whereClause, String[] whereArgs) {
		// Returns the number of rows deleted. A null whereClause deletes every row in the table.
		return db.delete(table, whereClause, whereArgs);
	}

	protected int update(String table, ContentValues initialValues,
			String whereClause, String[] whereArgs) {
		// Returns the number of rows changed. whereArgs fill the ? marks in whereClause in order.
		return db.update(table, initialValues, whereClause, whereArgs);
	}

	public abstract long insert(ContentValues initialValues);

	public abstract Cursor query(String[] columns, String selection,
			String[] selectionArgs, String sortOrder);

	public abstract int delete(String whereClause, String[] whereArgs);

	public abstract int update(ContentValues initialValues, String whereClause,
			String[] whereArgs);
}
