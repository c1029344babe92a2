/*
 * Defines the column names of the chat-message tables and creates one such table per type and
 * phone number. createMessageTable builds the table name from the base name, the fixed segment
 * 690597, the type and the phone number, the same pattern MessageManager repeats inline for every
 * query, so the two must change together. After creating the table it adds the image-URL column if
 * checkColumnExists does not find it, and it closes the database it was handed.
 */
package com.evdazo.f3.android.module.csa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evdazo.f3.android.util.LogManager;

public class CsaDatabase
{
	/**
	 * Column names shared by CsaDatabase and MessageManager; _ID comes from BaseColumns and serves
	 * as the row id.
	 */
	public static final class CSA_MESSAGE_TABLE implements BaseColumns
	{
		// 表名
		public static final String TABLE_NAME = "csa1_message_table";

		public static final String CSA_ADD_TIME = "csa_add_time";

		public static final String CSA_CS_ID = "csa_cs_id";

		public static final String CSA_CON_ID = "csa_con_id";

		public static final String CSA_IMG_URL = "csa_img_url";

		public static final String CSA_SEND_NAME = "csa_send_name";

		public static final String CSA_MESSAGE_ID = "csa_msg_id";

		public static final String CSA_SEND_STATUS = "csa_send_status";

		public static final String CSA_ISCOME_MSG = "csa_iscome_message";

		public static final String CSA_MESSAGE_TYPE = "csa_msg_type";

		public static final String CSA_MESSAGE_CONTENT = "csa_msg_content";

		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
	}

	public static void createMessageTable(int type, String phoneNum, SQLiteDatabase db, boolean ifUpdate)
	{
		// For type 1 and phone "123" this gives "csa1_message_table_690597_1_123".
		String table_name = CSA_MESSAGE_TABLE.TABLE_NAME+"_"+"690597"+"_"+type+"_"+phoneNum;
		// IF NOT EXISTS lets this run on every call without failing. The UNIQUE message-id column
		// makes an insert with a repeated id fail.
		String SQL_AC_CREATE_CHAT_CSA = "CREATE TABLE "
				+ " IF NOT EXISTS "+table_name+" (" + CSA_MESSAGE_TABLE._ID
				+ " INTEGER PRIMARY KEY , " + CSA_MESSAGE_TABLE.CSA_MESSAGE_ID
				+ " INTEGER UNIQUE, " + CSA_MESSAGE_TABLE.CSA_CON_ID
				+ " INTEGER, " + CSA_MESSAGE_TABLE.CSA_ISCOME_MSG
				+ " INTEGER, " + CSA_MESSAGE_TABLE.CSA_CS_ID + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_SEND_NAME + " TEXT, "
				+ CSA_MESSAGE_TABLE.CSA_ADD_TIME + " TEXT, "
				+ CSA_MESSAGE_TABLE.CSA_MESSAGE_TYPE + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_SEND_STATUS + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_MESSAGE_CONTENT + " TEXT "
				+ ");";
		db.execSQL(SQL_AC_CREATE_CHAT_CSA);

		try
		{
			// The CREATE statement never lists the image-URL column, so a new table always gets it
			// here right after creation.
			String txtColumn = CSA_MESSAGE_TABLE.CSA_IMG_URL;
			if (!checkColumnExists(db, table_name, txtColumn))
			{
				String SQL_INIT_CSA_MESSAGE = "ALTER TABLE " + table_name
						+ " ADD COLUMN " + CSA_MESSAGE_TABLE.CSA_IMG_URL
						+ " TEXT; ";
				db.execSQL(SQL_INIT_CSA_MESSAGE);
				LogManager.d("csa: add column " + txtColumn);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Callers must not reuse db after this call. If the CREATE above throws, this line is not
		// reached.
		db.close();
	}

	/**
	 * Tests for a column by matching its name as text inside the table's stored SQL in
	 * sqlite_master. It returns false when the table is missing or the query throws.
	 */
	private static boolean checkColumnExists(SQLiteDatabase db,
			String tableName, String columnName)
	{
		boolean result = false;
		Cursor cursor = null;
		try
		{
			/*
			 * SELECT * FROM sqlite_master WHERE name = $tableName AND sql LIKE
			 * %$columnName%
			 */
			String selectSql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(selectSql, new String[]
			{ tableName, "%" + columnName + "%" });
			if (cursor != null && cursor.moveToFirst())
			{
				result = true;
			} else
			{
				result = false;
			}
		} catch (Exception e)
		{
		} finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

}
