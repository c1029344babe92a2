package com.evdazo.f3.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Each module creates its own tables in it (per module type) when its
 * screen opens.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "f3_ec690597.db";

	public static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Deletes the row with this _id from the table. */
	public void delete(String table, int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "_id=?", new String[] { String.valueOf(id) });
	}
}
