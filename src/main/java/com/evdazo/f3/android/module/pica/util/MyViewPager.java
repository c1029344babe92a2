package com.evdazo.f3.android.module.pica.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The album viewer's pager; the screen tells it the page shown and the number of pages.
 */
public class MyViewPager extends ViewPager {

	private int currentIndex;
	private int pagerCount;

	public MyViewPager(Context context) {
		super(context);
	}

	/**
	 * Needed to inflate the pager from an XML layout.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setpagerCount(int pagerCount) {
		this.pagerCount = pagerCount;
	}
}
