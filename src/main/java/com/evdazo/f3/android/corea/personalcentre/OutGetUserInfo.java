package com.evdazo.f3.android.corea.personalcentre;

/**
 * The reply of getUserInfo: a user's public profile.
 */
public class OutGetUserInfo {

	public static class OutGetUserInfoBean {
		private String name;
		/** The number, masked by the server unless the user made it public. */
		private String msisdn;
		private String signature;
		private String icon;
		/** 1 when the user shows the number to others. */
		private int phonePublic;
		/** 1 male, 2 female. */
		private int sex;

		public String getName() {
			return name;
		}

		public String getMsisdn() {
			return msisdn;
		}

		public String getSignature() {
			return signature;
		}

		public String getIcon() {
			return icon;
		}

		public int getPhonePublic() {
			return phonePublic;
		}

		public int getSex() {
			return sex;
		}

		/** The number to dial (dialable), or the number with its middle four digits hidden. */
		public String getSecurityMobileNum(boolean dialable) {
			// A null number or one shorter than 11 characters comes back unmasked, so the
			// substrings below never run out of range.
			if (dialable || msisdn == null || msisdn.length() < 11) {
				return msisdn;
			}
			// Keeps the first three and last four characters: "13812345678" gives "138****5678".
			// Longer numbers keep their whole middle hidden behind the same four stars.
			return msisdn.substring(0, 3) + "****" + msisdn.substring(msisdn.length() - 4);
		}
	}
}
