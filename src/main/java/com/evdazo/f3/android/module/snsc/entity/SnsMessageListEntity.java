package com.evdazo.f3.android.module.snsc.entity;

import com.evdazo.f3.android.corea.entity.Response;

import java.util.List;

/**
 * A page of one user's topics (GetMessageInfosByUID), newest first.
 */
public class SnsMessageListEntity extends Response<List<SnsTopicDetailsEntity>> {

	/**
	 * Call after parsing. A reply without data is left alone and getData stays null.
	 */
	public void arrangeField() {
		if (getData() != null) {
			for (SnsTopicDetailsEntity entity : getData()) {
				entity.arrangeField();
			}
		}
	}
}
