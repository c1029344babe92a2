/*
 * Stand-in for the WeChat Open SDK, which cannot be had here: only the members the app calls.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
	}

	public int errCode;
	public String transaction;
}
