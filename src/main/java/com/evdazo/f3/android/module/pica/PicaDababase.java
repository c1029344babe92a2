/*
 * Creates the four album tables for one module type. Each name ends in the module type, so modules
 * never share rows. The managers build the same names from moduleType and use these exact column
 * names, including the catagory spelling.
 */
package com.evdazo.f3.android.module.pica;

import android.database.sqlite.SQLiteDatabase;

/**
 * 图集模块的表，每个模块类型一套：分类、列表缓存、收藏及收藏的图片
 */
public class PicaDababase {

	/**
	 * IF NOT EXISTS makes repeated calls harmless and keeps existing rows, but it does not change
	 * the columns of a table that already exists.
	 */
	public static void createPicATable(int moduleType, SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS pica_category_table_" + moduleType
				+ " (catagory_id INTEGER, catagory_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pica_list_table_" + moduleType
				+ " (catagory_id INTEGER, catagory_name TEXT, msg_id INTEGER, title TEXT,"
				+ " img_url TEXT, img_width INTEGER, img_height INTEGER, time TEXT,"
				+ " favorites_count INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pica_collect_table_" + moduleType
				+ " (catagory_id INTEGER, catagory_name TEXT, msg_id INTEGER, time TEXT,"
				+ " img_height INTEGER, title TEXT, share_url TEXT, action_url TEXT,"
				+ " action_txt TEXT, img_url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pica_collect_img_table_" + moduleType
				+ " (catagory_id INTEGER, msg_id INTEGER, img_url TEXT, description TEXT)");
	}
}
