package com.evdazo.f3.android.corea.personalcentre;

/**
 * The user centre's reply: success and a notice.
 */
public class BaseResponse {

	private boolean success;
	private String notice;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * The setters let a bean-based JSON parser fill the reply.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
