/*
 * Turns one page of the album list reply into PicaListBean objects, caches them per category in
 * pica_list_table_ plus the module type, and reads that cache back. parseJson hands the beans to
 * saveToDB and wraps them in a Result with the server's hasmore flag. getPicListFromDB returns the
 * same rows later, in load order. Because page 1 clears the category first, the cache holds pages
 * 1 to n of the latest load.
 */
package com.evdazo.f3.android.module.pica;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集列表：解析服务器返回的一页并缓存到本地，离线时读取缓存
 */
public class PicaListManager {

	/**
	 * Outcome of one page. succeed false means the request failed, and then picaListBeans is null.
	 * hasMorePage tells whether another page can be asked for.
	 */
	public static class Result {
		private boolean succeed;
		private boolean hasMorePage;
		private List<PicaListBean> picaListBeans;

		Result(boolean succeed, boolean hasMorePage, List<PicaListBean> picaListBeans) {
			this.succeed = succeed;
			this.hasMorePage = hasMorePage;
			this.picaListBeans = picaListBeans;
		}

		public boolean isSucceed() {
			return succeed;
		}

		public boolean isHasMorePage() {
			return hasMorePage;
		}

		public List<PicaListBean> getPicaListBeans() {
			return picaListBeans;
		}
	}

	/**
	 * Reads one page of the reply. A failed or missing reply gives a Result that did not
	 * succeed; a page without albums gives null. Page 1 replaces the category's cached list,
	 * later pages are added to it.
	 */
	public Result parseJson(Context context, JSONObject json, int categoryId, int pageIndex,
			String categoryName, int moduleType) {
		if (json == null || !json.optBoolean("result")) {
			return new Result(false, false, null);
		}
		// An empty page returns null rather than a Result, so callers must tell it apart from a
		// failure; nothing is written to the cache in that case.
		JSONArray array = json.optJSONArray("list");
		if (array == null || array.length() == 0) {
			return null;
		}
		List<PicaListBean> beans = new ArrayList<PicaListBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Category id and name come from the caller, not the item. Missing item fields become
			// 0 or an empty string through optInt and optString.
			beans.add(new PicaListBean(categoryId, categoryName, item.optInt("msgid"),
					item.optString("title"), item.optString("imgurl"), item.optInt("imgwidth"),
					item.optInt("imgheight"), item.optString("addtime"),
					item.optInt("favoritescount")));
		}
		// Only page 1 clears the category; for example, loading pages 1, 2 and 3 leaves all three
		// cached in that order.
		saveToDB(context, beans, categoryId, pageIndex == 1, moduleType);
		// A reply without "hasmore" reads as false, which ends paging.
		return new Result(true, json.optBoolean("hasmore"), beans);
	}

	private static void saveToDB(Context context, List<PicaListBean> beans, int categoryId,
			boolean replace, int moduleType) {
		String table = "pica_list_table_" + moduleType;
		DataBaseHelper db = new DataBaseHelper(context);
		SQLiteDatabase wDb = db.getWritableDatabase();
		// The delete and the inserts form one transaction, so a failure part way through rolls
		// back and the earlier cache stays whole.
		wDb.beginTransaction();
		try {
			if (replace) {
				// Only this category's rows are removed; other categories in the same module table
				// are kept.
				wDb.delete(table, "catagory_id=?", new String[] { String.valueOf(categoryId) });
			}
			for (PicaListBean bean : beans) {
				ContentValues cv = new ContentValues();
				cv.put("catagory_id", bean.getCategoryId());
				cv.put("catagory_name", bean.getCategoryName());
				cv.put("msg_id", bean.getMsgId());
				cv.put("title", bean.getTitle());
				cv.put("img_url", bean.getImgUrl());
				cv.put("img_width", bean.getImgWidth());
				cv.put("img_height", bean.getImgHeight());
				cv.put("time", bean.getAddTime());
				cv.put("favorites_count", bean.getFavoritesCount());
				wDb.insert(table, null, cv);
			}
			wDb.setTransactionSuccessful();
		} finally {
			wDb.endTransaction();
			db.close();
		}
	}

	/** The category's cached albums, in the order they were loaded. */
	public static List<PicaListBean> getPicListFromDB(Context context, int categoryId,
			int moduleType) {
		List<PicaListBean> beans = new ArrayList<PicaListBean>();
		DataBaseHelper db = new DataBaseHelper(context);
		// rowid order is insertion order, so appended pages follow the earlier ones. The getInt
		// and getString indexes follow the select's column order.
		Cursor c = db.getReadableDatabase().rawQuery("select catagory_id, catagory_name, msg_id,"
				+ " title, img_url, img_width, img_height, time, favorites_count from pica_list_table_"
				+ moduleType + " where catagory_id=? order by rowid",
				new String[] { String.valueOf(categoryId) });
		try {
			while (c.moveToNext()) {
				beans.add(new PicaListBean(c.getInt(0), c.getString(1), c.getInt(2),
						c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), c.getString(7),
						c.getInt(8)));
			}
		} finally {
			c.close();
			db.close();
		}
		return beans;
	}
}
