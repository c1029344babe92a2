package com.evdazo.f3.android.module.snsc;

import java.io.Serializable;

/**
 * A circle, as the screen that opens its topics passes it on: its id and name, whether it is
 * the default circle (which has no circle centre) and whether members' phone numbers are hidden.
 */
public class YYCircle implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a circle passed between screens readable when fields are
	 * added.
	 */
	private static final long serialVersionUID = 1L;

	private int cid;
	private String name;
	/**
	 * Both flags are kept as the int values given. Nothing in this class maps them.
	 */
	private int defaultCircle;
	private int hideMsisdn;

	public YYCircle(int cid, String name, int defaultCircle, int hideMsisdn) {
		this.cid = cid;
		this.name = name;
		this.defaultCircle = defaultCircle;
		this.hideMsisdn = hideMsisdn;
	}

	public int getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public int getDefaultCircle() {
		return defaultCircle;
	}

	public int getHideMsisdn() {
		return hideMsisdn;
	}
}
