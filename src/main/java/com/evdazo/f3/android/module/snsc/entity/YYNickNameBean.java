package com.evdazo.f3.android.module.snsc.entity;

/**
 * A user's nickname in a circle.
 */
public class YYNickNameBean {

	/**
	 * Set only by the constructor; there is no setter.
	 */
	private String userName;

	public YYNickNameBean(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
