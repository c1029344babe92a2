/*
 * Saves a fetched batch of about-me messages for one module type and user into its own table,
 * creating the table on first use. Each message is stored as its key columns plus its full Gson
 * JSON. The composite primary key covers module type, user, cid, mid, sender, type and addtime, so
 * only a message matching on all seven is overwritten by CONFLICT_REPLACE.
 */
package com.evdazo.f3.android.module.snsc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.module.snsc.entity.SnsNewMsgEntity;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.google.gson.Gson;

import java.util.List;

/**
 * The about-me messages of a circle (MessageAboutMe) kept per module type and user; a message
 * fetched again replaces its row.
 */
public class SnsMsgListManager {

	private static final String TABLE = "snsc_msg";

	/**
	 * Synchronised on this class, not on DataBaseHelper.class, so it excludes only other calls to
	 * this method. A failure partway through the list is logged, and the rows inserted before it
	 * remain.
	 */
	public static synchronized void saveMsgListToDB(Context context, List<SnsNewMsgEntity> list, int mt, int uid) {
		DataBaseHelper helper = new DataBaseHelper(context);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// CREATE TABLE IF NOT EXISTS makes this statement a no-op after the first call.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (mt INTEGER, uid INTEGER, cid TEXT, mid TEXT,"
					+ " from_uid TEXT, type INTEGER, addtime TEXT, json TEXT,"
					+ " PRIMARY KEY (mt, uid, cid, mid, from_uid, type, addtime))");
			Gson gson = new Gson();
			for (SnsNewMsgEntity msg : list) {
				ContentValues values = new ContentValues();
				values.put("mt", mt);
				values.put("uid", uid);
				values.put("cid", msg.getCid());
				values.put("mid", msg.mid);
				// from_uid is the message's own uid (its sender). The uid argument is the user the
				// list belongs to.
				values.put("from_uid", msg.uid);
				values.put("type", msg.type);
				values.put("addtime", msg.addtime);
				values.put("json", gson.toJson(msg));
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			helper.close();
		}
	}
}
