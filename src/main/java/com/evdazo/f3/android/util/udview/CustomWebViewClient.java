package com.evdazo.f3.android.util.udview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebViewClient: links open in the same WebView.
 */
public class CustomWebViewClient extends WebViewClient {

	protected Activity mActivity;

	public CustomWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
