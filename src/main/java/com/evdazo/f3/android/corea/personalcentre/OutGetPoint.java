/*
 * Holds the parsed point!getPoint reply as one nested bean with four point amounts and four share
 * flags, one amount and one flag per platform. OutGetPoint only adds this bean to what
 * BaseResponse carries. The bean stays null until setBean is called. The amounts are kept as text,
 * so any caller that needs numbers must parse them itself.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * The reply of point!getPoint: the points each platform's share earns, and whether today's share
 * on it is done (1) or not (0).
 */
public class OutGetPoint extends BaseResponse {

	/**
	 * Null until setBean is called, so readers must check it before use.
	 */
	private OutGetPointBean bean;

	public OutGetPointBean getBean() {
		return bean;
	}

	public void setBean(OutGetPointBean bean) {
		this.bean = bean;
	}

	public static class OutGetPointBean {
		/**
		 * Kept as strings: a missing amount reads as null, not 0, and callers compare or parse the
		 * text themselves.
		 */
		private String shareWeiBoPointNum;
		private String shareWeiXinPointNum;
		private String shareWeiXinFriendsPointNum;
		private String shareQqPointNum;
		/**
		 * Java's field default makes each flag 0 (not shared today) until a setter writes it.
		 */
		private int isTodayShareWeiBo;
		private int isTodayShareWeiXin;
		private int isTodayShareWeiXinFriends;
		private int isTodayShareQq;

		public String getShareWeiBoPointNum() {
			return shareWeiBoPointNum;
		}

		public void setShareWeiBoPointNum(String shareWeiBoPointNum) {
			this.shareWeiBoPointNum = shareWeiBoPointNum;
		}

		public String getShareWeiXinPointNum() {
			return shareWeiXinPointNum;
		}

		public void setShareWeiXinPointNum(String shareWeiXinPointNum) {
			this.shareWeiXinPointNum = shareWeiXinPointNum;
		}

		public String getShareWeiXinFriendsPointNum() {
			return shareWeiXinFriendsPointNum;
		}

		public void setShareWeiXinFriendsPointNum(String shareWeiXinFriendsPointNum) {
			this.shareWeiXinFriendsPointNum = shareWeiXinFriendsPointNum;
		}

		public String getShareQqPointNum() {
			return shareQqPointNum;
		}

		public void setShareQqPointNum(String shareQqPointNum) {
			this.shareQqPointNum = shareQqPointNum;
		}

		public int getIsTodayShareWeiBo() {
			return isTodayShareWeiBo;
		}

		public void setIsTodayShareWeiBo(int isTodayShareWeiBo) {
			this.isTodayShareWeiBo = isTodayShareWeiBo;
		}

		public int getIsTodayShareWeiXin() {
			return isTodayShareWeiXin;
		}

		public void setIsTodayShareWeiXin(int isTodayShareWeiXin) {
			this.isTodayShareWeiXin = isTodayShareWeiXin;
		}

		public int getIsTodayShareWeiXinFriends() {
			return isTodayShareWeiXinFriends;
		}

		public void setIsTodayShareWeiXinFriends(int isTodayShareWeiXinFriends) {
			this.isTodayShareWeiXinFriends = isTodayShareWeiXinFriends;
		}

		public int getIsTodayShareQq() {
			return isTodayShareQq;
		}

		public void setIsTodayShareQq(int isTodayShareQq) {
			this.isTodayShareQq = isTodayShareQq;
		}
	}
}
