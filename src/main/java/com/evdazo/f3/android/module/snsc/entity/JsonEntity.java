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
		/**
		 * uid goes out as a JSON number while the other ids are strings.
		 */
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
			// Gson names the JSON keys after the fields, so renaming a field changes the request
			// body. A null string field is left out, since a plain Gson skips nulls.
			return new Gson().toJson(this);
		}
	}

	/** MessageComments: a comment on the topic mid, or a reply to the comment parentid of touserid. */
	public static class SendCommentEntity {
		private String cid;
		private String uid;
		private String mid;
		private String ecid;
		private String content;
		private String parentid;
		private String touserid;
		private String msisdn;
		/**
		 * Set only through their setters. Left unset they stay 0, and Gson still writes 0 for a
		 * primitive int.
		 */
		private int moduleId;
		private int moduleType;
		/** The @-mentioned users' ids, comma-separated. */
		public String touserids;

		public SendCommentEntity(String cid, String uid, String mid, String ecid, String content, String parentid,
				String touserid) {
			this.cid = cid;
			this.uid = uid;
			this.mid = mid;
			this.ecid = ecid;
			this.content = content;
			this.parentid = parentid;
			this.touserid = touserid;
		}

		public void setMsisdn(String msisdn) {
			this.msisdn = msisdn;
		}

		public void setModuleId(int moduleId) {
			this.moduleId = moduleId;
		}

		public void setModuleType(int moduleType) {
			this.moduleType = moduleType;
		}
	}

	/** GetMessageInfosByUID: a page of targetuid's topics older than curmsgid ("0" the newest), seen by uid. */
	public static class UserCenterInfo {
		private String ecid;
		private String curmsgid;
		/**
		 * targetuid and uid go out as numbers, curmsgid as a string.
		 */
		private int targetuid;
		private int uid;
		private int pagesize;

		public UserCenterInfo(String ecid, String curMid, int targetUid, int uid, int pageSize) {
			this.ecid = ecid;
			this.curmsgid = curMid;
			this.targetuid = targetUid;
			this.uid = uid;
			this.pagesize = pageSize;
		}
	}
}
