/*
 * Category id and name, set once by the constructor; built from the server reply and from rows of
 * the category table.
 */
package com.evdazo.f3.android.module.pica;

/**
 * 图集的一级分类
 */
public class CategoryBean {

	private int categoryID;
	private String categoryName;

	public CategoryBean(int categoryID, String categoryName) {
		this.categoryID = categoryID;
		this.categoryName = categoryName;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
