package com.evdazo.f3.android.corea.entity;

/**
 * The same {"success", "notice", "data"} envelope as Response, as the wap (user centre) actions
 * send it.
 */
public class Response4Java<T> extends Response<T> {

	/**
	 * This only mirrors isSuccess(); both read the same field.
	 */
	public boolean success() {
		return isSuccess();
	}
}
