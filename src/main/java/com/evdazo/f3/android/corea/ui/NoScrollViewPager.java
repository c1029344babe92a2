package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that still follows the finger, but jumps without the scrolling animation when the
 * code picks a page (a tab, a start position).
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		// Every one-argument call jumps without animation. The two-argument form still honours its
		// flag.
		super.setCurrentItem(item, false);
	}
}
