package com.evdazo.f3.android.util.base;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The current time as yyyyMMddHHmmssSSS, used for file names. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** A text's line breaks as HTML line breaks; null gives "". */
	public static String getHtmlString(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\r\n", "\n").replace("\n", "<br/>");
	}

	public static String toMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(str.hashCode());
		}
	}

	/** Same check as isNullOrEmpty. */
	public static boolean isStringEmpty(String str) {
		return isNullOrEmpty(str);
	}

	/** The current time in the given pattern, e.g. "yyyy-MM-dd HH:mm". */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** The number in the text, or def when it is none. */
	public static int convertToInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
