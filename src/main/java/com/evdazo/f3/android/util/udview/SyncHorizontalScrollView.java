package com.evdazo.f3.android.util.udview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * A scrolling tab strip with an arrow at each edge: the left one shows when tabs lie beyond the
 * left edge, the right one when tabs lie beyond the right edge.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View mView;
	private ImageView leftImage;
	private ImageView rightImage;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The strip's content, its two arrows, and the activity it is shown in. */
	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity context) {
		this.mView = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows(l);
	}

	private void showArrows(int scrollX) {
		if (mView == null || leftImage == null || rightImage == null) {
			return;
		}
		leftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(mView.getWidth() - scrollX > getWidth() ? View.VISIBLE : View.GONE);
	}
}
