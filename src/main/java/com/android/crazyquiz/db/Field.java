/*
 * Shared constants naming the SQLite database file, its schema version and table.
 */
package com.android.crazyquiz.db;

public class Field {
	public static String db_name = "crazywork.db";
	public static int DATABASE_VERSION = 1;
	
	//信息表
	public static String table_weibo = "weibo";
}
