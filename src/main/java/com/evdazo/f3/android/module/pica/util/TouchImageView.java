package com.evdazo.f3.android.module.pica.util;

import android.content.Context;
import android.util.AttributeSet;

import com.evdazo.f3.android.util.udview.photoview.PhotoView;

/**
 * The old album viewer's zoomable picture; PhotoView, which replaced it, does the zooming.
 */
public class TouchImageView extends PhotoView {

	/**
	 * Both constructors pass straight through, so the view can be made in code or from XML.
	 */
	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
