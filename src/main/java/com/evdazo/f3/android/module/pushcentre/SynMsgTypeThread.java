/*
 * Runs the type sync on its own thread. It posts the user id to the module server's sync path, and
 * the anonymous Response's parseXML collects each MsgType element's Id and Version into a local
 * list. GetMsgTypeThreads are started only after execute returns with success. Nothing is started
 * when the reply fails or the call throws, and in that case the exception is only logged.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 同步消息类型: asks PushB SyncMsgType for the types and their versions, then starts a
 * GetMsgTypeThread for each, which fetches the type when it is new or newer than the stored one.
 */
public class SynMsgTypeThread extends Thread {

	private Context context;

	public SynMsgTypeThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Each entry is {type id, version}. The list is final so that the anonymous Response below
		// can add to it.
		final List<int[]> types = new ArrayList<int[]>();
		Response resp = new Response() {
			@Override
			public Response parseXML(Document doc) {
				Response r = super.parseXML(doc);
				// Types are read only from a reply that the base parser marks as successful.
				if (r.isResult()) {
					NodeList nodes = doc.getElementsByTagName("MsgType");
					for (int i = 0; i < nodes.getLength(); i++) {
						Element e = (Element) nodes.item(i);
						// getAttribute returns an empty string for a missing attribute, and
						// parseInt rejects that with NumberFormatException.
						types.add(new int[] { Integer.parseInt(e.getAttribute("Id")),
								Integer.parseInt(e.getAttribute("Version")) });
					}
				}
				return r;
			}
		};
		ContentValues cv = new ContentValues();
		cv.put("LoginMsisdn", new PreferencesManager(context).getUserId(""));
		cv.put("ECID", "690597");
		cv.put("MD5Verify", "abc");
		try {
			if (resp.execute(Constants.getModuleInterfaceServer(context)
					+ Constants.PUSHB_INTERFACE_ASYNC_MSGTYPE, cv).isResult()) {
				for (int[] type : types) {
					// The threads are started and not joined, so run returns while the fetches may
					// still be going.
					new GetMsgTypeThread(context, type[0], type[1]).start();
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}
}
