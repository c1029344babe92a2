/*
 * Holds one share of a topic: the sharer's ids, name and photo, and an add time kept as a long
 * count of seconds. sid and uid can be set but have no getters in this class.
 */
package com.evdazo.f3.android.module.snsc.entity;

/**
 * One share of a topic: who shared it, and when (seconds).
 */
public class SnsTopicShareInfoEntity {

	private String sid;
	private String uid;
	private String username;
	private String userphoto;
	private long addtime;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
