/*
 * Keeps each module type's album categories in its own table, pica_category_table_ plus the module
 * type, with the columns PicaDababase.createPicATable gives it. saveCategoryList overwrites the
 * whole table with a new list, and getCategoryListFromDB reads it back in the same order, so a
 * fetched list can be shown again without the network.
 */
package com.evdazo.f3.android.module.pica;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集分类在本地数据库中的存取
 */
public class CatagoryManager {

	/** Replaces the module's stored categories with the given ones, in their order. */
	public static void saveCategoryList(Context context, int moduleType, List<CategoryBean> beans) {
		DataBaseHelper db = new DataBaseHelper(context);
		SQLiteDatabase wDb = db.getWritableDatabase();
		// The delete and the inserts share one transaction: if an insert throws, endTransaction
		// runs without setTransactionSuccessful, the work is rolled back and the old list stays.
		// An empty list leaves the table empty.
		wDb.beginTransaction();
		try {
			wDb.delete("pica_category_table_" + moduleType, null, null);
			for (CategoryBean bean : beans) {
				ContentValues cv = new ContentValues();
				cv.put("catagory_id", bean.getCategoryID());
				cv.put("catagory_name", bean.getCategoryName());
				wDb.insert("pica_category_table_" + moduleType, null, cv);
			}
			wDb.setTransactionSuccessful();
		} finally {
			wDb.endTransaction();
			db.close();
		}
	}

	public static List<CategoryBean> getCategoryListFromDB(Context context, int moduleType) {
		List<CategoryBean> beans = new ArrayList<CategoryBean>();
		DataBaseHelper db = new DataBaseHelper(context);
		// Rows come back in rowid order, which is the order they were saved, since each save
		// rewrites the table; nothing saved gives an empty list.
		Cursor cursor = db.getReadableDatabase().rawQuery(
				"select catagory_id, catagory_name from pica_category_table_" + moduleType
						+ " order by rowid", null);
		try {
			while (cursor.moveToNext()) {
				beans.add(new CategoryBean(cursor.getInt(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return beans;
	}
}
