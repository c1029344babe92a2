/*
 * Shows the mall web page in a WebView on a sharing screen. The title bar opens a menu for
 * refresh, home, share and open-in-browser. initUIResource loads the store URL built from the
 * saved user id. The WebView clients then keep pageUrl, mUrl, mTitle and isHomePage in step with
 * the page, and back navigation and the menu read those values. Sharing first asks for a short
 * link for mUrl, then shows a ShareDialog whose point numbers come from getPointResponse. A
 * weixin_share broadcast or the dialog's callback reports finished shares so points can be
 * claimed.
 */
package com.evdazo.f3.android.module.ecd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.squareup.okhttp.Request;
import com.evdazo.f3.android.corea.entity.ShortLinkResponse;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.personalcentre.OutGetPoint;
import com.evdazo.f3.android.corea.ui.ShareUI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.MD5Utils;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.CustomWebViewClient;
import com.evdazo.f3.android.util.udview.ShareDialog;
import com.evdazo.f3.android.util.udview.TTWebView;
import com.evdazo.f3.ec690597.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HomeUI
		extends
			ShareUI
		implements
			View.OnClickListener,
			ShareDialog.UpdatePointListen {

	private TTWebView webView;
	/**
	 * onPageFinished treats any URL containing this prefix as the home page; baseUrl starts with
	 * it, so the store page counts as home.
	 */
	String baseHomeUrl = Constants.Usercentre.WEWAP_HOST_URL + "mall/mobile/index.php?act=store";
	String baseUrl = Constants.Usercentre.WEWAP_HOST_URL + "mall/mobile/index.php?act=store&op=f3_store";
	private ProgressBar progressbar;
	private PreferencesManager preferencesManager;
	private boolean isHomePage = true;
	private ShareDialog mShareDialog; // 分享弹窗
	private Button topRightBtn;
	private String shortLink="";// 短连接

	@Override
	public void initUIResource() {
		setContentView(R.layout.module_ecd_home);
		super.initUIResource();
		preferencesManager = new PreferencesManager(this);
		initWebView();
		initViews();
		getPoint();
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(weiXinShareReceiver, new IntentFilter("weixin_share")); // 注册微信分享的广播接收器
	}

	private BroadcastReceiver weiXinShareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the sticky broadcast so it is not delivered again to a later registration.
			removeStickyBroadcast(intent);
			// Each status flag is cleared after its points are claimed, so one share is rewarded
			// only once.
			if (preferencesManager.getWeiXinShareStatue()) { // 微信分享成功
				shareGetPoint(SHARE_WEIXIN_TYPE);
				preferencesManager.setWeiXinShareStatue(false);
			}
			if (preferencesManager.getWeiXinCircleShareStatue()) { // 微信圈分享成功
				shareGetPoint(SHARE_WEIXIN_FRIEND_TYPE);
				preferencesManager.setWeiXinCircleShareStatue(false);
			}
		}
	};

	private ImageButton btn_webview_close;

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView() {
		btn_webview_close = (ImageButton) findViewById(R.id.btn_webview_close);
		btn_webview_close.setVisibility(View.GONE);
		btn_webview_close.setOnClickListener(this);
		webView = (TTWebView) findViewById(R.id.webView);
		progressbar = (ProgressBar) findViewById(R.id.pb);
		progressbar.setMax(100);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach JavaScriptObject under the name JSBridge.
		webView.addJavascriptInterface(new JavaScriptObject(this), "JSBridge");
		findViewById(R.id.btn_exit).setVisibility(View.GONE);
		topRightBtn = (Button) findViewById(R.id.btn_top_right);

		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setWebViewClient(new MCustomWebViewClient(HomeUI.this));

		// With no saved user id nothing is loaded and homeUrl stays null, so the menu's home item
		// does nothing.
		if (!TextUtils.isEmpty(preferencesManager.getUserNewId())) {
			// The resulting URL is baseUrl followed by
			// &ecid=690597&msisdn=<Constants.userId>&userId=<saved id>&platformType=3.
			homeUrl = (baseUrl + "&ecid=690597"
					+ "&msisdn=" + Constants.userId + "&userId="
					+ preferencesManager.getUserNewId() + "&platformType=3");
			webView.loadUrl(homeUrl);
		}

	}

	class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context mContxt) {
			this.mContxt = mContxt;
		}

		@JavascriptInterface
		public void gotoModule(String pmurl, String ModuleID,
				String ModuleTypeID, String Title) {
			// pageUrl is set in onPageStarted, so the check applies to the page that is loading
			// now. It is volatile because bridge methods run off the UI thread.
			if (pageUrl != null && pageUrl.startsWith(Constants.Usercentre.WEWAP_HOST_URL)) { // 只有商城自己的页面可以打开模块
				go(pmurl, ModuleID, ModuleTypeID, Title);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_exit :
				if (isHomePage) {
					finish();
				} else {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
				break;
			case R.id.btn_webview_close :
				finish();
				break;
			case R.id.iv_title_bar_right :
				(createPopWindow()).showAsDropDown(getTitleBar(), 2000, 0);
				break;
			default :
				break;
		}
	}

	private ImageView mTopRightiv;

	private void initViews() {
		tbSetBarTitleText("商城");
		mTopRightiv = (ImageView) findViewById(R.id.iv_title_bar_right);
		tbGetButtonRight().setVisibility(View.GONE);
		mTopRightiv.setVisibility(View.VISIBLE);
		mTopRightiv
				.setImageResource(R.drawable.framework_webview_threepoint);
		mTopRightiv.setOnClickListener(this);
		tbGetButtonLeft().setVisibility(View.VISIBLE);
		tbGetButtonLeft().setOnClickListener(this);
	}

	@Override
	public void OnUpdatePointListen(int pointType, String shareInfo) {
		if (pointType == SHARE_SINA_TYPE) { // 微博分享
			shareWeiBo(shareInfo);
		} else if (pointType == SHARE_QQ_TYPE) { // QQ分享
			setShareData(mTitle, "", StringUtil.isNullOrEmpty(shortLink) ? mUrl : shortLink, "");
			shareQQ();
		}
	}

	private void go(String pmurl, String ModuleID, String ModuleTypeID,
			String Title) {
		// Both ids are parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException.
		ModuleController.startModuleIntent(this, Title,
				Integer.valueOf(ModuleID), Integer.valueOf(ModuleTypeID), pmurl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the home page the back key closes the screen even when the WebView has history.
			if (webView.canGoBack() && !isHomePage) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	String homeUrl;

	private PopupWindow createPopWindow() {
		final View view = View.inflate(this, R.layout.framework_webview_popwindow, null);
		view.findViewById(R.id.share).setVisibility(View.VISIBLE);

		// The final true makes the popup focusable; together with the background drawable set
		// below, a touch outside it dismisses it.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(view);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.black));

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before any action, so it closes whichever item is chosen.
				popupWindow.dismiss();
				switch (v.getId()) {
					case R.id.tv_refresh :

						if (!TextUtils.isEmpty(mUrl)) {
							webView.loadUrl(mUrl);
						}
						break;
					case R.id.tv_home :
						if (!TextUtils.isEmpty(homeUrl)) {
							webView.loadUrl(homeUrl);
						}
						break;
					case R.id.share :
						// Only starts the short-link request; the share dialog opens from
						// initCallBack when the request ends.
						loadData();
						break;

					case R.id.tv_openbybrowser :
						try {
							Engine.viewUrlByBroswer(mUrl, HomeUI.this);
						} catch (Exception e) {
							e.printStackTrace();
							showMsg("地址有误");
						}
						break;
					default :
						break;
				}
			}
		};
		view.findViewById(R.id.tv_refresh).setOnClickListener(clickListener);
		view.findViewById(R.id.share).setOnClickListener(clickListener);
		view.findViewById(R.id.tv_home).setOnClickListener(clickListener);
		view.findViewById(R.id.tv_openbybrowser).setOnClickListener(
				clickListener);

		return popupWindow;
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the receiver is unregistered and before the parent's
		// teardown.
		if (webView != null) {
			webView.destroy();
		}
		unregisterReceiver(weiXinShareReceiver);
		super.onDestroy();
	}

	private String mTitle;
	private String mUrl;
	private volatile String pageUrl; // 当前打开的页面
	private String mWebViewTitle;

	private class MCustomWebViewClient extends CustomWebViewClient {

		public MCustomWebViewClient(Activity context) {
			super(context);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LogManager.d("onLoadResource: url:" + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogManager.d(this.getClass(), "Loading Url: " + url);
			// Records the target URL and returns true, so the WebView does not load it on its own.
			// Any loading is left to the superclass call.
			mUrl = url;
			super.shouldOverrideUrlLoading(view, url);
			return true;

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			LogManager.d("UI--->url: " + url);
			WebResourceResponse response = null;

			// Only http(s) requests go to the superclass. Any other scheme returns null, and a QQ
			// open-SDK link also launches an external activity to handle it.
			if (url.startsWith("http") || url.startsWith("https")) {
				response = super.shouldInterceptRequest(view, url);
			} else {

				// 跳QQ
				if (url.contains("mqqopensdkapi://")) {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					HomeUI.this.startActivity(in);
				}
			}
			return response;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Every certificate error cancels the load; there is no way to proceed past it.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogManager.d(this.getClass(), "onReceivedError errorCode = "
					+ errorCode);
			// Replaces the built-in error page with empty content. The toast appears only when the
			// device has no network.
			view.loadData("", "", "utf-8");
			if (!NetUtils.isNetworkAvailable(HomeUI.this)) {
				EasyToast.showShort(R.string.global_failed_network);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set at the start of loading, so the JS bridge check sees the new page before it
			// finishes.
			pageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// For example, the store URL from initWebView contains baseHomeUrl, so it counts as
			// home and the back key finishes the screen.
			if (url.contains(baseHomeUrl)) {
				isHomePage = true;
			} else {
				isHomePage = false;
			}
			mUrl = url;
			mTitle = view.getTitle();
			// The close button appears only once there is history to go back through.
			if (webView.canGoBack()) {
				btn_webview_close.setVisibility(View.VISIBLE);
			} else {
				btn_webview_close.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
	}

	/**
	 * WebChrome类
	 */
	public class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// askGeolocation is called first, then the default handling runs.
			askGeolocation(origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
				String capture) {
			Log.d("openImage", "openFileChooser:one");
			this.openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			Log.d("openImage", "openFileChooser:two");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Log.d("openImage", "openFileChooser:three");
			this.openFileChooser(uploadMsg, "");
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value reshows it if hidden, then sets the level.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

	/**
	 * Sets the share text only when the page title is known, then refreshes points and shows the
	 * parent's shareDialog. Any exception is only printed.
	 */
	private void shareDialog() {
		try {
			if (!TextUtils.isEmpty(mTitle)) {
				String content = "我在\"" + getString(R.string.Global_AppName)
						+ "\"上看到一件不错的商品 " + mTitle + "，你一定喜欢";
				String imgUrl = "";
				setShareData(mTitle, Html.fromHtml(content).toString(), mUrl,
						imgUrl);
			}
			getPoint();
			shareDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when mUrl is empty, so no dialog appears then. Otherwise it signs a one-entry
	 * map {longurl: mUrl} with MD5Utils and URL-encodes mUrl for the query.
	 */
	public void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		if (!StringUtil.isNullOrEmpty(mUrl)) {
			params.put("longurl", "" + mUrl);

			// MD5加密
			String md5 = "";
			try {
				md5 = MD5Utils.md5Signature(params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// URL转码
			String signature = "";
			try {
				signature = URLEncoder.encode(mUrl, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Cleared before each request, so a failed request leaves the dialog using mUrl
			// instead of an old short link.
			shortLink = "";
			// 请求短链接
			if (!StringUtil.isNullOrEmpty(signature)) {
				// The query is GET_SHORT_LINK + "longurl=<encoded mUrl>&signature=<md5>". If
				// signing threw, the signature value is empty.
				HttpManager.getAsync(Constants.GET_SHORT_LINK
						+ "longurl=" + signature + "&signature=" + md5,
						initCallBack);
			}
		}
	}

	private HttpManager.ResultCallback<ShortLinkResponse> initCallBack = new HttpManager.ResultCallback<ShortLinkResponse>() {

		@Override
		public void onBefore(Request request) {
			super.onBefore(request);
		}

		@Override
		public void onAfter() {
			super.onAfter();
		}

		@Override
		public void onError(Request request, Exception e) {

			if (!NetUtils.isNetworkAvailable(HomeUI.this))
				EasyToast.showShort(R.string.global_failed_network);
			// On failure the dialog still opens, sharing the original link.
			showShareDialog(); // 短链接申请失败时分享原链接

		}

		@Override
		public void onResponse(ShortLinkResponse response) {
			// Both branches open the dialog; only a successful result stores the short link.
			if (response.isResult()) {
				shortLink = response.getData();
				showShareDialog();
			} else {
				showShareDialog();
			}
		}

	};
	private void showShareDialog() {

		String content = "我在\"" + getString(R.string.Global_AppName)
				+ "\"上看到一件不错的商品 " + mTitle + "，你一定喜欢";

		// Each platform shows its point number only when its today-share flag is 0, and shows "0"
		// otherwise. For example, getIsTodayShareWeiBo() == 1 yields "0" for the weibo slot.
		if (getPointResponse != null && getPointResponse.getBean() != null) {
			OutGetPoint.OutGetPointBean bean = getPointResponse.getBean();
			// With point data available, one dialog is created and then reused with updated
			// numbers. Without it, a fresh all-zero dialog is built on every call.
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(HomeUI.this,
						R.style.MaterialDialogStyle, (bean
								.getIsTodayShareWeiBo() == 0 ? bean
								.getShareWeiBoPointNum() : "0"), (bean
								.getIsTodayShareWeiXin() == 0 ? bean
								.getShareWeiXinPointNum() : "0"), (bean
								.getIsTodayShareWeiXinFriends() == 0 ? bean
								.getShareWeiXinFriendsPointNum() : "0"), (bean
								.getIsTodayShareQq() == 0 ? bean
								.getShareQqPointNum() : "0"));
				setShareContent(content);
				mShareDialog.setUpdateListen(this);
				mShareDialog.show();
			} else {
				mShareDialog
						.setPointNumber(
								(bean.getIsTodayShareWeiBo() == 0 ? bean
										.getShareWeiBoPointNum() : "0"),
								(bean.getIsTodayShareWeiXin() == 0 ? bean
										.getShareWeiXinPointNum() : "0"),
								(bean.getIsTodayShareWeiXinFriends() == 0 ? bean
										.getShareWeiXinFriendsPointNum() : "0"),
								(bean.getIsTodayShareQq() == 0 ? bean
										.getShareQqPointNum() : "0"));
				setShareContent(content);
				mShareDialog.show();
			}

		} else {
			mShareDialog = new ShareDialog(HomeUI.this,
					R.style.MaterialDialogStyle, "0", "0", "0", "0");
			setShareContent(content);
			mShareDialog.setUpdateListen(this);
			mShareDialog.show();
		}
	}

	/**
	 * The title falls back to the app name, and the link prefers shortLink over mUrl.
	 */
	private void setShareContent(String content) {

		String title = "";
		if (StringUtil.isNullOrEmpty(mTitle)) {
			title = getString(R.string.Global_AppName);
		} else {
			title = mTitle;
		}
		if (!StringUtil.isNullOrEmpty(shortLink)) {
			mShareDialog.setShareData(title, content + "", shortLink, "",
					"share_product", 1);
		} else {
			mShareDialog.setShareData(title, content + "", mUrl, "",
					"share_product", 1);
		}
	}
}
