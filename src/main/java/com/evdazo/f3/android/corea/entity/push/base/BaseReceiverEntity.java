package com.evdazo.f3.android.corea.entity.push.base;

/**
 * The content of a push message: {"custom_content":{"data":"<the module's JSON>"}}.
 */
public class BaseReceiverEntity {

	private CustomMessage custom_content;

	public CustomMessage getCustom_content() {
		return custom_content;
	}

	public static class CustomMessage {

		/**
		 * This holds JSON as a string, not as an object, so its content needs a second parse.
		 */
		private String data;

		public String getData() {
			return data;
		}
	}
}
