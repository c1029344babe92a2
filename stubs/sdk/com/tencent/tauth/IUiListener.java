/*
 * Stand-in for the Tencent QQ Open SDK, which cannot be had here: only the members the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
