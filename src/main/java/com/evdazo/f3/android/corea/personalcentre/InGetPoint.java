/*
 * A plain request bean that APIClient.post turns into JSON. InUpdatePoint adds pointType to these
 * four fields.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * The request of point!getPoint: whose share points to read.
 */
public class InGetPoint {

	private String ECID;
	private String msisdn;
	/**
	 * Stays 0 unless setPlatform is called.
	 */
	private int platform;
	private String userId;

	public String getECID() {
		return ECID;
	}

	public void setECID(String ECID) {
		this.ECID = ECID;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
