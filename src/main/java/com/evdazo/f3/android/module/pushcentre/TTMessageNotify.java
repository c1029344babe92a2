package com.evdazo.f3.android.module.pushcentre;

/**
 * 消息通知: one push announced by the server, before its message is fetched.
 */
public class TTMessageNotify {

	/** The push was found by polling SearchNMSPushs. */
	public static final int NOTIFY_FROM_SEARCH = 1;

	/**
	 * Stored as the message's from_user when it is received.
	 */
	private String fromUserId;

	/** The id of the message to fetch. */
	private String msgContent;

	private int notifFrom;

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	/**
	 * This holds the message id, not its text. It is sent as MsgId and stored as msg_id.
	 */
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setNotifFrom(int notifFrom) {
		this.notifFrom = notifFrom;
	}
}
