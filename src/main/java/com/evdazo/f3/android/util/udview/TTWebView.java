package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, used in layouts by its class name.
 */
public class TTWebView extends WebView {

	public TTWebView(Context context) {
		super(context);
	}

	public TTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
