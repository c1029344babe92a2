package com.evdazo.f3.android.module.snsc.entity;

import com.evdazo.f3.android.corea.entity.Response;

import java.util.List;

/**
 * A page of a topic's shares (GetMessageShareInfo), newest first, with the cursor of the next page.
 */
public class SnsTopicDetailsShareEntity extends Response<SnsTopicDetailsShareEntity> {

	private String minmcid;
	private boolean hasmore;
	/**
	 * Each item's addtime is a long, unlike the liked page's String.
	 */
	private List<SnsTopicShareInfoEntity> msgshareInfo;

	public String getMinmcid() {
		return minmcid;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	public List<SnsTopicShareInfoEntity> getMsgshareInfo() {
		return msgshareInfo;
	}
}
