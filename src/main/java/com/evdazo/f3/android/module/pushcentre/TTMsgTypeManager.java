/*
 * Reads and writes the message-type table, with every call under the DataBaseHelper.class lock and
 * the helper closed in finally. query joins each type with a count of its unread messages (status
 * 0, matched on type_id), so one read returns both. saveMsgType writes type data from the server.
 * setMsgStatus moves a type's unread messages to read, so that type's count is 0 on the next read.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息类型管理: the inbox's message types in t_msg_type. Database work of the inbox is serialised
 * on DataBaseHelper.class, as the pollers write from their own threads.
 */
public class TTMsgTypeManager {

	public static TTMessageType getMsgTypeByTypeId(Context context, String typeId) {
		// type_id is the server's id, not the row _id. If several rows share it, the first in
		// display order is returned; if none do, null is returned.
		List<TTMessageType> list = query(context, "type_id=?", new String[] { typeId });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every type in its order, with its unread count. */
	public static List<TTMessageType> getMsgTypes(Context context) {
		return query(context, null, null);
	}

	/**
	 * Saves a type fetched from the server: a new row, or the row with its id, whose status
	 * (the user's block) is kept.
	 */
	public static void saveMsgType(Context context, TTMessageType type) {
		ContentValues values = new ContentValues();
		values.put("type_id", type.getTypeId());
		values.put("ecid", type.getEcId());
		values.put("icon_key", type.getIconKey());
		values.put("name", type.getTypeName());
		values.put("version", type.getVersion());
		values.put("order_num", type.getOrder());
		synchronized (DataBaseHelper.class) {
			DataBaseHelper helper = new DataBaseHelper(context);
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// A positive _id means the type was read from this table, so its row is updated in
				// place. The default 0 of a new TTMessageType inserts a new row instead. status is
				// put only on insert, so an update leaves the stored value untouched.
				if (type.getId() > 0) {
					db.update(DataBaseHelper.TABLE_MSG_TYPE, values, "_id=?", new String[] { "" + type.getId() });
				} else {
					values.put("status", type.getStatus());
					db.insert(DataBaseHelper.TABLE_MSG_TYPE, null, values);
				}
			} finally {
				helper.close();
			}
		}
	}

	/** 全部标记为已读: marks every unread message of the type read. */
	public static boolean setMsgStatus(Context context, String typeId) {
		synchronized (DataBaseHelper.class) {
			DataBaseHelper helper = new DataBaseHelper(context);
			try {
				ContentValues values = new ContentValues();
				// The filter takes only status 0, so messages already at 1 or 2 are not touched.
				values.put("status", 1);
				helper.getWritableDatabase().update(DataBaseHelper.TABLE_MSG, values,
						"msg_type=? AND status=0", new String[] { typeId });
				// Returns true even when no row matched. It returns false only when the update
				// throws.
				return true;
			} catch (Exception e) {
				LogManager.logEx(e);
				return false;
			} finally {
				helper.close();
			}
		}
	}

	private static List<TTMessageType> query(Context context, String where, String[] args) {
		List<TTMessageType> list = new ArrayList<TTMessageType>();
		synchronized (DataBaseHelper.class) {
			DataBaseHelper helper = new DataBaseHelper(context);
			Cursor c = null;
			try {
				// The where fragment is prefixed with "t.", so "type_id=?" becomes "WHERE
				// t.type_id=?". The subquery counts the message rows whose msg_type equals the
				// type's type_id and whose status is 0. Rows are ordered by order_num, with
				// type_id breaking ties.
				c = helper.getReadableDatabase().rawQuery("SELECT t._id, t.type_id, t.ecid, t.icon_key,"
						+ " t.name, t.version, t.order_num, t.status, (SELECT COUNT(*) FROM "
						+ DataBaseHelper.TABLE_MSG + " m WHERE m.msg_type=t.type_id AND m.status=0) FROM "
						+ DataBaseHelper.TABLE_MSG_TYPE + " t" + (where == null ? "" : " WHERE t." + where)
						+ " ORDER BY t.order_num, t.type_id", args);
				while (c.moveToNext()) {
					TTMessageType type = new TTMessageType();
					type.setId(c.getInt(0));
					type.setTypeId(c.getInt(1));
					type.setEcId(c.getString(2));
					type.setIconKey(c.getString(3));
					type.setTypeName(c.getString(4));
					type.setVersion(c.getInt(5));
					type.setOrder(c.getInt(6));
					type.setStatus(c.getInt(7));
					// Column 8 is the subquery's unread count.
					type.unreadCount = c.getInt(8);
					list.add(type);
				}
			} finally {
				if (c != null) {
					c.close();
				}
				helper.close();
			}
		}
		return list;
	}
}
