package com.evdazo.f3.android.util;

import java.util.regex.Pattern;

public class Util {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** True for a mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
