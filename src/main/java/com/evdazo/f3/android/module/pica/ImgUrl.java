/*
 * One page of a collected album, as a row of pica_collect_img_table_. categoryId and msgId use the
 * same columns as the album's row in the collect table, and imgUrl and description hold the
 * picture and its text. Each field can be set in the constructor or through its setter.
 */
package com.evdazo.f3.android.module.pica;

/**
 * 收藏图集的一页，存在本地收藏图片表中
 */
public class ImgUrl {

	private int categoryId;
	private int msgId;
	private String imgUrl;
	private String description;

	public ImgUrl() {
	}

	public ImgUrl(int categoryId, int msgId, String imgUrl, String description) {
		this.categoryId = categoryId;
		this.msgId = msgId;
		this.imgUrl = imgUrl;
		this.description = description;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
