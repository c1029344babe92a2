/*
 * Saves, reads, updates and deletes chat messages in the per-type, per-phone tables that
 * CsaDatabase creates. Every public method opens its own DataBaseHelper, does one job and closes
 * it again, all inside the shared dbLock monitor, so calls through this class run one at a time.
 * Each method rebuilds the table name inline. Any error, a missing table included, is caught and
 * printed, and the method returns its default value. Rows are written from getCV and read back
 * through getChatMsgItemByCursor, which undo each other's mapping, including the inverted incoming
 * flag.
 */
package com.evdazo.f3.android.module.csa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.module.csa.CsaDatabase.CSA_MESSAGE_TABLE;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageManager
{
	/**
	 * The monitor is a string literal, and Java interns literals, so any code that synchronizes on
	 * "dblock" shares this lock.
	 */
	private static Object dbLock = "dblock";

	/**
	 * A null or empty list returns true without touching the database. Otherwise it returns true
	 * only when the transaction reached setTransactionSuccessful.
	 */
	public static boolean saveMessageToDB(Context context,
			List<ChatMsgItem> beansList, int utype, String phoneNum)
	{
		boolean result = true;
		if (beansList == null || beansList.size() == 0)
		{
			return result;
		}
		DataBaseHelper dbHelper = null;
		result = false;
		SQLiteDatabase db = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				db = dbHelper.getWritableDatabase();
				// All inserts share one transaction, so an exception part way through rolls back
				// the whole batch.
				db.beginTransaction();
				for (int i = 0; i < beansList.size(); ++i)
				{
					ChatMsgItem item = beansList.get(i);

					ContentValues cv = getCV(item);
					// A duplicate message id breaks the UNIQUE column; insert reports that through
					// its return value (-1), not an exception, so the row is skipped and the rest still
					// commit. The row id is kept on the item, which the delete menu needs.
					item.setId(String.valueOf(db.insert(CSA_MESSAGE_TABLE.TABLE_NAME+"_"+"690597"+"_"+utype+"_"+phoneNum, null, cv)));
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (db != null)
				{
					// Without setTransactionSuccessful, endTransaction rolls back every insert
					// made in this call.
					db.endTransaction();
					db.close();
				}
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return result;
	}

	/**
	 * Returns the _id of the newest row, by row id, for this customer-service id, as text. It
	 * returns "0" when there is no row or when an error occurs.
	 */
	public static String getMaxId(Context context,int type, int mCsId, String phoneNum)
	{
		String maxId = "0";
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "select * from "
						+ CSA_MESSAGE_TABLE.TABLE_NAME+"_"+"690597"+"_"+type+"_"+phoneNum + " where "
						+ CSA_MESSAGE_TABLE.CSA_CS_ID + "=? order by _id desc";
				cursor = db.rawQuery(sql, new String[]
				{ String.valueOf(mCsId) });
				if (cursor.moveToFirst())
				{
					maxId = cursor.getString(cursor
							.getColumnIndex(CSA_MESSAGE_TABLE._ID));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (cursor != null)
					cursor.close();
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return maxId;
	}

	/**
	 * Returns the largest message id stored for this customer-service id, or 0 when there is none
	 * or an error occurs.
	 */
	public static int getMaxMsgId(Context context,int type, int mCsId, String phoneNum)
	{
		int maxId = 0;
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "select * from "
						+ CSA_MESSAGE_TABLE.TABLE_NAME+"_"+"690597"+"_"+type+"_"+phoneNum + " where "
						+ CSA_MESSAGE_TABLE.CSA_CS_ID
						+ "=? order by csa_msg_id desc";
				cursor = db.rawQuery(sql, new String[]
				{ String.valueOf(mCsId) });
				if (cursor.moveToFirst())
				{
					maxId = cursor.getInt(cursor
							.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (cursor != null)
					cursor.close();
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return maxId;
	}

	/**
	 * Returns the smallest message id as text. Unlike getMaxId, its empty or error result is "",
	 * not "0".
	 */
	public static String getMinId(Context context,int type, int mCsId, String phoneNum)
	{
		String minId = "";
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "select * from "
						+ CSA_MESSAGE_TABLE.TABLE_NAME+"_"+"690597"+"_"+type+"_"+phoneNum + " where "
						+ CSA_MESSAGE_TABLE.CSA_CS_ID
						+ "=? order by csa_msg_id asc";

				cursor = db.rawQuery(sql, new String[]
				{ String.valueOf(mCsId) });
				if (cursor.moveToFirst())
				{
					minId = cursor.getString(cursor
							.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (cursor != null)
					cursor.close();
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return minId;
	}

	/**
	 * Returns up to pageSize messages below the maxId bound, oldest first. When next is true,
	 * maxId itself is excluded, which suits loading the page before a message already on screen.
	 * When next is false, maxId is included.
	 */
	public static List<ChatMsgItem> getMessageListFromDB(Context context,int type,
			int curCsId, int maxId, int pageSize, boolean next, String phoneNum)
	{
		List<ChatMsgItem> beans = new ArrayList<ChatMsgItem>();
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "select * from " + CSA_MESSAGE_TABLE.TABLE_NAME
						+ "_" + "690597"+"_"+type+"_"+phoneNum+" where "
						+ CSA_MESSAGE_TABLE.CSA_CS_ID + " = " + (curCsId);
				if (next)
				{
					sql += " and " + CSA_MESSAGE_TABLE.CSA_MESSAGE_ID + " < "
							+ maxId;
				} else
				{
					sql += " and " + CSA_MESSAGE_TABLE.CSA_MESSAGE_ID + " <= "
							+ maxId;
				}
				// The descending order plus LIMIT keeps the pageSize highest ids under the bound.
				// With maxId 50, next true and pageSize 20 this yields ids 49 down to 30 when all
				// exist.
				sql += " Order by " + CSA_MESSAGE_TABLE.CSA_MESSAGE_ID
						+ " desc "+ " Limit " + pageSize + " Offset 0";
				cursor = db.rawQuery(sql, null);
				LogManager.d("GG", "本地存储条数：" + cursor.getCount());
				// Walking the cursor from last to first reverses the descending result, so the
				// list ends up in ascending id order, e.g. 30 up to 49.
				if (cursor.moveToLast())
				{
					while (!cursor.isBeforeFirst())
					{
						ChatMsgItem bean = getChatMsgItemByCursor(cursor);
						beans.add(bean);
						cursor.moveToPrevious();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (cursor != null)
					cursor.close();
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return beans;
	}

	/**
	 * Returns true whenever DataBaseHelper.delete did not throw. It reports nothing about whether
	 * a row matched.
	 */
	public static boolean deleteMsgFromDBById(Context context, String id,int type,
			String phoneNum)
	{
		boolean result = false;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);

				// A row id that cannot be parsed becomes 0 and is passed on as such.
				dbHelper.delete(CSA_MESSAGE_TABLE.TABLE_NAME+"_"+"690597"+"_"+type+"_"+phoneNum, StringUtil.convertToInt(id, 0));
				result = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return result;
	}

	public static boolean updateMsgIdAndStatusByGuid(Context context,
			int type, int msgId, String guid, int status,String phoneNum)
	{
		boolean result = false;
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				// Finds the row whose message id equals guid and rewrites that column with the
				// msgId, also setting the send status. The msgId is written as a quoted literal,
				// and SQLite's INTEGER affinity stores numeric text as an integer.
				String sql = "update " + CSA_MESSAGE_TABLE.TABLE_NAME
						+ "_" + "690597" + "_" + type + "_" + phoneNum
						+ " set " + CSA_MESSAGE_TABLE.CSA_MESSAGE_ID + " = '"
						+ msgId + "'," + CSA_MESSAGE_TABLE.CSA_SEND_STATUS
						+ " = " + status + " where "
						+ CSA_MESSAGE_TABLE.CSA_MESSAGE_ID + " = ?";
				db.execSQL(sql, new Object[]
				{ guid });
				result = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (cursor != null)
					cursor.close();
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return result;
	}

	/**
	 * Builds a ChatMsgItem from the cursor's current row. It returns null only for a null cursor.
	 * If a column read throws, the item comes back with only the fields set before the failure.
	 */
	private static ChatMsgItem getChatMsgItemByCursor(Cursor cursor)
	{
		ChatMsgItem bean = null;
		if (cursor != null)
		{
			try
			{
				bean = new ChatMsgItem();
				// Stored 0 means incoming, the inverse of getCV's mapping.
				if (cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_ISCOME_MSG)) == 0)
				{
					bean.setComMeg(true);
				} else
				{
					bean.setComMeg(false);
				}
				bean.setConId(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_CON_ID)));
				bean.setCsId(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_CS_ID)));
				bean.setMsgId(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID)));
				bean.setMsgStr(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_CONTENT)));
				bean.setMsgType(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_TYPE)));
				bean.setName(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_SEND_NAME)));
				bean.setAddTime(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_ADD_TIME)));
				bean.setStatus(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_SEND_STATUS)));
				bean.setId(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE._ID)));
				// Reads the column added by createMessageTable.
				bean.setImgurl(cursor.getString(cursor.getColumnIndex(CSA_MESSAGE_TABLE.CSA_IMG_URL)));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bean;
	}

	/**
	 * Maps an item to column values. Fields whose getter equals "" are left out, so those columns
	 * stay NULL on insert. The incoming flag and the send status are always written.
	 */
	private static ContentValues getCV(ChatMsgItem item)
	{
		ContentValues cv = new ContentValues();
		if (!"".equals(item.getMsgId()))
		{
			cv.put(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID,
					Integer.valueOf(item.getMsgId()));
		}

		if (!"".equals(item.getAddTime()))
		{
			cv.put(CSA_MESSAGE_TABLE.CSA_ADD_TIME, item.getAddTime());
		}

		if (!"".equals(item.getCsId()))
		{
			cv.put(CSA_MESSAGE_TABLE.CSA_CS_ID,
					Integer.valueOf(item.getCsId()));
		}

		if (!"".equals(item.getConId()))
		{
			cv.put(CSA_MESSAGE_TABLE.CSA_CON_ID,
					Integer.valueOf(item.getConId()));
		}

		if (!"".equals(item.getMsgStr()))
		{
			cv.put(CSA_MESSAGE_TABLE.CSA_MESSAGE_CONTENT, item.getMsgStr());
		}

		if (!"".equals(item.getMsgType()))
		{
			cv.put(CSA_MESSAGE_TABLE.CSA_MESSAGE_TYPE,
					Integer.valueOf(item.getMsgType()));
		}

		// Incoming messages are stored as 0 and all others as 1. getChatMsgItemByCursor reads them
		// back the same way.
		if (item.isComMeg())
			cv.put(CSA_MESSAGE_TABLE.CSA_ISCOME_MSG, Integer.valueOf("0"));
		else
			cv.put(CSA_MESSAGE_TABLE.CSA_ISCOME_MSG, Integer.valueOf("1"));

		if (!"".equals(item.getName()))
			cv.put(CSA_MESSAGE_TABLE.CSA_SEND_NAME, item.getName());
		
		if (!"".equals(item.getImgurl()))
			cv.put(CSA_MESSAGE_TABLE.CSA_IMG_URL, item.getImgurl());

		cv.put(CSA_MESSAGE_TABLE.CSA_SEND_STATUS, item.getStatus());

		return cv;
	}
}
