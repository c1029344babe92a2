package com.evdazo.f3.android.util.udview.viewflow;

/**
 * Told by ViewFlow when the user starts dragging it sideways.
 */
public interface ScrollCallBack {

	public void doScollCallBack();
}
