/*
 * A plain request bean with six fields, each with a getter and setter. The field names start with
 * capitals, and Platform is an int that stays 0 unless it is set.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * The request of updateUserInfo: the user's new nickname and photo.
 */
public class InUpdateUserInfo {

	private String ECID;
	private String Msisdn;
	private String UserId;
	private String Icon;
	private String Name;
	private int Platform;

	public String getECID() {
		return ECID;
	}

	public void setECID(String ECID) {
		this.ECID = ECID;
	}

	public String getMsisdn() {
		return Msisdn;
	}

	public void setMsisdn(String msisdn) {
		Msisdn = msisdn;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getPlatform() {
		return Platform;
	}

	public void setPlatform(int platform) {
		Platform = platform;
	}
}
