/*
 * Carries one page of likes on a topic: the likes, a flag for whether the server has more, and the
 * minmcid cursor that asks for the page after. The page's fields have getters only and nothing in
 * the class sets them. Each nested like holds ids, the liker's name and photo, and an add time.
 */
package com.evdazo.f3.android.module.snsc.entity;

import com.evdazo.f3.android.corea.entity.Response;

import java.util.List;

/**
 * A page of a topic's likes (GetMessageThumbup), newest first, with the cursor of the next page.
 */
public class SnsTopicDetailsLikedEntity extends Response<SnsTopicDetailsLikedEntity> {

	private String minmcid;
	private boolean hasmore;
	private List<MsgThumbUpListEntity> msgthumbup;

	public boolean getHasmore() {
		return hasmore;
	}

	public String getMinmcid() {
		return minmcid;
	}

	public List<MsgThumbUpListEntity> getMsgthumbup() {
		return msgthumbup;
	}

	/** One like: who liked the topic mid, and when (seconds). */
	public static class MsgThumbUpListEntity {
		private String mcid;
		private String mid;
		private String uid;
		private String uname;
		private String msisdn;
		private String headphoto;
		/**
		 * The add time is kept as a string here, while SnsTopicShareInfoEntity keeps its add time
		 * as a long.
		 */
		private String addtime;

		public String getMcid() {
			return mcid;
		}

		public void setMcid(String mcid) {
			this.mcid = mcid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public void setMsisdn(String msisdn) {
			this.msisdn = msisdn;
		}

		public String getHeadphoto() {
			return headphoto;
		}

		public void setHeadphoto(String headphoto) {
			this.headphoto = headphoto;
		}

		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
	}
}
