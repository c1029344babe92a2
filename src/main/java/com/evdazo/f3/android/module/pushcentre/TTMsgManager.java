/*
 * Stores and reads inbox messages in the message table. Every database access opens a fresh
 * DataBaseHelper inside a block synchronised on DataBaseHelper.class and closes it in finally, so
 * these calls can run from poller threads and the UI. receiveMessage is the write path: it makes
 * two PushB calls for the header and the body, then inserts with duplicates ignored, and posts a
 * notification and a broadcast only when a new row was added. Reads go through query, which maps
 * the selected columns to TTMessage objects, newest first.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 消息管理: the inbox's messages in t_msg. Database work is serialised on DataBaseHelper.class.
 */
public class TTMsgManager {

	/**
	 * Creating the channel with this id on every notification is allowed, because the platform
	 * keeps a channel that already exists.
	 */
	private static final String CHANNEL_ID = "pushb";

	/**
	 * Fetches the pushed message (PushB ReceiveNMS for its header, ReceiveNMSContent for its text),
	 * stores it, posts notification 0 and broadcasts the new message. A message already stored is
	 * not announced again.
	 */
	public static void receiveMessage(Context context, TTMessageNotify notify) {
		// Both requests send the same form: the user id, the ECID value and the message's server
		// id, taken from the notification's content.
		ContentValues cv = new ContentValues();
		cv.put("LoginMsisdn", new PreferencesManager(context).getUserId(""));
		cv.put("ECID", "690597");
		cv.put("MsgId", notify.getMsgContent());
		String server = Constants.getModuleInterfaceServer(context);
		try {
			XmlReply info = new XmlReply();
			XmlReply body = new XmlReply();
			// The body is requested only after the header call succeeds. If either call fails, the
			// method returns without storing anything.
			if (!info.execute(server + Constants.PUSHB_INTERFACE_ReceiveNMS_XMLINFO, cv).isResult()
					|| !body.execute(server + Constants.PUSHB_INTERFACE_RECEIVENMS, cv).isResult()) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("msg_id", notify.getMsgContent());
			values.put("from_user", notify.getFromUserId());
			// Node values come from each reply's saved document. XmlReply gives an empty string
			// when no document was parsed.
			values.put("msg_type", info.node("MsgTypeID"));
			values.put("title", info.node("Title"));
			values.put("send_time", info.node("SendTime"));
			// Only the exact text "1" counts as locked. Any other value, including an empty one,
			// stores 0.
			values.put("locked", "1".equals(info.node("Lock")) ? 1 : 0);
			values.put("content", body.node("Content"));
			long row;
			// The insert takes the class lock shared with every other inbox database call, so it
			// cannot interleave with a query or update running on another thread.
			synchronized (DataBaseHelper.class) {
				DataBaseHelper helper = new DataBaseHelper(context);
				try {
					// With CONFLICT_IGNORE, a row rejected by a constraint returns -1 instead of
					// throwing.
					row = helper.getWritableDatabase().insertWithOnConflict(DataBaseHelper.TABLE_MSG,
							null, values, SQLiteDatabase.CONFLICT_IGNORE);
				} finally {
					helper.close();
				}
			}
			// A result of -1 means nothing was inserted, so the notification and the broadcast are
			// skipped and a re-delivered push is not announced twice.
			if (row != -1) {
				notifyMessage(context, notify.getMsgContent(), info.node("Title"), body.node("Content"));
				context.sendBroadcast(new Intent(Constants.BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE));
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	/** Posts notification 0; tapping it opens the inbox as a launch from a push. */
	private static void notifyMessage(Context context, String msgId, String title, String content) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message's server id goes in the extra "key_message", where the inbox screen reads
		// it.
		Intent intent = new Intent(context, InboxIconUI.class);
		intent.putExtra("key_message", msgId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
		// PendingIntent, and its extras are replaced by those of the latest message.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(content).setContentIntent(pending)
				.setAutoCancel(true);
		// Notification channels exist only from Android O; on earlier versions the builder needs
		// no channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.pushcentre_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking under it.
		manager.notify(0, builder.build());
	}

	/** The server ids of the messages read and not yet reported, comma separated. */
	public static String getSendReportMsgIds(Context context) {
		StringBuilder ids = new StringBuilder();
		// With stored server ids "7" and "5", newest first, the result is "7,5". With no matching
		// rows the result is "".
		for (TTMessage msg : query(context, "status=1", new String[0])) {
			// The comma goes before every id except the first, so the result has no leading or
			// trailing separator.
			ids.append(ids.length() == 0 ? "" : ",").append(msg.msgId);
		}
		return ids.toString();
	}

	/** The message with this server id, or null. The flag is not used by lookups here. */
	public static TTMessage getMessagebyMsgID(Context context, String msgId, boolean flag) {
		List<TTMessage> list = query(context, "msg_id=?", new String[] { msgId });
		// If several rows share the server id, the newest one by _id is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Sets one column of the row with this database _id to value, through the helper's generic
	 * update and under the shared lock.
	 */
	public static void updateMessageById(Context context, int id, String column, String value) {
		synchronized (DataBaseHelper.class) {
			DataBaseHelper helper = new DataBaseHelper(context);
			try {
				helper.updateColumnValues(DataBaseHelper.TABLE_MSG, id, column, value);
			} finally {
				helper.close();
			}
		}
	}

	/** Adds the messages of the type, newest first, to the list; every message when typeId is null. */
	public static void getMessagesByMsgType(Context context, String typeId, List<TTMessage> list) {
		if (typeId == null) {
			// A null selection with null args makes query return every row.
			list.addAll(query(context, null, null));
		} else {
			list.addAll(query(context, "msg_type=?", new String[] { typeId }));
		}
	}

	public static void deleteMessage(Context context, int id) {
		synchronized (DataBaseHelper.class) {
			DataBaseHelper helper = new DataBaseHelper(context);
			try {
				// The id is bound as a string argument. Deleting an id that does not exist changes
				// nothing.
				helper.getWritableDatabase().delete(DataBaseHelper.TABLE_MSG, "_id=?", new String[] { "" + id });
			} finally {
				helper.close();
			}
		}
	}

	/**
	 * Passes where and args straight to SQLiteDatabase.query and orders by _id descending, so the
	 * latest insert comes first. The cursor indexes below follow the projection order, so the
	 * projection and the indexes must change together.
	 */
	private static List<TTMessage> query(Context context, String where, String[] args) {
		List<TTMessage> list = new ArrayList<TTMessage>();
		synchronized (DataBaseHelper.class) {
			DataBaseHelper helper = new DataBaseHelper(context);
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().query(DataBaseHelper.TABLE_MSG, new String[] { "_id",
						"msg_id", "title", "content", "send_time", "locked", "status" }, where, args, null, null, "_id DESC");
				while (c.moveToNext()) {
					TTMessage msg = new TTMessage();
					msg.id = c.getInt(0);
					msg.msgId = c.getString(1);
					msg.title = c.getString(2);
					msg.content = c.getString(3);
					msg.sendTime = c.getString(4);
					// Only the value 1 means locked, which matches what receiveMessage stores.
					msg.locked = c.getInt(5) == 1;
					msg.status = c.getInt(6);
					list.add(msg);
				}
			} finally {
				// c stays null if the query itself throws. The helper is closed in either case.
				if (c != null) {
					c.close();
				}
				helper.close();
			}
		}
		return list;
	}

	/** A PushB reply whose nodes are read after the call. */
	private static class XmlReply extends Response {

		/**
		 * The last parsed document, kept so that node can be called after execute returns. It is
		 * null until a reply has been parsed.
		 */
		private Document doc;

		@Override
		public Response parseXML(Document doc) {
			// The document is saved before delegating, so the base class's result handling is
			// unchanged.
			this.doc = doc;
			return super.parseXML(doc);
		}

		String node(String name) {
			// Returns an empty string instead of null when no reply was parsed, so callers can
			// store the value without a null check.
			return doc == null ? "" : getNodeByTagName(doc, name);
		}
	}
}
