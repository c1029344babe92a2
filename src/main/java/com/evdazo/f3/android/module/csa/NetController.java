/*
 * Sends the chat-service requests over HTTP through one shared AsyncHttpClient, which the static
 * block sets up once with a timeout. Each public method fills a JsonRequestParams with the fixed
 * ECID, the device IMEI from Constants and the phone number, then passes it to post. post adds
 * "client" and "ecid" fields, logs the request and posts it to the URL that Constants.GetCsaUrl
 * builds from an action name and the type. The calls return at once, and results reach the caller
 * only through the handler it passed.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.async_http.RequestParams;

public class NetController
{

	private static AsyncHttpClient client = new AsyncHttpClient();
	
	static {
		client.getHttpClient();
		// The value is in milliseconds, so each request waits up to 10 seconds.
		client.setTimeout(10000);
	}
	
	/**
	 * 发送消息
	 * @param phoneNum
	 * @param csid
	 * @param msg 内容
	 * @param guid 消息确认id
	 * @param type
	 * @param the_response
	 */
	public static void sendMsgToServer(String phoneNum,String csid,String msg,String guid,String type,AsyncHttpResponseHandler the_response){
		JsonRequestParams params = new JsonRequestParams();
		params.put("ECID", "690597");
		params.put("Msisdn", phoneNum);
		params.put("CSID", csid);
		params.put("IMEI", Constants.imei);
		// ConID and MsgType are always sent as "0", whatever message the caller passes.
		params.put("ConID", "0");
		params.put("Message", msg);
		params.put("MsgType", "0");
		params.put("guid", guid);
		params.put("Description", "");
		post(Constants.GetCsaUrl("sendmessage",type), params, the_response);
	}

	/**
	 * 获取离线消息
	 * @param csid
	 * @param phoneNum
	 * @param sinceId
	 * @param type
	 * @param the_response
	 */
	public static void getOffLineMessageFromServer(String csid, String phoneNum,String sinceId,String type, AsyncHttpResponseHandler the_response)
	{
		JsonRequestParams params = new JsonRequestParams();
		params.put("ECID", "690597");
		params.put("IMEI", Constants.imei);
		params.put("Msisdn", phoneNum);
		params.put("csid", csid);
		params.put("SinceID", sinceId);
		LogManager.d("GG","请求离线数据："+params.toString());
		post(Constants.GetCsaUrl("getmessage",type), params, the_response);
	}
	
	/**
	 * 获取客服
	 * @param phoneNum
	 * @param type
	 * @param the_response
	 */
	public static void getCustomerServiceFromServer(String phoneNum,String type, AsyncHttpResponseHandler the_response)
	{
		JsonRequestParams params = new JsonRequestParams();
		params.put("ECID", "690597");
		params.put("IMEI", Constants.imei);
		params.put("Msisdn", phoneNum);
		LogManager.d("GG","请求离线数据："+params.toString());
		post(Constants.GetCsaUrl("getcustomerservice",type), params, the_response);
	}

	/**
	 * Changes the params it is given by adding "client" and "ecid", so a params object reused
	 * across calls keeps them. Requests built here carry both "ECID" and "ecid" keys.
	 */
	public static void post(String urlString, RequestParams params,AsyncHttpResponseHandler responseHandler)
	{
		params.put("client", "android");
		params.put("ecid", "690597");
		LogManager.d(NetController.class,"post:" + urlString);
		LogManager.d(NetController.class,"" + params);
		LogManager.d(urlString + "&" + params);
		client.post(urlString, params, responseHandler);
	}
}
