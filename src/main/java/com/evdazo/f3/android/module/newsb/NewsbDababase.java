/*
 * Names and creates the per-module category table; for example, module type 5 gives
 * newsb_catagory_5.
 */
package com.evdazo.f3.android.module.newsb;

import android.database.sqlite.SQLiteDatabase;

/**
 * NewsB's table: the categories of one module type.
 */
public class NewsbDababase {

	public static String catagoryTable(int moduleType) {
		return "newsb_catagory_" + moduleType;
	}

	public static void createNewsTable(int moduleType, SQLiteDatabase db) {
		// IF NOT EXISTS makes repeated calls harmless. The table has no key, so duplicate ids are
		// stored as given.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + catagoryTable(moduleType)
				+ " (catagory_id INTEGER, catagory_name TEXT)");
	}
}
