package com.evdazo.f3.android.util.base;

import android.util.Base64;

/**
 * Base64 of uploaded media, without line breaks.
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
