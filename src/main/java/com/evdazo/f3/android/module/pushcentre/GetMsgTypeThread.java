/*
 * Brings one locally stored message type up to the server's version on a background thread. run
 * looks up the stored type by ID and calls async only when that type is missing or its version is
 * below versionNum. The Response parser in async builds msgType from the reply's ECID, IconKey,
 * Name, Version and Order nodes. On a successful result, the new type takes the old record's id
 * when one existed, is saved through TTMsgTypeManager, and an inbox-refresh broadcast is sent.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;

import org.w3c.dom.Document;

public class GetMsgTypeThread extends Thread {
	private Context context;
	/**
	 * Set only by the parser in async when the reply's result is true. run reads it after async
	 * returns.
	 */
	private TTMessageType msgType;
	private int msgTypeID;
	private int versionNum;
	private PreferencesManager preferenceManager;
	
	/**
	 * 根据传过来的 ,ID,获取相应的的消息类型对象
	 * 
	 * @param context
	 * @param msgtypeId
	 * @param ver
	 */
	public GetMsgTypeThread(Context context, int msgtypeId, int ver) {
		this.context = context;
		this.msgTypeID = msgtypeId;
		this.versionNum = ver;
		this.preferenceManager = new PreferencesManager(context);
	}

	@Override
	public void run() {
		try {
			// 获取消息类型
			TTMessageType msgTypeOld = TTMsgTypeManager.getMsgTypeByTypeId(context, msgTypeID + "");

			// 类型存在且版本号不低于服务器信息版本号，不更新消息类型
			if (msgTypeOld != null && msgTypeOld.getVersion() >= versionNum) {
				// Equal versions count as current. Example: local 3 and server 3 skip the request,
				// while local 2 and server 3 fetch.
				LogManager.d("本地消息类型版本不低于服务器版本，不进行更新");
			} else {
				LogManager.d("本地消息类型版本低于服务器版本，进行更新");
				Response result = async();
				if (result != null && result.isResult()) {
					if (msgTypeOld != null) {
						// The saved type carries the existing record's id instead of a new one.
						msgType.setId(msgTypeOld.getId());
					}
					// 消息类型保存到本地
					TTMsgTypeManager.saveMsgType(context, msgType);
					context.sendBroadcast(new Intent("com.evdazo.tt.ec690597.pushb.refresh_inbox_list"));
				}
			}
		} catch (Exception e) {

			LogManager.logEx(e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parsed Response from execute. If execute throws, the object returned is resp
	 * itself.
	 */
	private Response async() {

		Response resp = new Response() {
			public Response parseXML(Document doc) {
				Response r = new Response();
				try {
					this.getDefaultNode(doc, r);

					if (r.isResult()) {
						// 消息以XML形式返回，这里保存在消息类型对象中。
						msgType = new TTMessageType();
						// 这里从doc对象中提取需要字段并赋值给消息类型。

						msgType.setEcId(this.getNodeByTagName(doc, "ECID"));
						msgType.setIconKey(this.getNodeByTagName(doc,
								"IconKey"));
						msgType.setTypeId(msgTypeID);
						msgType.setTypeName(this.getNodeByTagName(doc,
								"Name"));
						// A Version that is not an integer throws here. The catch logs it, and
						// msgType keeps only the fields set before it while r keeps its result.
						msgType.setVersion(Integer.parseInt(this.getNodeByTagName(doc,
								"Version")));

						String order = this.getNodeByTagName(doc,
								"Order");
						// An empty Order becomes 0. Any other value goes through convertToInt with
						// 0 as the fallback.
						if (order.equalsIgnoreCase("")) {
							msgType.setOrder(0);
						} else {
							msgType.setOrder(StringUtil.convertToInt(order, 0));
						}
					}
				} catch (Exception ex) {
					LogManager.logEx(ex);
				}

				return r;
			}
		};

		ContentValues cv = new ContentValues();
		cv.put("LoginMsisdn", preferenceManager.getUserId(""));
		cv.put("MsgTypeID", msgTypeID);
		cv.put("ECID", "690597");
		cv.put("MD5Verify", "abc");
		Response r = resp;
		try {
			r = resp.execute(Constants.getModuleInterfaceServer(context)
					+ Constants.PUSHB_INTERFACE_GET_MSGTYPE, cv);
		} catch (Exception e) {
			LogManager.logEx(e);
		}

		return r;
	}

}
