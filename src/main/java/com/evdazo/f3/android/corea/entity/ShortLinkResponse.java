package com.evdazo.f3.android.corea.entity;

/**
 * Reply of the short-link service: result, and in data the short link.
 */
public class ShortLinkResponse {

	/**
	 * No setters, so the field names must match the reply's keys.
	 */
	private boolean result;
	private String data;

	public boolean isResult() {
		return result;
	}

	public String getData() {
		return data;
	}
}
