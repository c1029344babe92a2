/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (the SDK can't be had here): the message a push
 * hands to the screen it opens, with its content text. Only the members the app calls.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
