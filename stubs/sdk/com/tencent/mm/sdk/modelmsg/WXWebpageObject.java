/*
 * Stand-in for the WeChat Open SDK, which cannot be had here: only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
