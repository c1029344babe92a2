package com.evdazo.f3.android.module.snsc.entity;

import com.google.gson.Gson;

/**
 * Request bodies of the SNSC api.
 */
public class JsonEntity {

	/** MessagesInfo: a page of a circle's topics from the cursor curmsgid. */
	public static class SnsListJson {
		private String cid;
		private String curmsgid;
		private String ecid;
		/** "all" the newest page, "new" those after curmsgid, else those before it. */
		private String isnew;
		private String sorttype;
		private int uid;
		private String pagesize;

		public SnsListJson(String cid, String msgId, String ecid, String isNew, String sortType, int uid,
				String pageSize) {
			this.cid = cid;
			this.curmsgid = msgId;
			this.ecid = ecid;
			this.isnew = isNew;
			this.sorttype = sortType;
			this.uid = uid;
			this.pagesize = pageSize;
		}

		public String convert2json() {
			return new Gson().toJson(this);
		}
	}
}
