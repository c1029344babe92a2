package com.evdazo.f3.android.module.snsc.entity;

import com.evdazo.f3.android.corea.entity.Response;

import java.util.List;

/**
 * A page of a topic's comments (GetMessageComments), newest first: the comments, the smallest
 * mcid of the page (the cursor of the next page) and whether older ones are left.
 */
public class SnsTopicDetailsCommentEntity extends Response<SnsTopicDetailsCommentEntity> {

	/**
	 * Cursor of the next, older page.
	 */
	private String minmcid;
	private boolean hasmore;
	/**
	 * Null when the server leaves it out. There is no arrangeField here to turn it into an empty
	 * list.
	 */
	private List<SnsTopicCommentInfoEntity> msgcomtsInfo;

	public String getMinmcid() {
		return minmcid;
	}

	public boolean hasMore() {
		return hasmore;
	}

	public List<SnsTopicCommentInfoEntity> getMsgcomtsInfo() {
		return msgcomtsInfo;
	}
}
