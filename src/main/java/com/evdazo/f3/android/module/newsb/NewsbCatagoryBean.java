/*
 * Holds a category id and name. It is Serializable so NewsbListFragment can put it in its
 * arguments Bundle.
 */
package com.evdazo.f3.android.module.newsb;

import java.io.Serializable;

/**
 * One NewsB category, a tab of the home.
 */
public class NewsbCatagoryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int categoryID;
	private String categoryName;

	public NewsbCatagoryBean(int categoryID, String categoryName) {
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
