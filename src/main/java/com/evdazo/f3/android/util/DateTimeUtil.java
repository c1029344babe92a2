package com.evdazo.f3.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the short, reader-friendly time texts of the lists.
 */
public class DateTimeUtil {

	/** The date in the text, or null when the text does not match the pattern. */
	public static Date stringToDate(String str, String pattern) {
		try {
			// A new formatter on each call, because SimpleDateFormat must not be shared across
			// threads. A bad pattern or a null text also gives null.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * "刚刚" within a minute, "N分钟前" within the hour, then "今天 HH:mm", "昨天 HH:mm",
	 * "MM-dd HH:mm" this year and "yyyy-MM-dd HH:mm" before.
	 */
	public static String getFriendlyDate(long time) {
		long diff = System.currentTimeMillis() - time;
		// Times in the future (diff < 0) skip both relative texts and get a calendar label. 90
		// seconds ago gives "1分钟前" because the division rounds down.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar day = Calendar.getInstance();
		// Today's local midnight; moving it back one day gives the start of yesterday.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		if (time >= day.getTimeInMillis()) {
			return "今天 " + hm;
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= day.getTimeInMillis()) {
			return "昨天 " + hm;
		}
		if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
