/*
 * One album entry in a category list and one row of pica_list_table_, each field matching a column
 * in the same order. Values are set once in the constructor and only read afterwards.
 * PicaListManager builds these from a server page or from cached rows.
 */
package com.evdazo.f3.android.module.pica;

/**
 * 分类列表中的一个图集：封面图及其尺寸、标题、时间和收藏数
 */
public class PicaListBean {

	/**
	 * Category id and name come from the category the page was requested for, not from the album
	 * item.
	 */
	private int categoryId;
	private String categoryName;
	private int msgId;
	private String title;
	private String imgUrl;
	private int imgWidth;
	private int imgHeight;
	private String addTime;
	private int favoritesCount;

	public PicaListBean() {
	}

	public PicaListBean(int categoryId, String categoryName, int msgId, String title,
			String imgUrl, int imgWidth, int imgHeight, String addTime, int favoritesCount) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.msgId = msgId;
		this.title = title;
		this.imgUrl = imgUrl;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.addTime = addTime;
		this.favoritesCount = favoritesCount;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public String getAddTime() {
		return addTime;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}
}
