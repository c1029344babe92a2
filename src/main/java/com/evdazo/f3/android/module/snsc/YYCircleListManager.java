package com.evdazo.f3.android.module.snsc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.module.snsc.entity.YYNickNameBean;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;

/**
 * The circles' members as last loaded (uid, phone number, nickname), so a topic posted here
 * shows the user's nickname in that circle.
 */
public class YYCircleListManager {

	/**
	 * One row per circle and uid.
	 */
	private static final String TABLE = "snsc_circle_member";

	/** The database with the members' table; close its helper when done. */
	private static SQLiteDatabase db(DataBaseHelper helper) {
		// Every call makes sure the table exists, so a first read on a fresh database does not
		// fail.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (cid INTEGER, uid INTEGER, msisdn TEXT, name TEXT, PRIMARY KEY (cid, uid))");
		return db;
	}

	/**
	 * static synchronized serialises on YYCircleListManager.class. Saving again replaces the
	 * member's phone number and name.
	 */
	public static synchronized void saveMember(Context context, int cid, int uid, String msisdn, String name) {
		DataBaseHelper helper = new DataBaseHelper(context);
		try {
			ContentValues values = new ContentValues();
			values.put("cid", cid);
			values.put("uid", uid);
			values.put("msisdn", msisdn);
			values.put("name", name);
			db(helper).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			helper.close();
		}
	}

	/** The user's nickname in the circle, or null when the circle's members are not known here. */
	public static synchronized YYNickNameBean checkNickNameBean(Context context, String phone, int cid, int uid) {
		DataBaseHelper helper = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			// A member matches by uid or by phone number within the circle. With several matches,
			// the first row the cursor yields is used.
			cursor = db(helper).query(TABLE, new String[] { "name" }, "cid=? AND (uid=? OR msisdn=?)",
					new String[] { "" + cid, "" + uid, phone }, null, null, null);
			return cursor.moveToFirst() ? new YYNickNameBean(cursor.getString(0)) : null;
		} catch (Exception e) {
			LogManager.logEx(e);
			// An error gives null, the same as an unknown member.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}
}
