/*
 * Reads and writes a weibo table that holds one row of sina and qq login values, through DbHelper.
 * Every public method opens a writable database, does one operation and closes it again, so no
 * open handle is kept between calls. addWeibo first calls isWeiboExist, which opens and closes on
 * its own, and only then reopens to update or insert.
 */
package com.android.crazyquiz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.crazyquiz.bean.WeiBoitem;

public class WeiboDB {

	DbHelper dbHelper;
	SQLiteDatabase db;
	Context context;
	
	public WeiboDB(Context context) {
		this.context = context;
		dbHelper = new DbHelper(context, Field.db_name, null, Field.DATABASE_VERSION);
	}
	
	private void onOpen(){
		db = dbHelper.getWritableDatabase();
	}
	
	private void onClose(){
		db.close();
	}
	
	public void clearWeibo(){
		onOpen();
		// A null where clause deletes every row.
		db.delete(Field.table_weibo, null, null);
		onClose();
	}
	
	/**
	 * Returns an item with all fields null when there is no row; otherwise only the first row is
	 * read, each column by its position in the projection.
	 */
	public WeiBoitem queryWeibo(){
		WeiBoitem weiBoitem = new WeiBoitem();
		onOpen();
		Cursor cursor = db.query(Field.table_weibo, new String[]{"uid","sina_token","sina_expires","qq_openid","qq_token","qq_expires"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			weiBoitem.setUid(cursor.getString(0));
			weiBoitem.setSina_token(cursor.getString(1));
			weiBoitem.setSina_expires(cursor.getString(2));
			weiBoitem.setQq_openid(cursor.getString(3));
			weiBoitem.setQq_token(cursor.getString(4));
			weiBoitem.setQq_expires(cursor.getString(5));
		}
		cursor.close();
		onClose();
		return weiBoitem;
	}
	
	// For "qq": uid holds the expiry and secret the open id; for "sina": secret holds the lifetime in seconds
	public void addWeibo(String uid,String token,String secret,String weibotype){
		boolean isInsert = isWeiboExist();
		ContentValues contentValues = new ContentValues();
		
		// Any other weibotype leaves contentValues empty.
		if ("qq".equals(weibotype)) {
			contentValues.put("qq_openid", secret);
			contentValues.put("qq_token", token);
			contentValues.put("qq_expires", uid);
		} else if ("sina".equals(weibotype)) {
			contentValues.put("uid", uid);
			contentValues.put("sina_token", token);
			// Example: secret "3600" at time T stores T + 3,600,000 ms; a non-numeric secret
			// throws NumberFormatException before the database is opened.
			long expiresTime = System.currentTimeMillis() + Long.parseLong(secret)*1000;
			contentValues.put("sina_expires", expiresTime);
		}
		
		onOpen();
		if (isInsert) {
			// With a null where clause every row is updated, and only the columns put above
			// change, so the other provider's values are kept.
			db.update(Field.table_weibo, contentValues, null, null);
		} else {
			db.insert(Field.table_weibo, null, contentValues);
		}
		onClose();
	}
	
	public boolean isWeiboExist(){
		boolean exist = false;
		onOpen();
		Cursor curosr = db.query(Field.table_weibo, new String[]{"id"}, null, null, null, null, null);
		if (curosr.moveToFirst()) {
			exist = true;
		}
		curosr.close();
		onClose();
		return exist;
	}
}
