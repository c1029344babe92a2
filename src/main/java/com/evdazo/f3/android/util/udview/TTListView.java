package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose header may hold a carousel: while the header is being dragged sideways the list
 * leaves the gesture to it, until the next touch starts.
 */
public class TTListView extends ListView {
	private boolean mHeaderScolling;

	public TTListView(Context context) {
		super(context);
	}

	public TTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderScolling(boolean headerScolling) {
		mHeaderScolling = headerScolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mHeaderScolling = false;
		}
		return !mHeaderScolling && super.onInterceptTouchEvent(ev);
	}
}
