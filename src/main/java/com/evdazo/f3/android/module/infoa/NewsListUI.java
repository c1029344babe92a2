/*
 * Shows the news of this screen's module type, and the adapter is always filled from the local
 * table infoa_news_<moduleType>. initUIResource opens the database and creates the table.
 * initUIData shows what the table holds at once, then asks the server; a good reply replaces the
 * rows, and the list is read back from the table. Read flags survive a refresh because saveList
 * carries them over by msg_id, and updateReadInDB sets one by list position. The connection stays
 * open until onDestroy.
 */
package com.evdazo.f3.android.module.infoa;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;
import com.evdazo.f3.ec690597.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The InfoA news list: shows the module's news from the server, kept with each item's read state
 * in the table infoa_news_<module type>; without the server it shows what the table holds.
 */
public class NewsListUI extends UI {

	private ListView lvNews;
	private View mProgressBar;
	private NewsListAdapter adapter;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_infoa_newslist);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		tbSetBarTitleText(getIntent().getStringExtra("title"));
		lvNews = (ListView) findViewById(R.id.lv_news);
		mProgressBar = findViewById(R.id.mProgressBar);
		adapter = new NewsListAdapter(this);
		lvNews.setAdapter(adapter);
		// One connection is shared by every table method here and closed in onDestroy.
		db = new DataBaseHelper(this).getWritableDatabase();
		// msg_id is the primary key, so a second server item with the same MsgID is not inserted;
		// SQLiteDatabase.insert returns -1 for it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table() + " (msg_id INTEGER PRIMARY KEY, title TEXT,"
				+ " summary TEXT, icon_type INTEGER, icon_file_id INTEGER, is_read INTEGER)");
	}

	@Override
	public void initUIData() {
		// Cached rows appear at once, before any network reply.
		showList();
		mProgressBar.setVisibility(View.VISIBLE);
		new BaseTask<JSONObject>() {
			@Override
			public JSONObject doWork(Object... params) throws Exception {
				JSONObject request = new JSONObject();
				request.put("ECID", "690597");
				return new Response().execute(Constants.GET_NEWS_LIST_PATH + "?ModuleType=" + moduleType, request);
			}
		}.execute(new CallBack() {
			@Override
			public void doCallBack(Object result) {
				mProgressBar.setVisibility(View.GONE);
				JSONObject reply = (JSONObject) result;
				// A null or non-1 reply keeps the cached list. The network toast appears only when
				// no connection is available.
				if (reply == null || reply.optInt("Result") != 1) {
					if (!NetUtils.isNetworkAvailable(NewsListUI.this)) {
						EasyToast.showShort(R.string.global_failed_network);
					}
					return;
				}
				saveList(reply.optJSONArray("NewsList"));
				showList();
				// An empty table after a good reply means the server has no news for this module.
				if (adapter.getCount() == 0) {
					showShortToast(getString(R.string.global_request_nodata));
				}
			}
		});
	}

	/** Marks the row at this position read in the table. */
	public void updateReadInDB(int pos) {
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		// pos is mapped to a msg_id through the adapter's list, so that list must be the one last
		// read from the table.
		db.update(table(), cv, "msg_id=?", new String[] { String.valueOf(adapter.getNewsList().get(pos).getMsgID()) });
	}

	private String table() {
		return "infoa_news_" + moduleType;
	}

	/** Replaces the table's rows by the server's list, keeping the read state of the news it knew. */
	private void saveList(JSONArray list) {
		// Read ids are gathered before the delete wipes is_read. For example, if 7 was read and
		// the server sends 7 and 9, then 7 is stored read and 9 unread.
		Set<Integer> read = new HashSet<Integer>();
		for (NewsListBean bean : readList()) {
			if (bean.isRead()) {
				read.add(bean.getMsgID());
			}
		}
		// The delete and all inserts commit together. If a step throws, endTransaction rolls back
		// and the old rows stay.
		db.beginTransaction();
		try {
			db.delete(table(), null, null);
			// A null array just empties the table.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("msg_id", item.optInt("MsgID"));
				cv.put("title", item.optString("Title"));
				cv.put("summary", item.optString("Summary"));
				cv.put("icon_type", item.optInt("IconType"));
				cv.put("icon_file_id", item.optInt("IconFileID"));
				cv.put("is_read", read.contains(item.optInt("MsgID")) ? 1 : 0);
				db.insert(table(), null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<NewsListBean> readList() {
		List<NewsListBean> list = new ArrayList<NewsListBean>();
		Cursor c = db.query(table(), new String[] { "msg_id", "title", "summary", "icon_type", "icon_file_id", "is_read" },
				null, null, null, null, "rowid");
		while (c.moveToNext()) {
			list.add(new NewsListBean(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4),
					c.getInt(5) == 1));
		}
		c.close();
		return list;
	}

	private void showList() {
		adapter.setNewsList(readList());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
