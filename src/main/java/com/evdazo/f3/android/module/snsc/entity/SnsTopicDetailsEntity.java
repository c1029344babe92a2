/*
 * Holds one topic: author, text, pictures, counts, like state, preview comments and the voice,
 * product and sending-state fields. Parsed values can leave fields null, so arrangeField must run
 * before use to give imgurl, mcontent, addtime, uname and mgscom safe values. Serializable lets a
 * topic be passed or stored as a whole.
 */
package com.evdazo.f3.android.module.snsc.entity;

import com.evdazo.f3.android.corea.entity.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One topic of a circle, as the SNSC api sends it and the topic cache keeps it. As a reply of
 * its own (MessagesInfoByMid) it is also the envelope around one topic.
 */
public class SnsTopicDetailsEntity extends Response<SnsTopicDetailsEntity> implements Serializable {

	/**
	 * A fixed value keeps stored topics readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int id, while the request and update entities carry mids as strings.
	 */
	private int mid;
	private int uid;
	private String uname;
	private String msisdn;
	private String headphoto;
	private String mcontent;
	/** Seconds since the epoch. */
	private String addtime;
	/**
	 * Declared as ArrayList so the field itself is Serializable.
	 */
	private ArrayList<String> imgurl;
	private int istop;
	private int thumbup;
	private int isthumbup;
	private int comscount;
	private int sharecount;
	private String topicUrl;
	private List<String> msgthump;
	private List<SnsTopicCommentInfoEntity> mgscom;

	/** 0 text and pictures, 1 voice, 3 a product. */
	public int type;
	public String at_list;
	public String voice_url;
	public int voice_duration;
	public int voice_size;
	public int product_id;
	public String product_imgurl;
	public String product_name;
	public String product_price;
	/**
	 * Transient, so a deserialized topic always starts with this as false.
	 */
	public transient boolean isPlayingAnim;
	public int isDeal;
	public String phoneModel;
	/** 2 for the circle's admin. */
	public int role;
	/** Sending state of a topic posted here: 0 none, 1 sending, 2 sent, 3 failed. */
	public int sendStatus;

	/** Gives the fields the server may leave out their empty values. */
	public void arrangeField() {
		// Each empty field gets a non-null value so callers can iterate or display it without null
		// checks.
		if (imgurl == null) {
			imgurl = new ArrayList<String>();
		}
		if (mcontent == null) {
			mcontent = "";
		}
		if (addtime == null) {
			// "0" keeps the time parseable as a number of seconds.
			addtime = "0";
		}
		if (uname == null || uname.length() == 0) {
			// Fallback order is name, then msisdn, then uid: with an empty name, a null msisdn and
			// uid 42, the name becomes "42".
			uname = msisdn == null ? "" + uid : msisdn;
		}
		if (mgscom == null) {
			mgscom = new ArrayList<SnsTopicCommentInfoEntity>();
		}
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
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

	public String getMcontent() {
		return mcontent;
	}

	public void setMcontent(String mcontent) {
		this.mcontent = mcontent;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public List<String> getImgurl() {
		return imgurl;
	}

	public void setImgurl(List<String> imgurl) {
		// Copies into a new ArrayList so the caller's list can change without affecting this
		// topic; null stays null until arrangeField replaces it.
		this.imgurl = imgurl == null ? null : new ArrayList<String>(imgurl);
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getThumbup() {
		return thumbup;
	}

	public void setThumbup(int thumbup) {
		this.thumbup = thumbup;
	}

	/**
	 * Returns the raw int flag, not a boolean.
	 */
	public int isthumbup() {
		return isthumbup;
	}

	public void setIsthumbup(int isthumbup) {
		this.isthumbup = isthumbup;
	}

	public int getComscount() {
		return comscount;
	}

	public void setComscount(int comscount) {
		this.comscount = comscount;
	}

	public int getSharecount() {
		return sharecount;
	}

	public void setSharecount(int sharecount) {
		this.sharecount = sharecount;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public void setMsgthump(List<String> msgthump) {
		this.msgthump = msgthump;
	}

	public List<SnsTopicCommentInfoEntity> getMgscom() {
		return mgscom;
	}

	/**
	 * Stores the given list as is, not a copy.
	 */
	public void setMgscom(List<SnsTopicCommentInfoEntity> mgscom) {
		this.mgscom = mgscom;
	}
}
