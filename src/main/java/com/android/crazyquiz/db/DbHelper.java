/*
 * Creates the local SQLite schema. On first open it makes one table, named by Field.table_weibo,
 * with an autoincrement id, a user id column and two pairs of token and expiry text columns.
 * onUpgrade is empty, so a version change leaves the existing table as it is.
 */
package com.android.crazyquiz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Field.table_weibo + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " uid TEXT, sina_token TEXT, sina_expires TEXT, qq_openid TEXT, qq_token TEXT, qq_expires TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
