/*
 * Carries one comment with its author and, for a reply, the user it answers. The comment adapter
 * reads the name, photo, time, text and reply fields to build a row.
 */
package com.evdazo.f3.android.module.snsc.entity;

import java.io.Serializable;

/**
 * One comment on a topic, or a reply to another user's comment (parentid, touserid).
 */
public class SnsTopicCommentInfoEntity implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String mcid;
	private String mid;
	private String uid;
	private String uname;
	private String msisdn;
	private String headphoto;
	/**
	 * "0" marks a top-level comment; the adapter adds a reply prefix for any other value.
	 */
	private String parentid;
	private String touserid;
	/**
	 * The name in the reply prefix; when it is null, a reply shows with no prefix.
	 */
	private String tousername;
	private String tomsisdn;
	private String touserphoto;
	/**
	 * May contain the mark that the adapter strips before display.
	 */
	private String comments;
	/**
	 * Seconds since the epoch; the adapter multiplies it by 1000 to get milliseconds.
	 */
	private long addtime;

	public String getMcid() {
		return mcid;
	}

	public void setMcid(String mcid) {
		this.mcid = mcid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public void setTomsisdn(String tomsisdn) {
		this.tomsisdn = tomsisdn;
	}

	public void setTouserphoto(String touserphoto) {
		this.touserphoto = touserphoto;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
