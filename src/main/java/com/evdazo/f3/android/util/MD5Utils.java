package com.evdazo.f3.android.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

	/**
	 * Signs request parameters: the MD5 (lower-case hex) of "key=value" pairs sorted by key and
	 * joined with "&".
	 */
	public static String md5Signature(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys, so the same parameters always give the same text. For example, {b=2,
		// a=1} gives "a=1&b=2". A null value appears as "null".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The mask keeps negative bytes to two hex digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
