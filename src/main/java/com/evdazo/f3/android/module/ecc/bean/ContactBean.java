/*
 * Holds the fields of a table booking form and turns them into request parameters for submission.
 * The client field is not read when building the parameters.
 */
package com.evdazo.f3.android.module.ecc.bean;

import com.evdazo.f3.android.util.async_http.JsonRequestParams;

import java.io.Serializable;

public class ContactBean implements Serializable {
	/**
	 * 商家id
	 */
	public String shopId;
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 商家名称
	 */
	public String shopName;
	/**
	 * 商家地址
	 */
	public String shopAddress;
	/**
	 * 预定时间
	 */
	public String bespeakTime;
	/**
	 * 预定人数
	 */
	public String bespeakPersonCount;
	/**
	 * 联系人类别
	 */
	public String contactType;
	/**
	 * 联系人
	 */
	public String contactName;
	/**
	 * 联系电话
	 */
	public String contactTel;
	/**
	 * 订单备注
	 */
	public String orderRemark;
	/**
	 * 客服端
	 */
	public String client;
	/**
	 * 桌台类型
	 */
	public String tableType;
	
	/**
	 * Builds a fresh params object on each call from the current field values. It adds a fixed
	 * ecid and the literal client value android, then ten of the fields. shopAddress and the
	 * client field are not included.
	 */
	public JsonRequestParams getJsonRequestParams(){
		JsonRequestParams params = new JsonRequestParams();
		params.put("ecid", "690597");
		params.put("client", "android");
		params.put("shopId", shopId);
		params.put("userId", userId);
		params.put("shopName", shopName);
		params.put("bespeakTime", bespeakTime);
		params.put("bespeakPersonCount", bespeakPersonCount);
		params.put("contactType", contactType);
		params.put("contactName", contactName);
		params.put("contactTel", contactTel);
		params.put("orderRemark", orderRemark);
		params.put("tableType", tableType);
		return params;
	}
}
