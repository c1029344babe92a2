/*
 * Holds one album's details: category, message id, title, share and action links, time, picture
 * height and URL, and its pages. It is Serializable so it can be passed whole, which also needs
 * Content to stay Serializable. Its fields line up with the pica_collect_table_ columns, with
 * addTime stored as time and actiontxt as action_txt; the pages are not part of that row.
 */
package com.evdazo.f3.android.module.pica;

import java.io.Serializable;
import java.util.List;

/**
 * 图集详情：标题、分享和活动链接及各页内容；收藏时存入本地收藏表的一行
 */
public class DetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int categoryId;
	private String categoryName;
	private int msgId;
	private String title;
	private String shareUrl;
	private String actionUrl;
	private String actiontxt;
	private String addTime;
	private int imgHeight;
	private String imgUrl;
	/**
	 * Set only by the second ten-argument constructor and never by a setter, so it stays null for
	 * beans built by the other constructors.
	 */
	private List<Content> content;

	/**
	 * Empty bean to be filled through the setters; content stays null.
	 */
	public DetailBean() {
	}

	/**
	 * Builds a bean from values that have a picture URL but no pages: it delegates with a null
	 * page list, then sets imgUrl, which the other constructor leaves null.
	 */
	public DetailBean(int categoryId, String categoryName, int msgId, String title,
			String shareUrl, String actionUrl, String actiontxt, String addTime, int imgHeight,
			String imgUrl) {
		// The cast picks the List overload; a bare null would fit both ten-argument constructors,
		// whose last parameters are String and List, and would not compile.
		this(categoryId, categoryName, msgId, title, shareUrl, actionUrl, actiontxt, addTime,
				imgHeight, (List<Content>) null);
		this.imgUrl = imgUrl;
	}

	public DetailBean(int categoryId, String categoryName, int msgId, String title,
			String shareUrl, String actionUrl, String actiontxt, String addTime, int imgHeight,
			List<Content> content) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.msgId = msgId;
		this.title = title;
		this.shareUrl = shareUrl;
		this.actionUrl = actionUrl;
		this.actiontxt = actiontxt;
		this.addTime = addTime;
		this.imgHeight = imgHeight;
		this.content = content;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getActiontxt() {
		return actiontxt;
	}

	public void setActiontxt(String actiontxt) {
		this.actiontxt = actiontxt;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<Content> getContent() {
		return content;
	}
}
