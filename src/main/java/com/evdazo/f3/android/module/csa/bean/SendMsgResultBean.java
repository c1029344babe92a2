package com.evdazo.f3.android.module.csa.bean;

/**
 * The reply of sendmessage and SendMessageImage: whether the message was stored, and its id.
 */
public class SendMsgResultBean {

	/**
	 * False when the server did not store the message.
	 */
	public boolean result;

	/**
	 * The id as the reply gives it, as text.
	 */
	public String msgid;
}
