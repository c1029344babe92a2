package com.evdazo.f3.android.module.pushcentre;

/**
 * 消息: one message of the inbox, as stored in t_msg.
 */
public class TTMessage {

	/**
	 * id is the local row _id. msgId is the server's id, used in read reports and lookups.
	 */
	int id;
	String msgId;
	String title;
	String content;
	String sendTime;
	boolean locked;

	/** 0 unread, 1 read, 2 read and reported to the server. */
	int status;

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}
}
