package com.evdazo.f3.android.module.snsc.indexablelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The users chosen to be @-mentioned in the topic being written.
 */
public class NowContackList {

	/**
	 * Shared by every screen and never emptied in this class; SnsSendActivityNew clears it before
	 * adding newly chosen users.
	 */
	public static List<Contact> mNowSelectContact = new ArrayList<Contact>();

	public static class Contact {
		private String userId;
		private String userName;

		public Contact(String userId, String userName) {
			this.userId = userId;
			this.userName = userName;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}
	}
}
