package com.evdazo.f3.android.corea.ui.MsgInput;

/**
 * Implemented by the screens that embed MsgInputFragment: the send button hands over the text,
 * the picture button the text and the pictures.
 */
public interface OnMsgListener {

	public void onSend(String msg);

	/**
	 * pictures may be empty, as it is from the picture button.
	 */
	public void onSend(String msg, String[] pictures);
}
