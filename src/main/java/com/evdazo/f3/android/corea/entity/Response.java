package com.evdazo.f3.android.corea.entity;

/**
 * The JSON envelope of the platform's api replies: {"success", "notice", "data"}.
 */
public class Response<T> {

	/**
	 * There are no setters, so a parser that writes fields directly, such as Gson, fills these
	 * from the reply keys.
	 */
	private boolean success;
	private String notice;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public String getNotice() {
		return notice;
	}

	public T getData() {
		return data;
	}
}
