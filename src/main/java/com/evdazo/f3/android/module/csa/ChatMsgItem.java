package com.evdazo.f3.android.module.csa;

/**
 * One chat message as the screen and the database hold it. Id is the database row id (as text),
 * MsgId the server's message id, or the send guid until the server has answered.
 */
public class ChatMsgItem {

	private boolean comMeg;
	/**
	 * The row id is kept as text, so store and compare it as a String.
	 */
	private String id;
	private String name;
	private String addTime;
	private String msgStr;
	private String imgurl;
	/** -1 failed, 0 sending, 1 sent. */
	private int status;
	private int csId;
	private int conId;
	private int msgId;
	/**
	 * Kept as a plain int with no meaning given here.
	 */
	private int msgType;

	public boolean isComMeg() {
		return comMeg;
	}

	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only -1, 0 and 1 have a meaning, as listed above.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getCsId() {
		return csId;
	}

	public void setCsId(int csId) {
		this.csId = csId;
	}

	public int getConId() {
		return conId;
	}

	public void setConId(int conId) {
		this.conId = conId;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
