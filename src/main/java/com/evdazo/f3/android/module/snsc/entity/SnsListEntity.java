package com.evdazo.f3.android.module.snsc.entity;

import com.evdazo.f3.android.corea.entity.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a circle's topics (MessagesInfo): the topics, the smallest mid of the page (the
 * cursor of the next older page) and whether older ones are left.
 */
public class SnsListEntity extends Response<SnsListEntity> {

	private String minmsgid;
	private boolean hasmore;
	private List<SnsTopicDetailsEntity> snsList;

	/**
	 * Call after parsing. The list becomes non-null, each topic gets its empty values, and a
	 * missing cursor becomes "0".
	 */
	public void arrangeField() {
		if (snsList == null) {
			snsList = new ArrayList<SnsTopicDetailsEntity>();
		}
		for (SnsTopicDetailsEntity entity : snsList) {
			entity.arrangeField();
		}
		// The cursor is never null after this, so it can be sent back as is.
		if (minmsgid == null) {
			minmsgid = "0";
		}
	}

	public String getMinmsgid() {
		return minmsgid;
	}

	public boolean hasMore() {
		return hasmore;
	}

	public List<SnsTopicDetailsEntity> getSnsList() {
		return snsList;
	}
}
