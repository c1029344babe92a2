/*
 * Holds a shared product's id, image, name and price in public fields that callers read and write
 * directly.
 */
package com.evdazo.f3.android.module.snsc.entity;

import java.io.Serializable;

/**
 * A product shared as a topic.
 */
public class ShareGoodsInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int productid;
	public String imgUrl;
	public String productName;
	public String salesPrice;
}
