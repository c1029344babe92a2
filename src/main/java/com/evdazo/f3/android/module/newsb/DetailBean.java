package com.evdazo.f3.android.module.newsb;

import org.json.JSONObject;

/**
 * One NewsB article, as the lists show it (id, title, summary, time, picture) or as the reader
 * shows it (with its body and share link).
 */
public class DetailBean {
	private String articleId;
	private String title;
	private String summary;
	private String addTime;
	private String imgUrl;
	private String content;
	private String shareUrl;

	/**
	 * optString turns missing keys into "", never null. List items without a body or share link
	 * keep "" for those fields.
	 */
	public DetailBean(JSONObject json) {
		articleId = json.optString("articleid");
		title = json.optString("title");
		summary = json.optString("summary");
		addTime = json.optString("addtime");
		imgUrl = json.optString("imgurl");
		content = json.optString("content");
		shareUrl = json.optString("shareurl");
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getContent() {
		return content;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
