package com.evdazo.f3.android.module.snsc.entity;

/**
 * The reply of MessageUpdateCountInfo: how many topics came after the newest one shown, how
 * many comments and likes about the user are unread, and when to ask again.
 */
public class MessageUpdateCountEntity {

	private boolean result;
	private Data data;

	public boolean isResult() {
		return result;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Absent numbers read as 0, Gson's default for an int, so a missing pollTime means 0 seconds.
	 */
	public static class Data {
		/** Seconds to the next poll. */
		private int pollTime;
		private int updateCount;
		private int aboutMeCount;

		public int getPollTime() {
			return pollTime;
		}

		public int getUpdateCount() {
			return updateCount;
		}

		public int getAboutMeCount() {
			return aboutMeCount;
		}
	}
}
