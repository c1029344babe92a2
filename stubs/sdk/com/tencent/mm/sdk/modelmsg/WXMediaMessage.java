/*
 * Stand-in for the WeChat Open SDK, which cannot be had here: only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * The SDK's constructor takes any IMediaObject; this one takes only a WXWebpageObject.
	 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
