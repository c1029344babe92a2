package com.evdazo.f3.android.module.snsc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose header picture grows (up to twice its height) while the list is pulled down past
 * its top, and goes back when let go.
 */
public class ZoomListView extends ListView {

	private ImageView imageView;
	private int imageHeight;

	public ZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		this.imageView = imageView;
		// The height is read now. If the image has not been laid out yet it is 0, and the header
		// never grows.
		imageHeight = imageView.getHeight();
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY is a pull down past the top. The image grows by half the pull, up to
		// twice its height. For example, a 200 px image pulled 40 px becomes 220 px, and it never
		// exceeds 400 px.
		if (imageView != null && isTouchEvent && deltaY < 0 && imageView.getHeight() < imageHeight * 2) {
			imageView.getLayoutParams().height = Math.min(imageHeight * 2, imageView.getHeight() - deltaY / 2);
			imageView.requestLayout();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// On release or cancel the image snaps back to the height it had when set.
		if (imageView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& imageView.getHeight() != imageHeight) {
			imageView.getLayoutParams().height = imageHeight;
			imageView.requestLayout();
		}
		return super.onTouchEvent(ev);
	}
}
