/*
 * Passes SQLiteOpenHelper's create and upgrade callbacks to each table DAO class in turn, in the
 * same order for both. Each DAO runs its own SQL, so adding a table means adding its call to both
 * methods.
 */
package com.selsario.cloudnote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *创建数据库，对所有数据库表执行创建操作
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MemberDAO.onDBCreate(db);
		NoteBookDAO.onDBCreate(db);
		NoteDAO.onDBCreate(db);
		OperationDAO.onDBCreate(db);
		ResourceDAO.onDBCreate(db);
		StateDAO.onDBCreate(db);
	}

	/**
	 * SQLiteOpenHelper calls this when the stored database version is lower than the version given
	 * to the constructor; each DAO returns early on equal versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MemberDAO.onDBUpgrade(db, oldVersion, newVersion);
		NoteBookDAO.onDBUpgrade(db, oldVersion, newVersion);
		NoteDAO.onDBUpgrade(db, oldVersion, newVersion);
		OperationDAO.onDBUpgrade(db, oldVersion, newVersion);
		ResourceDAO.onDBUpgrade(db, oldVersion, newVersion);
		StateDAO.onDBUpgrade(db, oldVersion, newVersion);
	}	

}
