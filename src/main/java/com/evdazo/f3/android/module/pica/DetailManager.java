/*
 * Fetches a picture item's detail from the server, then either builds a DetailBean for display or
 * toggles that item's favorite state in local SQLite. Favorites live in two tables per module
 * type, one for the item and one for its images, both keyed by catagory_id and msg_id; for module
 * type 3 they are pica_collect_table_3 and pica_collect_img_table_3. Every database method except
 * isHaveMsgId holds dbLock, opens a new DataBaseHelper and closes it before returning. Errors are
 * logged and become false, null or empty results, and the outcome of a toggle reaches DetailUINew
 * only as handler messages.
 */
package com.evdazo.f3.android.module.pica;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片模块详细页的管理类，主要包含从服务器接受数据和收藏、取消收藏数据库的操作方法
 */
public class DetailManager {
	
	/**
	 * Shared monitor that serializes the locked database methods of this class.
	 */
	private static Object dbLock="dblock";

	/**
	 * getDetailFromServer(从服务器请求详细数据)
	 */
	public static DetailBean getDetailFromServer(DetailUINew context, JSONObject requestJson,
			int moduleType, int categoryId, String categoryName,
			int msgId, String addTime, int imgHeight, String imgUrl,
			boolean isCollectToLocal) {
		// Stays null when the request fails, when the result flag is false, and on every favorite
		// toggle; only the display path returns a bean.
		DetailBean detailBean = null;
		org.json.JSONObject jObject;
		Response response = new Response();
		try {
			// The module type goes into the query string, for example "?ModuleType=3", and
			// requestJson is passed along with it.
			jObject = response
					.execute(
							Constants.getPicA.GET_PICA_DETAIL_PATH+"?ModuleType=" + moduleType,
							requestJson);

			// optBoolean gives false when "result" is missing, so such a reply counts as a
			// failure; optString gives "" for any missing text field.
			if (jObject != null && jObject.optBoolean("result")) {
				detailBean = new DetailBean();
				String title = jObject.optString("title");
				String shareUrl = jObject.optString("shareurl");
				String actionUrl = jObject.optString("actionurl");
				String actiontxt = jObject.optString("actiontxt");
				JSONArray jArray = jObject.optJSONArray("details");
				List<Content> contents = new ArrayList<Content>();
				// A missing "details" array leaves contents empty instead of failing.
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						org.json.JSONObject jItem = jArray.optJSONObject(i);
						String detailId = jItem.optString("detailid");
						String imageUrl = jItem.optString("imgurl");
						String description = jItem.optString("description");
						contents.add(new Content(detailId, imageUrl,
								description));
					}
				}

				//收藏操作：已收藏则取消，否则写入本地数据库，结果通过handler通知
				if (isCollectToLocal) {
					// The item counts as saved only when both tables hold rows for it; if so the
					// favorite is removed, otherwise it is added.
					boolean flag = DetailManager.isHaveMsgId(context,
							moduleType, categoryId, msgId);
					if (flag) {
						//本地有就删除
						boolean isClear = DetailManager.clearMsgId(context,
								moduleType, categoryId, msgId);
						if (isClear) {
							context.getmHandler()
									.sendEmptyMessage(DetailUINew.HANDLER_PIC_CACLE_COLLECT_SUCESS);
						} else {
							context.getmHandler()
							.sendEmptyMessage(DetailUINew.HANDLER_PIC_CACLE_COLLECT_FAIL);
						}
					} else {
						//添加收藏
						if (contents != null && contents.size() > 0) {
							List<ImgUrl> imgUrls = new ArrayList<ImgUrl>();
							// The saved row keeps the thumbnail URL, height, time and category
							// name passed in by the caller, together with the text fields from the
							// reply.
							DetailBean collectBean = new DetailBean(categoryId,
									categoryName, msgId, title, shareUrl,
									actionUrl, actiontxt, addTime, imgHeight,
									imgUrl);
							for (int i = 0; i < contents.size(); i++) {
								imgUrls.add(new ImgUrl(categoryId, msgId,
										contents.get(i).getImageUrl(), contents
												.get(i).getDescription()));
							}
							// The detail row and the image rows go in separate transactions; a
							// failure in the second removes the detail row again.
							boolean result = saveCollectDetailToDB(context,
									moduleType, collectBean);
							if (result) {
								boolean isSaved = saveCollectImgToDB(context,
										moduleType, imgUrls);
								if (isSaved) {
									context.getmHandler()
											.sendEmptyMessage(DetailUINew.HANDLER_SAVE_PIC_SUCCESS);
								} else {
									clearMsgId(context, moduleType, categoryId, msgId);
									context.getmHandler()
											.sendEmptyMessage(DetailUINew.HANDLER_SAVE_PIC_FAIL);
								}
							} else {
								context.getmHandler().sendEmptyMessage(DetailUINew.HANDLER_SAVE_PIC_FAIL);
							}
						}
					}
				} else {
					// The display path puts the parsed contents into the bean, not a single image
					// URL.
					detailBean = new DetailBean(categoryId,
							categoryName, msgId, title, shareUrl,
							actionUrl, actiontxt, addTime, imgHeight,
							contents);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from the handler or the database, is logged and ends in
			// a null return.
			e.printStackTrace();
		}
		return detailBean;
	}

	/**
	 * 把收藏的详细数据存入本地数据库
	 */
	private static boolean saveCollectDetailToDB(
			Context context, int moduleType, DetailBean bean) {
		// Returns true once insert returns without throwing.
		boolean result = false;
		DataBaseHelper db = null;
		SQLiteDatabase wDb = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);
				wDb = db.getWritableDatabase();
				wDb.beginTransaction();
				ContentValues cv = getCV(bean);
				wDb.insert(
						"pica_collect_table_" + moduleType, null, cv);
				wDb.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wDb != null) {
					// endTransaction runs in finally before close; it commits only if
					// setTransactionSuccessful was reached and otherwise rolls back.
					wDb.endTransaction();
					wDb.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	private static boolean saveCollectImgToDB(
			Context context, int moduleType, List<ImgUrl> beans) {
		boolean result = false;
		DataBaseHelper db = null;
		SQLiteDatabase wDb = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);
				wDb = db.getWritableDatabase();
				wDb.beginTransaction();
				// An empty list commits an empty transaction and still returns true.
				if (beans.size() > 0) {
					// All image rows share one transaction, so they are committed together or
					// rolled back together.
					for (ImgUrl bean : beans) {
						ContentValues cv = getImgCV(bean);
						wDb.insert("pica_collect_img_table_"
								+ moduleType, null, cv);
					}
				}

				wDb.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wDb != null) {
					wDb.endTransaction();
					wDb.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	public static List<DetailBean> getCollectListFromDB(Context context,
			int moduleType, int categoryId) {
		// Returns every favorite in one category in cursor order; no rows or an error give an
		// empty list, never null.
		List<DetailBean> beans = new ArrayList<DetailBean>();
		DataBaseHelper db = null;
		Cursor cursor = null;
		DetailBean bean = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);
				SQLiteDatabase rDb = db.getReadableDatabase();
				String sql = "select * from "
						+ "pica_collect_table_" + moduleType
						+ " where catagory_id=" + categoryId;

				cursor = rDb.rawQuery(sql, null);

				// moveToFirst returns false on an empty result, so the loop is skipped.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						bean = getColllectListByCursor(cursor);
						beans.add(bean);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return beans;
	}

	public static DetailBean getCollectDetailFromDB(Context context,
			int moduleType, int categoryId, int msgId) {
		// Only the first matching row is read; null is returned when no row matches or the query
		// fails.
		DetailBean bean = null;
		DataBaseHelper db = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);
				SQLiteDatabase rDb = db.getReadableDatabase();
				String sql = "select * from "
						+ "pica_collect_table_" + moduleType
						+ " where catagory_id=" + categoryId + " and msg_id="
						+ msgId;
				cursor = rDb.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					bean = getColllectListByCursor(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return bean;
	}

	public static List<ImgUrl> getCollectImgFromDB(Context context,
			int moduleType, int categoryId, int msgId) {
		// Collects the image rows of one item; the list is empty when none match or the query
		// fails.
		List<ImgUrl> beans = new ArrayList<ImgUrl>();
		DataBaseHelper db = null;
		Cursor cursor = null;
		ImgUrl bean = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);
				SQLiteDatabase rDb = db.getReadableDatabase();
				String sql = "select * from "
						+ "pica_collect_img_table_" + moduleType
						+ " where catagory_id=" + categoryId + " and msg_id="
						+ msgId;
				cursor = rDb.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						bean = getColllectImgByCursor(cursor);
						beans.add(bean);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return beans;
	}

	/**
	 * isHaveMsgId(判断表中是否存在msgId)
	 */
	public static boolean isHaveMsgId(Context context, int moduleType,
			int categoryId, int msgId) {
		// True only when the item has a row in the detail table and at least one row in the image
		// table, so a detail row with no images counts as not saved. This method runs without
		// dbLock, and clearMsgId calls it while holding that lock.
		boolean result = false;
		DataBaseHelper db = new DataBaseHelper(context);
		Cursor cursor = null;
		Cursor imgcursor = null;
		try {
			String sql = "select * from "
					+ "pica_collect_table_" + moduleType
					+ " where catagory_id ='" + categoryId + "' and msg_id="
					+ msgId;
			cursor = db.getWritableDatabase().rawQuery(sql, null);
			String imgSQL = "select * from "
					+ "pica_collect_img_table_" + moduleType
					+ " where catagory_id ='" + categoryId + "' and msg_id="
					+ msgId;
			imgcursor = db.getWritableDatabase().rawQuery(imgSQL, null);
			if (cursor.moveToFirst() && imgcursor.moveToFirst()) {
				cursor.getInt(cursor.getColumnIndex("msg_id"));
				imgcursor.getInt(imgcursor.getColumnIndex("msg_id"));
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (imgcursor != null) {
				imgcursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public static boolean clearMsgId(Context context, int moduleType,
			int categoryId, int msgId) {
		// Deletes the item from both tables, then checks again with isHaveMsgId; the result is
		// true only when no matching pair of rows remains.
		boolean result = false;
		DataBaseHelper db = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);
				String contentSql = "DELETE FROM "
						+ "pica_collect_table_" + moduleType
						+ " where catagory_id=" + categoryId + " and msg_id =? ";
				// msgId is bound as an argument, while categoryId is joined into the statement
				// text.
				db.getWritableDatabase().execSQL(contentSql,
						new String[] { String.valueOf(msgId) });
				String imgSql = "DELETE FROM "
						+ "pica_collect_img_table_" + moduleType
						+ " where catagory_id=" + categoryId + " and msg_id =? ";
				db.getWritableDatabase().execSQL(imgSql,
						new String[] { String.valueOf(msgId) });
				boolean flag = DetailManager.isHaveMsgId(context, moduleType,
						categoryId, msgId);
				if (flag) {
					result = false;
				} else {
					result = true;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * Maps one detail-table row to a DetailBean; if a column read throws, the bean comes back with
	 * only the fields set before that point.
	 */
	private static DetailBean getColllectListByCursor(Cursor cursor) {
		DetailBean bean = null;
		if (cursor != null) {
			try {
				bean = new DetailBean();
				bean.setCategoryId(cursor.getInt(cursor
						.getColumnIndex("catagory_id")));
				bean.setCategoryName(cursor.getString(cursor
						.getColumnIndex("catagory_name")));
				bean.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
				bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				bean.setShareUrl(cursor.getString(cursor
						.getColumnIndex("share_url")));
				bean.setActionUrl(cursor.getString(cursor
						.getColumnIndex("action_url")));
				bean.setActiontxt(cursor.getString(cursor
						.getColumnIndex("action_txt")));
				bean.setAddTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setImgHeight(cursor.getInt(cursor
						.getColumnIndex("img_height")));
				bean.setImgUrl(cursor.getString(cursor
						.getColumnIndex("img_url")));
			} catch (Exception e) {
			}
		}
		return bean;
	}

	/**
	 * Maps one image-table row to an ImgUrl, with the same partial-bean result when a column read
	 * throws.
	 */
	private static ImgUrl getColllectImgByCursor(Cursor cursor) {
		ImgUrl bean = null;
		if (cursor != null) {
			try {
				bean = new ImgUrl();
				bean.setCategoryId(cursor.getInt(cursor
						.getColumnIndex("catagory_id")));
				bean.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
				bean.setImgUrl(cursor.getString(cursor
						.getColumnIndex("img_url")));
				bean.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
			} catch (Exception e) {
			}
		}
		return bean;
	}

	/**
	 * getCV(把详细的数据赋值到ContentValues)
	 */
	private static ContentValues getCV(DetailBean bean) {
		// Empty strings are left out of the insert, while a null value is still put and stored as
		// SQL NULL; the ids and the image height are always put.
		ContentValues cv = new ContentValues();
		cv.put("catagory_id", bean.getCategoryId());
		if (!("".equals(bean.getCategoryName()))) {
			cv.put("catagory_name", bean.getCategoryName());
		}
		cv.put("msg_id", bean.getMsgId());
		if (!("".equals(bean.getAddTime()))) {
			cv.put("time", bean.getAddTime());
		}
		cv.put("img_height", bean.getImgHeight());
		if (!("".equals(bean.getTitle()))) {

			cv.put("title", bean.getTitle());
		}
		if (!("".equals(bean.getShareUrl()))) {

			cv.put("share_url", bean.getShareUrl());
		}
		if (!("".equals(bean.getActionUrl()))) {

			cv.put("action_url", bean.getActionUrl());
		}
		if (!("".equals(bean.getActiontxt()))) {

			cv.put("action_txt", bean.getActiontxt());
		}
		if (!"".equals(bean.getImgUrl())) {

			cv.put("img_url", bean.getImgUrl());
		}
		return cv;
	}

	/**
	 * Image rows always carry both ids; the URL and description follow the same empty-string rule
	 * as getCV.
	 */
	private static ContentValues getImgCV(ImgUrl bean) {
		ContentValues cv = new ContentValues();
		cv.put("catagory_id", bean.getCategoryId());
		cv.put("msg_id", bean.getMsgId());

		if (!("".equals(bean.getImgUrl()))) {

			cv.put("img_url", bean.getImgUrl());
		}
		if (!("".equals(bean.getDescription()))) {

			cv.put("description", bean.getDescription());
		}
		return cv;
	}

	
}
