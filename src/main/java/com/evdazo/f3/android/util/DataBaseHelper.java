package com.evdazo.f3.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Each module creates its own tables in it (per module type) when its
 * screen opens.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "f3_ec690597.db";

	/**
	 * onUpgrade changes nothing, so raising this version alters no table. Modules create their own
	 * tables with CREATE IF NOT EXISTS.
	 */
	public static final int DATABASE_VERSION = 1;

	/** The inbox's message types (PushB); status 1 = blocked by the user. */
	public static final String TABLE_MSG_TYPE = "t_msg_type";

	/** The inbox's messages (PushB); status 0 unread, 1 read, 2 read and reported. */
	public static final String TABLE_MSG = "t_msg";

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. type_id and msg_id are UNIQUE, so a
		// plain insert of a duplicate fails.
		db.execSQL("CREATE TABLE " + TABLE_MSG_TYPE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " type_id INTEGER UNIQUE, ecid TEXT, icon_key TEXT, name TEXT, version INTEGER,"
				+ " order_num INTEGER, status INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_MSG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " msg_id TEXT UNIQUE, msg_type INTEGER, from_user TEXT, title TEXT, content TEXT,"
				+ " send_time TEXT, locked INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Deletes the row with this _id from the table. */
	public void delete(String table, int id) {
		// These helpers leave the database open; the caller closes the helper.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "_id=?", new String[] { String.valueOf(id) });
	}

	/** Sets one column of the row with this _id. */
	public void updateColumnValues(String table, int id, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		getWritableDatabase().update(table, values, "_id=?", new String[] { "" + id });
	}
}
