package com.evdazo.f3.android.module.snsc.entity;

import java.util.List;

/**
 * The reply of MessageInfoUpdate: the present state of cached topics. A state other than 0
 * means the topic is gone from the circle; the counts and pin of the others may have changed.
 */
public class MessageInfoUpdateEntity {

	private boolean result;
	private Data data;

	public boolean isResult() {
		return result;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Null when the reply has no list, since Gson leaves absent fields unset.
		 */
		private List<MInfoEntity> mInfo;

		public List<MInfoEntity> getMInfo() {
			return mInfo;
		}
	}

	public static class MInfoEntity {
		/**
		 * mid is a string here, while SnsTopicDetailsEntity keeps it as an int, so matching the
		 * two needs a conversion.
		 */
		private String mid;
		private int state;
		private int istop;
		private int thumbup;
		private int comscount;
		private int sharecount;

		public String getMid() {
			return mid;
		}

		public int getState() {
			return state;
		}

		public int getIstop() {
			return istop;
		}

		public int getThumbup() {
			return thumbup;
		}

		public int getComscount() {
			return comscount;
		}

		public int getSharecount() {
			return sharecount;
		}
	}
}
