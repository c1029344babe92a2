package com.evdazo.f3.android.module.snsc.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic cache: the topics of a circle as one user saw them, per module type. A topic posted
 * here keeps a negative (temporary) mid until the server has confirmed it.
 */
public class SnsTopicListManager {

	/** How many cache reads or writes failed. */
	public static int sErrorCount = 0;

	private static final String TABLE = "snsc_topic";
	private static final String WHERE = "mt=? AND uid=? AND cid=?";
	/**
	 * Pinned topics come first, then unsent ones ("mid < 0" is 1 for a temporary mid and 0
	 * otherwise), then confirmed topics newest mid first.
	 */
	private static final String ORDER = "istop DESC, mid < 0 DESC, mid DESC";

	private static Gson sGson = new Gson();

	/** The database with the cache's table; close its helper when done. */
	private static SQLiteDatabase db(DataBaseHelper helper) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (mt INTEGER, uid INTEGER, cid INTEGER, mid INTEGER,"
				+ " istop INTEGER, json TEXT, PRIMARY KEY (mt, uid, cid, mid))");
		return db;
	}

	private static String[] key(int mt, int uid, int cid) {
		return new String[] { "" + mt, "" + uid, "" + cid };
	}

	private static String[] key(int mt, int uid, int cid, int mid) {
		return new String[] { "" + mt, "" + uid, "" + cid, "" + mid };
	}

	/**
	 * All cache methods lock the class, so reads and writes run one at a time in this process. On
	 * an error the rows read so far are returned, which may be none.
	 */
	private static synchronized List<SnsTopicDetailsEntity> query(Context context, String where, String[] args,
			String limit) {
		List<SnsTopicDetailsEntity> list = new ArrayList<SnsTopicDetailsEntity>();
		DataBaseHelper helper = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			cursor = db(helper).query(TABLE, new String[] { "json" }, where, args, null, null, ORDER, limit);
			while (cursor.moveToNext()) {
				list.add(sGson.fromJson(cursor.getString(0), SnsTopicDetailsEntity.class));
			}
		} catch (Exception e) {
			sErrorCount++;
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return list;
	}

	private static synchronized void save(Context context, SnsTopicDetailsEntity entity, int mt, int uid, int cid) {
		DataBaseHelper helper = new DataBaseHelper(context);
		try {
			ContentValues values = new ContentValues();
			values.put("mt", mt);
			values.put("uid", uid);
			values.put("cid", cid);
			values.put("mid", entity.getMid());
			values.put("istop", entity.getIstop());
			values.put("json", sGson.toJson(entity));
			// REPLACE turns every save into an upsert: a topic already cached under the same mid
			// is overwritten. This is why insert, update and list saves all share this method.
			db(helper).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			sErrorCount++;
			LogManager.logEx(e);
		} finally {
			helper.close();
		}
	}

	private static synchronized void delete(Context context, String where, String[] args) {
		DataBaseHelper helper = new DataBaseHelper(context);
		try {
			db(helper).delete(TABLE, where, args);
		} catch (Exception e) {
			sErrorCount++;
			LogManager.logEx(e);
		} finally {
			helper.close();
		}
	}

	/** The topics posted here that the server has not confirmed yet. */
	public static List<SnsTopicDetailsEntity> getErrorTopicListFromDB(Context context, int mt, int uid, int cid) {
		return query(context, WHERE + " AND mid<0", key(mt, uid, cid), null);
	}

	public static List<SnsTopicDetailsEntity> getTopicPageListFromDB(Context context, int mt, int uid, int cid,
			int page, int size) {
		// SQLite's "offset,count" limit with page counted from 0. For example, page 2 and size 20
		// give "40,20", which is rows 41 to 60.
		return query(context, WHERE, key(mt, uid, cid), (page * size) + "," + size);
	}

	/** The largest confirmed mid in the cache, 0 when there is none. */
	public static int getMaxId(Context context, int mt, int uid, int cid) {
		return bound(context, "MAX", "", mt, uid, cid);
	}

	/** The smallest confirmed mid of the unpinned topics in the cache, 0 when there is none. */
	public static int getMinId(Context context, int mt, int uid, int cid) {
		return bound(context, "MIN", " AND istop=0", mt, uid, cid);
	}

	/**
	 * fn and the extra condition are pasted into the SQL, so only the fixed texts from getMaxId
	 * and getMinId belong here. mid>0 keeps temporary mids out of both bounds.
	 */
	private static synchronized int bound(Context context, String fn, String and, int mt, int uid, int cid) {
		DataBaseHelper helper = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			cursor = db(helper).rawQuery("SELECT " + fn + "(mid) FROM " + TABLE + " WHERE " + WHERE + " AND mid>0" + and,
					key(mt, uid, cid));
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			sErrorCount++;
			LogManager.logEx(e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}

	/** Drops the cached server topics; topics still waiting to be sent stay. */
	public static void deleteTopicListFromCache(Context context, int mt, int uid, int cid) {
		delete(context, WHERE + " AND mid>0", key(mt, uid, cid));
	}

	public static void insertTopicToDB(Context context, SnsTopicDetailsEntity entity, int mt, int uid, int cid) {
		save(context, entity, mt, uid, cid);
	}

	public static void saveTopicListToDB(Context context, List<SnsTopicDetailsEntity> list, int mt, int uid,
			int cid) {
		for (SnsTopicDetailsEntity entity : list) {
			save(context, entity, mt, uid, cid);
		}
	}

	public static void updateTopic(Context context, int mt, int uid, int cid, SnsTopicDetailsEntity entity) {
		save(context, entity, mt, uid, cid);
	}

	public static void updateTopicDeal(Context context, int mt, int uid, int cid, SnsTopicDetailsEntity entity) {
		save(context, entity, mt, uid, cid);
	}

	/**
	 * uid is bound exactly as given, so it must be the same decimal text as the int uid the topic
	 * was saved with.
	 */
	public static void deleteTopic(Context context, int mt, String uid, int cid, int mid) {
		delete(context, WHERE + " AND mid=?", new String[] { "" + mt, uid, "" + cid, "" + mid });
	}

	/** Gives a topic posted here the mid the server gave it. */
	public static synchronized void updateTopicStatus(Context context, int mt, int uid, int cid, int newMid,
			int tempMid) {
		List<SnsTopicDetailsEntity> list = query(context, WHERE + " AND mid=?", key(mt, uid, cid, tempMid), null);
		if (list.isEmpty()) {
			return;
		}
		SnsTopicDetailsEntity entity = list.get(0);
		delete(context, WHERE + " AND mid=?", key(mt, uid, cid, tempMid));
		entity.setMid(newMid);
		entity.sendStatus = 2;
		save(context, entity, mt, uid, cid);
	}
}
