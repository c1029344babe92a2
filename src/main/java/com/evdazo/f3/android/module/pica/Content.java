/*
 * One page of an album, its picture URL and description; Serializable so a DetailBean holding a
 * list of these can be passed or stored whole.
 */
package com.evdazo.f3.android.module.pica;

import java.io.Serializable;

/**
 * 图集的一页：服务器返回的图片和描述
 */
public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	private String detailId;
	private String imageUrl;
	private String description;

	public Content(String detailId, String imageUrl, String description) {
		this.detailId = detailId;
		this.imageUrl = imageUrl;
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}
}
