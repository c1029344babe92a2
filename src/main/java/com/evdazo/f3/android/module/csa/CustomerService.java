/*
 * Holds one customer-service agent. The constructor sets all eight fields, there are no setters,
 * and only the id, duty, name and icon URL have getters.
 */
package com.evdazo.f3.android.module.csa;

/**
 * One agent of the customer-service module, as getcustomerservice lists it.
 */
public class CustomerService {

	private int csId;
	private String ecid;
	private String eccid;
	private String duty;
	private String name;
	private int orderNum;
	private int status;
	private String iconUrl;

	/**
	 * Values are stored as given. The ecid, eccid, orderNum and status have no getter in this
	 * class.
	 */
	public CustomerService(int csId, String ecid, String eccid, String duty, String name,
			int orderNum, int status, String iconUrl) {
		this.csId = csId;
		this.ecid = ecid;
		this.eccid = eccid;
		this.duty = duty;
		this.name = name;
		this.orderNum = orderNum;
		this.status = status;
		this.iconUrl = iconUrl;
	}

	public int getCsId() {
		return csId;
	}

	public String getDuty() {
		return duty;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
