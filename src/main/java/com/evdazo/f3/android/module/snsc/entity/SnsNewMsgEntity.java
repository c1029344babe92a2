package com.evdazo.f3.android.module.snsc.entity;

/**
 * A comment or like about the user (MessageAboutMe): who, on which topic of which circle.
 */
public class SnsNewMsgEntity {

	/** 1 a comment or reply, 2 a like. */
	public int type;
	public String mid;
	public String uid;
	public String uname;
	public String headphoto;
	public String comments;
	/** The text of the topic it is about. */
	public String mcontent;
	/** Seconds since the epoch. */
	public String addtime;
	/**
	 * Private with accessors while the rest are public fields. Gson fills both alike.
	 */
	private String cid;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
