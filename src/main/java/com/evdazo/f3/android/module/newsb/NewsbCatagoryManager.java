/*
 * Reads and replaces the category rows in a module's newsb_catagory_<moduleType> table. Each call
 * opens its own database connection and closes it when done.
 */
package com.evdazo.f3.android.module.newsb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a module's categories in its table, in the server's order.
 */
public class NewsbCatagoryManager {

	public static List<NewsbCatagoryBean> getNewsCatagoryListFromDB(Context context, int moduleType) {
		List<NewsbCatagoryBean> list = new ArrayList<NewsbCatagoryBean>();
		SQLiteDatabase db = new DataBaseHelper(context).getReadableDatabase();
		// Ordering by rowid returns the categories in the order saveNewsCatagoryList inserted
		// them.
		Cursor c = db.query(NewsbDababase.catagoryTable(moduleType), new String[] { "catagory_id", "catagory_name" },
				null, null, null, null, "rowid");
		while (c.moveToNext()) {
			list.add(new NewsbCatagoryBean(c.getInt(0), c.getString(1)));
		}
		c.close();
		db.close();
		return list;
	}

	public static void saveNewsCatagoryList(Context context, int moduleType, List<NewsbCatagoryBean> list) {
		SQLiteDatabase db = new DataBaseHelper(context).getWritableDatabase();
		// The delete and the inserts commit as one unit. If an insert throws, the old categories
		// remain.
		db.beginTransaction();
		try {
			// This only clears and refills the table; createNewsTable must already have created
			// it.
			db.delete(NewsbDababase.catagoryTable(moduleType), null, null);
			for (NewsbCatagoryBean bean : list) {
				ContentValues cv = new ContentValues();
				cv.put("catagory_id", bean.getCategoryID());
				cv.put("catagory_name", bean.getCategoryName());
				db.insert(NewsbDababase.catagoryTable(moduleType), null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
