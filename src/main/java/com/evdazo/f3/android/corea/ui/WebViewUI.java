/*
 * Hosts a web page in a WebView: initUIData appends user id, phone number and login or module
 * parameters to the url from the intent and loads it, and MCustomWebViewClient records each
 * finished page in url, sends login links to the login screen and shows or hides the exit and
 * close buttons. Page scripts reach native code through WebViewJSInvoke, registered as F3JSBridge,
 * whose uploadLocalFile call stores the script's JSON and callback name so a later photo upload
 * can answer that callback. A title-bar menu offers refresh, home, open in browser and share;
 * sharing first requests a short link, then shows ShareDialog, and results from the WeChat
 * receiver, the Weibo screen and the QQ listener each post a points update. Login, camera, file
 * chooser and share screens all report back through onActivityResult, dispatched by request code.
 */
package com.evdazo.f3.android.corea.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evdazo.f3.android.corea.entity.ShortLinkResponse;
import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.BindUserPhoneUI;
import com.evdazo.f3.android.corea.personalcentre.InGetPoint;
import com.evdazo.f3.android.corea.personalcentre.InUpdatePoint;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.personalcentre.OutGetPoint;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.MD5Utils;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Util;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.share.sinaweibo.SinaShareCallBackUI;
import com.evdazo.f3.android.util.udview.CustomWebViewClient;
import com.evdazo.f3.android.util.udview.ShareDialog;
import com.evdazo.f3.android.util.udview.TTWebView;
import com.evdazo.f3.ec690597.android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUI extends UI implements ShareDialog.UpdatePointListen {

	/**
	 * Request code for the page's file chooser; onActivityResult hands its result to
	 * mUploadMessage.
	 */
	public static final int INPUT_FILE_REQUEST_CODE = 1;

	/**
	 * Its result carries a thumbnail Bitmap that onActivityResult writes to a jpg file and passes
	 * to upload.
	 */
	private static final int COMPLETE_INFO_HEADER_TAKE_PHOTO = 110; // 完善会员资料设置头像，拍照

	/**
	 * Request code for SinaShareCallBackUI; a RESULT_OK under this code posts the Weibo points
	 * update.
	 */
	public static final int SHARE_SINA_POINT = 108; // 分享到新浪微博

	public static final int BIND_USER_PHONE = 520;

	private TTWebView mWebView;
	private String mWebViewTitle;
	/**
	 * Pending answer for the page's file input, set by onShowFileChooser and cleared in
	 * onActivityResult after being called once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * "file:" plus the temp photo's absolute path; used as the result when the camera returns
	 * RESULT_OK without a data intent.
	 */
	private String mCameraPhotoPath;
	private ProgressBar progressbar;
	private ViewGroup rootView;
	private ViewGroup webview_container;
	private ImageButton btnFinish;// 关闭返回上一级页面
	private ImageButton btn_webview_close;

	/**
	 * Address of the current page: initUIData builds it from the url extra plus query parameters,
	 * onPageFinished overwrites it after each page, and refresh, share, browser and login handling
	 * read it.
	 */
	String url = "";
	/**
	 * True until the first page finishes, when history is cleared once so Back cannot reach pages
	 * before it; message 111 sets it again before reloading.
	 */
	private boolean isClearHistory = true;
	private PreferencesManager preferencesManager;
	/**
	 * Created in initUIResource before getPoint and the receivers run, all of which read the user
	 * id and phone from it.
	 */
	private PreferencesManager manager;
	private ProgressDialog pd;
	private DialogCompleteInfoSetHeader mSetHeaderDialog;
	private String imgPath = "";
	/**
	 * module_type and moduletype hold the same extra and are appended to the url under both
	 * parameter names.
	 */
	private int module_type;
	private boolean isFirst = true;

	/**
	 * Request code used when a login link opens LoginUI.
	 */
	private final int GOTO_LOGIN = 1001;

	/**
	 * JSON from the last uploadLocalFile bridge call; upload reads upload_url and token from it
	 * and answers the page through mCallback.
	 */
	private String mJson;
	private String uploadUrl = "";
	private String token = "";
	private String mCallback;
	private int moduletype;
	/**
	 * Text after the first "oid=" of a decoded login link, passed as the first jscallfun argument
	 * after login on survey pages.
	 */
	private String moid;
	/**
	 * Set once a SurveyBwap/Detail link is followed; from then on doShouldLeave leaves the screen
	 * instead of going back in history.
	 */
	private boolean isShouldLeave;

	private ImageView mTopRightiv;
	/**
	 * From the fromTabbar extra; when true every exit path that would call finish does nothing and
	 * btnFinish starts hidden.
	 */
	private boolean isFromTabbar;

	private String ACTION_NAME = "weixin_share";

	private ShareDialog mShareDialog;
	private BindUserPhoneDialog bingUserPhoneDialog;

	private BindUserPhoneFinishReceiver bindUserPhoneReceiver;

	/**
	 * The broadcast is sticky and is removed first so it is not delivered again; then each
	 * preference flag that is set earns one points update for its channel and is reset, so a later
	 * broadcast does not credit the same share twice.
	 */
	private BroadcastReceiver WeiXinShareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogManager.d("UI---->WeiXinShareReceiver action: " + action);
			if (action.equals(ACTION_NAME)) {
				removeStickyBroadcast(intent);
				if (manager != null) {
					if (manager.getWeiXinShareStatue()) { // 微信分享成功
						shareGetPonit(ShareDialog.SHARE_WEIXIN_TYPE);
						manager.setWeiXinShareStatue(false);
					}

					if (manager.getWeiXinCircleShareStatue()) { // 微信圈分享成功
						shareGetPonit(ShareDialog.SHARE_WEIXIN_FRIEND_TYPE);
						manager.setWeiXinCircleShareStatue(false);
					}
				}
			}
		}
	};

	/**
	 * 分享微信和微博增积分
	 *
	 * @param pointType
	 *            分享的类型
	 */
	private void shareGetPonit(final int pointType) {
		// Builds the request from the stored phone and user id with fixed ECID and platform 5;
		// manager must already exist, as initUIResource ensures before any share can start.
		InUpdatePoint in = new InUpdatePoint();
		in.setECID("690597");
		in.setMsisdn(manager.getUserNewPhone());
		in.setPlatform(5);
		in.setPointType(pointType);
		in.setUserId(manager.getUserNewId());

		// On success the points are fetched again so getPointResponse, and with it the numbers
		// ShareDialog shows, reflect the update.
		APIClient.post("app/point!updatePoint.action", in, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LogManager.d("UI--->shareGetPoint " + pointType + " " + content);

				getPoint(); // 重新获取积分

				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getInt("code") != 1) {
						jsonObject.getInt("code");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	private OutGetPoint getPointResponse;
	private BaseUiListener qqShareListerner = new BaseUiListener();
	private Tencent tencent;

	/**
	 * 获取用户积分
	 */
	private void getPoint() {
		// Same identity fields as shareGetPonit; the loading indicator shows on start and hides on
		// finish whatever the outcome.
		InGetPoint inGetPoint = new InGetPoint();
		inGetPoint.setECID("690597");
		inGetPoint.setMsisdn(manager.getUserNewPhone());
		inGetPoint.setPlatform(5);
		inGetPoint.setUserId(manager.getUserNewId());

		APIClient.post("app/point!getPoint.action", inGetPoint, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LogManager.d("UI--->ShoppingShowUI getPoint onSuccess: " + content);
				// Cleared before parsing, so an unparsable reply leaves null and showShareDialog
				// then falls back to "0" for all four channels.
				getPointResponse = null;
				try {
					getPointResponse = JSON.parseObject(content, OutGetPoint.class);
					getPointResponse.isSuccess();
				} catch (Exception e) {
				}
			}
		});
	}

	private void setTopRightViewListener() {
		mTopRightiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each click and dropped below the title bar with an x
				// offset of 2000.
				createPopWindow().showAsDropDown(getTitleBar(), 2000, 0);

			}
		});
	}

	/**
	 * The url extra as passed, without the parameters initUIData adds; the menu's home entry
	 * reloads it and a .php address makes the share entry visible.
	 */
	private String homeUrl = "";

	private PopupWindow createPopWindow() {
		View view = View.inflate(this, R.layout.framework_webview_popwindow, null);
		LogManager.e("homeUrl", homeUrl);
		if (homeUrl.contains(".php")) {
			view.findViewById(R.id.share).setVisibility(View.VISIBLE);
		}
		// Focusable, and with the background set below, a touch outside the popup dismisses it.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setContentView(view);

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before acting so the menu is gone even when the chosen action opens
				// another screen or dialog.
				popupWindow.dismiss();
				switch (v.getId()) {
				case R.id.tv_refresh:
					refreshActivity();
					break;
				case R.id.tv_home:
					if (!TextUtils.isEmpty(homeUrl)) {
						mWebView.loadUrl(homeUrl);
					}
					break;
				case R.id.share:
					loadData();
					break;
				case R.id.tv_openbybrowser:
					if (!StringUtil.isNullOrEmpty(url)) {
						// Example: "h/p.php" becomes "h/p.php?&platformType=3". The field url
						// itself is rewritten, so choosing this entry again before the next page
						// finishes appends the parameter again.
						if (!url.contains("?")) {
							url = url + "?&platformType=3";
						} else {
							url = url + "&platformType=3";
						}
						if (url.toLowerCase().contains("msisdn")) {
							// Drops the exact text "msisdn=" joined with the value getUserId("")
							// returns, leaving the rest of the query.
							url = url.replace("msisdn=" + preferencesManager.getUserId(""), "");
						}
						try {
							Engine.viewUrlByBroswer(url, WebViewUI.this);
						} catch (Exception e) {
							e.printStackTrace();
							showMsg("地址有误");
						}
					}
					break;

				default:
					break;
				}
			}
		};
		view.findViewById(R.id.tv_refresh).setOnClickListener(clickListener);
		view.findViewById(R.id.tv_home).setOnClickListener(clickListener);
		view.findViewById(R.id.tv_openbybrowser).setOnClickListener(clickListener);
		view.findViewById(R.id.share).setOnClickListener(clickListener);
		return popupWindow;
	}

	/**
	 * 为当前页面申请短链接，完成后弹出分享窗口
	 */
	public void loadData() {

		// Example: url "a?x=1" gives longurl "a?x=1&isShare=1"; the signature covers that raw
		// value while the request carries its UTF-8 encoded form. If signing throws, the signature
		// stays empty and the request is still sent.
		if (!StringUtil.isNullOrEmpty(url)) {
			Map<String, String> params = new HashMap<>();
			String tempUrl = url + "&isShare=1";
			params.put("longurl", tempUrl);
			String signature = "";
			try {
				signature = MD5Utils.md5Signature(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String encodedUrl = "";
			try {
				encodedUrl = URLEncoder.encode(tempUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reset so a short link from an earlier share is not reused when this request fails;
			// setShareContent then shares url.
			shortLink = "";
			if (!StringUtil.isNullOrEmpty(encodedUrl)) {
				HttpManager.getAsync(Constants.GET_SHORT_LINK + "longurl=" + encodedUrl + "&signature=" + signature, initCallBack);
			}

		}
	}

	private String shortLink = "";

	/**
	 * Every outcome ends in showShareDialog: a successful result stores the short link first,
	 * while an error or unsuccessful result leaves shortLink empty. The network toast appears only
	 * when no network is available.
	 */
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
			if (!NetUtils.isNetworkAvailable(WebViewUI.this)) {
				EasyToast.showShort(R.string.global_failed_network);
			}
			showShareDialog(); // 短链接申请失败时分享原链接
		}

		@Override
		public void onResponse(ShortLinkResponse response) {
			if (response.isResult()) {
				shortLink = response.getData();
				showShareDialog();
			} else {
				showShareDialog();
			}
		}
	};

	/**
	 * Each channel's point number is offered only when its isToday flag is 0, otherwise "0" is
	 * passed; for example isTodayShareWeiXin 1 gives "0" for WeChat. With points known the dialog
	 * is created once and reused with fresh numbers; without them a new all-zero dialog replaces
	 * any earlier one.
	 */
	private void showShareDialog() {
		if (getPointResponse != null && getPointResponse.getBean() != null) {
			OutGetPoint.OutGetPointBean bean = getPointResponse.getBean();
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(WebViewUI.this, R.style.MaterialDialogStyle, bean.getIsTodayShareWeiBo() == 0 ? bean.getShareWeiBoPointNum() : "0",
						bean.getIsTodayShareWeiXin() == 0 ? bean.getShareWeiXinPointNum() : "0", bean.getIsTodayShareWeiXinFriends() == 0 ? bean.getShareWeiXinFriendsPointNum() : "0", bean.getIsTodayShareQq() == 0 ? bean.getShareQqPointNum() : "0");
				setShareContent();
				mShareDialog.setUpdateListen(this);
				mShareDialog.show();
			} else {
				mShareDialog.setPointNumber(bean.getIsTodayShareWeiBo() == 0 ? bean.getShareWeiBoPointNum() : "0",
						bean.getIsTodayShareWeiXin() == 0 ? bean.getShareWeiXinPointNum() : "0", bean.getIsTodayShareWeiXinFriends() == 0 ? bean.getShareWeiXinFriendsPointNum() : "0", bean.getIsTodayShareQq() == 0 ? bean.getShareQqPointNum() : "0");
				setShareContent();
				mShareDialog.show();
			}
		} else {
			mShareDialog = new ShareDialog(WebViewUI.this, R.style.MaterialDialogStyle, "0", "0", "0", "0");
			setShareContent();
			mShareDialog.setUpdateListen(this);
			mShareDialog.show();
		}
	}

	private void setShareContent() {
		String title = "";
		// Reads getIntent().getExtras() directly, so the activity must have been started with
		// extras; an empty title falls back to the app name, and the short link wins over url when
		// one exists.
		if (StringUtil.isNullOrEmpty(getIntent().getExtras().getString("title"))) {
			title = getString(R.string.Global_AppName);
		} else {
			title = getIntent().getExtras().getString("title");
		}
		if (!StringUtil.isNullOrEmpty(shortLink)) {
			mShareDialog.setShareData(title, "", shortLink, "", "share_url", 1);
		} else {
			mShareDialog.setShareData(title, "", url, "", "share_url", 1);
		}
	}

	/**
	 * 刷新当前的Url
	 */
	private void refreshCurrentWebView(String userId, String msisdn) {
		// Fills an empty msisdn in the middle of the query, e.g. "a?&msisdn=&k=1" with msisdn
		// "138" gives "a?&msisdn=138&k=1"; String.replace acts on every "&msisdn=" occurrence.
		if (url.contains("&msisdn=&")) {
			String msisdnStr = "&msisdn=" + msisdn;
			url = url.replace("&msisdn=", msisdnStr);
		}
		int msisdnIndex = url.indexOf("&msisdn=");
		// Covers the empty parameter at the very end: "&msisdn=" is 8 characters long, so index
		// plus 8 equals the length only when nothing follows it.
		if (msisdnIndex != -1 && (msisdnIndex + 8) == url.length()) { // msisdn 为空且在末尾时处理
			String msisdnStr = "&msisdn=" + msisdn;
			url = url.replace("&msisdn=", msisdnStr);
		}

		if (url.contains("&userId=&")) {
			String userIdStr = "&userId=" + userId;
			url = url.replace("&userId=", userIdStr);
		}
		int userIdIndex = url.indexOf("&userId=");
		// Same end-of-string test; "&userId=" is also 8 characters.
		if (userIdIndex != -1 && (userIdIndex + 8) == url.length()) { // userId 为空且在末尾时处理
			String userIdStr = "&userId=" + userId;
			url = url.replace("&userId=", userIdStr);
		}

		// When neither parameter was empty this reloads the current page unchanged.
		mWebView.loadUrl(url);
	}

	@Override
	public void refreshActivity() {
		super.refreshActivity();
		// initUIData rebuilds url from the extras, so the page restarts at the original address
		// with freshly appended parameters instead of reloading the current page.
		initUIData();
	}

	@Override
	public void initUIResource() {
		// Set before super.initUIResource and the findViewById calls below, which need the
		// inflated views.
		setContentView(R.layout.framework_webview);
		super.initUIResource();
		progressbar = ((ProgressBar) findViewById(R.id.pb));
		progressbar.setMax(100);

		btn_webview_close = (ImageButton) findViewById(R.id.btn_webview_close);
		btn_webview_close.setVisibility(View.GONE);
		btn_webview_close.setOnClickListener(this);
		preferencesManager = new PreferencesManager(this);

		mTopRightiv = (ImageView) findViewById(R.id.iv_title_bar_right);

		mWebView = (TTWebView) findViewById(R.id.tt_view_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview_container = (ViewGroup) findViewById(R.id.framework_webview_container);
		rootView = (ViewGroup) findViewById(R.id.framework_webview_root);
		btnFinish = (ImageButton) findViewById(R.id.btn_exit);
		btnFinish.setOnClickListener(this);

		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirst = false;
				// Returning false lets the touch still reach the WebView for scrolling and clicks.
				return false;
			}
		});

		tbGetButtonRight().setVisibility(View.GONE);
		mTopRightiv.setVisibility(View.VISIBLE);
		mTopRightiv.setImageResource(R.drawable.framework_webview_threepoint);
		setTopRightViewListener();
		Intent intent = getIntent();
		String temUrl = intent.getStringExtra("url");
		isFromTabbar = intent.getBooleanExtra("fromTabbar", false);
		// Hidden on a tab screen; onPageFinished sets the button again after every page.
		if (isFromTabbar) {
			btnFinish.setVisibility(View.GONE);
		} else {
			btnFinish.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(temUrl)) {
			homeUrl = temUrl;
		}

		manager = new PreferencesManager(this);

		getPoint();// 获取用户积分

		registerBoradcastReceiver(); // 注册微信分享的广播接收器

		// Reloads the page with the newly bound phone number when BindUserPhoneUI broadcasts its
		// action.
		bindUserPhoneReceiver = new BindUserPhoneFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BindUserPhoneUI.ACTION_BIND_USER_PHONE);
		registerReceiver(bindUserPhoneReceiver, filter);

	}

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NAME);
		registerReceiver(WeiXinShareReceiver, intentFilter);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initUIData() {
		super.initUIData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Each call starts again from the raw url extra, so parameters added by an earlier
			// call are not repeated.
			url = bundle.getString("url");
			module_type = bundle.getInt("module_type");
			moduletype = bundle.getInt("module_type");
			if (bundle.containsKey("title")) {
				String title = bundle.getString("title");
			}
		}

		if (bundle != null && bundle.containsKey("title")) {
			if (!bundle.containsKey("iconflag")) { // 带有iconflag时不修改标题
				String title = bundle.getString("title");
				if (StringUtil.isNullOrEmpty(title)) {
					title = "";
				}
				tbSetBarTitleText(title);
			}
		}

		// With no url nothing below runs: the WebView keeps default settings and loads nothing.
		if (url != null && !url.trim().equalsIgnoreCase("")) {

			mWebView.getSettings().setDomStorageEnabled(true);

			mWebView.getSettings().setDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setGeolocationEnabled(true);
			mWebView.getSettings().setSavePassword(false);
			mWebView.setWebChromeClient(new CustomWebChromeClient());
			// Page scripts see WebViewJSInvoke as F3JSBridge; only its @JavascriptInterface method
			// invoke is callable from them.
			mWebView.addJavascriptInterface(new WebViewJSInvoke(), "F3JSBridge");

			// "1" when a user id is stored, "2" otherwise; userId and msisdn stay empty strings
			// for a logged-out user.
			String islogin = "2";
			if (!StringUtil.isNullOrEmpty(preferencesManager.getUserNewId())) {
				islogin = "1";
			}

			String userId = "";
			String msisdn = "";
			if (islogin == "1") {
				String userIdStr = preferencesManager.getUserNewId();
				String userPhoneStr = preferencesManager.getUserNewPhone();
				if (!StringUtil.isNullOrEmpty(userIdStr)) {
					userId = userIdStr;
				}
				if (!StringUtil.isNullOrEmpty(userPhoneStr)) {
					msisdn = userPhoneStr;
				}
			}

			// Example, logged out, no query: "h/p.php" becomes
			// "h/p.php?&userId=&islogin=2&ecid=690597&msisdn="; other pages get clientType=5 plus
			// both module parameters. These empty "&userId=" and "&msisdn=" forms are what
			// refreshCurrentWebView fills in after login.
			if (url.contains(".php")) {
				if (!url.contains("?")) {
					url = url + "?&userId=" + userId + "&islogin=" + islogin + "&ecid=690597&msisdn=" + msisdn;
				} else {
					url = url + "&userId=" + userId + "&islogin=" + islogin + "&ecid=690597&msisdn=" + msisdn;
				}
			} else {
				String modulyType = "&module_type=" + module_type + "&moduletype=" + moduletype;

				if (!url.contains("?")) {
					url = url + "?&clientType=5&userId=" + userId + "&msisdn=" + msisdn + modulyType;
				} else {
					url = url + "&clientType=5&userId=" + userId + "&msisdn=" + msisdn + modulyType;
				}
			}

			// Set before loadUrl so the first page already goes through the login, error and
			// button handling of MCustomWebViewClient.
			mWebView.setWebViewClient(new MCustomWebViewClient(this));
			if (url.contains("SurveyB")) {// 添加这个，表示是新版的调查
				url = url + "&version=new";
			}

			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login returned OK: survey pages get the ids through jscallfun, pages with
		// big_turntable!enter.action need a valid mobile number or else show the bind dialog, and
		// any other page is reloaded with the ids filled in.
		if (requestCode == GOTO_LOGIN && resultCode == Activity.RESULT_OK) {
			// 登录成功，跳转
			String userId = "" + manager.getUserNewId();
			// Concatenating with "" turns a null preference into the text "null", which passes the
			// non-empty checks below.
			String msisdn = "" + manager.getUserNewPhone();
			if (!StringUtil.isNullOrEmpty(url) && url.contains("SurveyBwap")) {
				mWebView.loadUrl("javascript:jscallfun(" + moid + "," + userId + "," + msisdn + ")");
			} else if (!StringUtil.isNullOrEmpty(url)) {
				if (url.contains("big_turntable!enter.action")) {
					if (!StringUtil.isNullOrEmpty(msisdn) && Util.isMobileNO(msisdn)) {
						refreshCurrentWebView(userId, msisdn);
					} else {
						// 弹出窗口提示用户绑定手机号
						bingUserPhoneDialog = new BindUserPhoneDialog(this);
						bingUserPhoneDialog.setCallBack(mDialogClickListener);
						bingUserPhoneDialog.setCanceledOnTouchOutside(true);
						bingUserPhoneDialog.showDialog();
					}
				} else {
					refreshCurrentWebView(userId, msisdn);
				}
			}
			// isCancelLogin is read only inside this branch, that is, when LoginUI returned
			// RESULT_OK.
			if (data != null) {
				boolean isCancelLogin = data.getBooleanExtra("isCancelLogin", false);
				if (isCancelLogin) {
					if (mWebView.canGoBack()) {
						doShouldLeave();
					} else {
						if (isFromTabbar) {

						} else {
							finish();
						}
					}
				}
			}
		}

		// takeHeaderIconPhoto passes no output file, so the camera returns a thumbnail Bitmap
		// under the data extra; it is saved as a time-named jpg in the image cache folder and
		// uploaded.
		if (resultCode == RESULT_OK && requestCode == COMPLETE_INFO_HEADER_TAKE_PHOTO) {
			Bitmap bitmap;
			try {
				bitmap = (Bitmap) data.getExtras().get("data");
				// 将 Bitmap 写入到 SD 卡，并返回该图片的名字
				// 设置 图片名字 为 系统时间 + .jpg 的格式
				String dirName = Constants.TT_IMG_CACHE_FOLDE + File.separator;
				File dir = new File(dirName);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String fileName = StringUtil.getCurrentTime() + ".jpg";
				File file = new File(dir, fileName);
				ImageUtils.saveBitmap(bitmap, file.getAbsolutePath());
				upload(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Any result code answers the page; on cancel results stays null so the page's pending
		// chooser is released. A RESULT_OK with no data intent means the camera wrote to the
		// EXTRA_OUTPUT file, so the stored photo path is used.
		if (requestCode == INPUT_FILE_REQUEST_CODE && mUploadMessage != null) {

			Uri results = null;
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					if (mCameraPhotoPath != null) {
						results = Uri.parse(mCameraPhotoPath);
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						results = Uri.parse(data.getDataString());
					}

				}
			}
			mUploadMessage.onReceiveValue(results);
			mUploadMessage = null;

		} else {
			// Results under 10103 are handed to the Tencent SDK, which reports them to
			// qqShareListerner.
			if (requestCode == 10103) {
				Tencent.handleResultData(data, qqShareListerner);
			}

			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case SHARE_SINA_POINT: // 分享到新浪成功
					shareGetPonit(ShareDialog.SHARE_SINA_TYPE);
					break;

				default:
					break;
				}
			}
			// The base class sees every result except the file chooser's.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Registered in initUIResource for BindUserPhoneUI's action and unregistered in onDestroy;
	 * fills the empty userId and msisdn parameters and reloads.
	 */
	class BindUserPhoneFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = "" + manager.getUserNewId();
			String msisdn = "" + manager.getUserNewPhone();
			refreshCurrentWebView(userId, msisdn);
		}
	}

	@Override
	public void OnUpdatePointListen(int pointType, String shareInfo) {
		// Called by ShareDialog: Weibo and QQ shares go through their own screens and earn points
		// when those report back, while every other type earns points right here.
		switch (pointType) {
		case ShareDialog.SHARE_SINA_TYPE: // 微博分享
			Intent intent = new Intent(this, SinaShareCallBackUI.class);
			intent.putExtra("shareParame", shareInfo);
			startActivityForResult(intent, SHARE_SINA_POINT);
			break;

		case ShareDialog.SHARE_QQ_TYPE: // QQ分享
			qqShare();
			break;

		default: // 其他分享类型
			shareGetPonit(pointType);// 分享增积分
			break;

		}
	}

	private String shareText = "";

	/**
	 * 腾讯QQ分享
	 */
	private void qqShare() {
		// The short link, if loadData obtained one, is the target, otherwise url; a new Tencent
		// instance is created per share from the stored app key and req_type 1 is passed.
		shareText = getString(R.string.share_url_new, getString(R.string.Global_AppName), "690597");
		String shareUrl = shortLink;

		String appId = preferencesManager.getQQKey(); // 腾讯QQ互联appkey
		tencent = Tencent.createInstance(appId, this);
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		String title = "";
		if (StringUtil.isNullOrEmpty(getIntent().getExtras().getString("title"))) {
			title = getString(R.string.Global_AppName);
		} else {
			title = getIntent().getExtras().getString("title");
		}
		params.putString("title", title); // 标题
		params.putString("summary", ""); // 摘要
		if (!StringUtil.isNullOrEmpty(shareUrl)) {
			params.putString("targetUrl", shareUrl);
		} else {
			params.putString("targetUrl", url);
		}
		params.putString("appName", // 来源内容停靠的名称
				getString(R.string.Global_AppName));
		tencent.shareToQQ(this, params, qqShareListerner);
	}

	@Override
	protected void onDestroy() {
		// Loads an empty page first so scripts and media stop, then clears and destroys the view
		// and detaches it from its containers; all of this sits in one try, so an exception skips
		// the remaining steps of the block but not the dialog and receiver cleanup below.
		try {
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");

				mWebView.clearCache(false);
				mWebView.destroyDrawingCache();
				mWebView.destroy();
				webview_container.removeAllViews();
				rootView.removeAllViews();
				if (WeiXinShareReceiver != null) {
					unregisterReceiver(WeiXinShareReceiver);// 注销微信分享广播接收器
				}
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dismissed before super.onDestroy so the dialog does not outlive its window.
		dismissBindPhoneDialog();

		if (bindUserPhoneReceiver != null) {
			unregisterReceiver(bindUserPhoneReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Connects page events to the activity: geolocation prompts, file inputs, title and load
	 * progress.
	 */
	public class CustomWebChromeClient extends WebChromeClient {

		public CustomWebChromeClient() {
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			askGeolocation(origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Wraps the array callback so onActivityResult, which returns a single Uri, can answer
			// it: null stays null, one Uri becomes a one-element array. Returning true tells the
			// WebView the request is handled and the callback will be called.
			mUploadMessage = new ValueCallback<Uri>() { // 网页的 <input type=file> 选择文件后交回网页
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			};
			return WebViewUI.this.onShowFileChooser();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// "" + title turns a null title into "null".
			mWebViewTitle = "" + title;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 hides the bar; any lower value shows it again and sets it, so each new
			// load brings it back.
			if (newProgress == 100)
				progressbar.setVisibility(View.GONE);
			else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);

				progressbar.setProgress(newProgress);
			}

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

	/**
	 * Creates an empty jpg in the public Pictures folder named JPEG_ plus the yyyyMMdd_HHmmss
	 * time, an underscore and a random part from createTempFile, so two calls in one second do not
	 * collide.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back is consumed while the WebView has history, going back a page or leaving per
		// doShouldLeave; otherwise the base class handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			doShouldLeave();
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	/**
	 * Adds login, survey, error and button handling on top of CustomWebViewClient.
	 */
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
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogManager.d(getClass(), "Loading Url: " + url);
			// After a survey detail page opens, later back presses leave through doShouldLeave
			// instead of going back.
			if (url.contains("SurveyBwap/Detail")) {
				isShouldLeave = true;
			}

			// Login links are not loaded here: the decoded link's text after "oid=" is kept in
			// moid, e.g. "login.action?oid=42" gives "42", and LoginUI opens when no user id is
			// stored; since true is returned below, a logged-in user's login link has no effect.
			if (url.contains("login.action") || url.contains("terminal_login!login.action")) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
					if (url.contains("oid=")) {
						int oidStartIndex = url.indexOf("oid=");
						if (oidStartIndex != -1) {
							moid = url.substring(oidStartIndex + 4, url.length());
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(preferencesManager.getUserNewId())) {
					Intent intent = new Intent();
					intent.putExtra("isFromWebView", true);
					intent.putExtra("notloginfalg", "login");
					intent.setClass(getApplicationContext(), LoginUI.class);
					startActivityForResult(intent, GOTO_LOGIN);
				}
			} else {
				if (url.contains("SurveyB")) {// 在URL位上添加这个，表示是新版的调查
					url = url + "&version=new";
				}
				// Other links get the SurveyB marker when needed and go to CustomWebViewClient's
				// handling; its return value is not used.
				super.shouldOverrideUrlLoading(view, url);
			}

			return true; // !!达到同一个View的加载
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			LogManager.d("UI--->url: " + url);
			// Turns an encoded blob address into a plain http one before the scheme check by
			// dropping "blob:" and turning "%3A" into ":".
			if (url.contains("http%3A//xiaoqu.qq.com")) {
				url = url.replace("blob:", "").replace("%3A", ":");
				LogManager.d("UI--->url replace:  " + url);
			}

			if (url.startsWith("http") || url.startsWith("https")) {
				return super.shouldInterceptRequest(view, url);
			} else {
				if (url.contains("mqqopensdkapi://")) {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(in);
				}
				return null;
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书校验失败时不继续加载
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mHandler.sendEmptyMessage(msgHideProgressDialog);
			LogManager.d(getClass(), "onReceivedError errorCode = " + errorCode);
			// Replaces the WebView's error page with an empty document.
			view.loadData("", "", "utf-8");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				mHandler.sendEmptyMessage(msgShowProgressDialog);
			} catch (Exception e) {
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(msgHideProgressDialog);

			if (isClearHistory) { // 打开第一次页面后清空访问的历史记录
				view.clearHistory();
				isClearHistory = false;
			}
			super.onPageFinished(view, url);
			LogManager.d(getClass(), "Finished Loading Url: " + url);
			// Records the finished page so refresh, share and browser actions use the page the
			// user is on, not the starting address.
			WebViewUI.this.url = url;
			// With history both close and exit buttons show; on the first page close hides and
			// exit follows isFromTabbar.
			if (mWebView.canGoBack()) {
				btn_webview_close.setVisibility(View.VISIBLE);
				btnFinish.setVisibility(View.VISIBLE);
			} else {
				btn_webview_close.setVisibility(View.GONE);
				if (isFromTabbar) {
					btnFinish.setVisibility(View.GONE);
				} else {
					btnFinish.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Offers images from storage, plus a camera capture as an extra choice when a camera app
	 * exists and the temp file was created; the result comes back in onActivityResult under
	 * INPUT_FILE_REQUEST_CODE.
	 */
	public boolean onShowFileChooser() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
				takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
			} catch (IOException ex) {
				// Error occurred while creating the File
			}

			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The "file:" prefix lets Uri.parse in onActivityResult read it back; the camera
				// writes the full image to this file through EXTRA_OUTPUT.
				mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			} else {
				// Without a file the camera choice is dropped rather than offered with no output
				// target.
				takePictureIntent = null;
			}
		}

		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[] { takePictureIntent };
		} else {
			intentArray = new Intent[0];
		}

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

		return true;
	}

	/**
	 * Goes back one page, or after a survey detail page leaves the screen; a tab screen stays open
	 * either way.
	 */
	private void doShouldLeave() {
		if (isShouldLeave) {
			if (isFromTabbar) {

			} else {
				finish();
			}
		} else {
			mWebView.goBack();
		}
	}

	/**
	 * Cancel reloads the page with the ids already stored; confirm opens BindUserPhoneUI, whose
	 * finishing broadcast later reloads through BindUserPhoneFinishReceiver.
	 */
	private DialogClickListener mDialogClickListener = new DialogClickListener() {

		@Override
		public void onClick(int id) {
			switch (id) {
			case R.id.tv_bind_cancel:
				dismissBindPhoneDialog();
				String userId = "" + manager.getUserNewId();
				String msisdn = "" + manager.getUserNewPhone();
				refreshCurrentWebView(userId, msisdn);
				break;

			case R.id.tv_bind_comfirm:
				dismissBindPhoneDialog();
				Intent intent = new Intent(WebViewUI.this, BindUserPhoneUI.class);
				intent.putExtra("title_extrs", "绑定手机号码");
				intent.putExtra("opertype_extras", "1");
				intent.putExtra("isFromWebView", true);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	private void dismissBindPhoneDialog() {
		// Does nothing when there is no dialog or it is hidden, so onDestroy can call it in every
		// case.
		if (bingUserPhoneDialog != null && bingUserPhoneDialog.isShowing()) {
			bingUserPhoneDialog.dismiss();
			bingUserPhoneDialog = null;
		}

	}

	static final int msgShowSaveMsg = 201;
	static final int msgShowProgressDialog = 205;
	static final int msgHideProgressDialog = 206;

	/**
	 * Created with the activity on the main thread, so its messages run there. Message 111 re-arms
	 * history clearing and reloads url; msgShowSaveMsg shows imgPath in a toast when it is set.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				isClearHistory = true;
				mWebView.loadUrl(url);
				break;
			case msgShowSaveMsg:
				if (!"".equalsIgnoreCase(imgPath))
					Toast.makeText(WebViewUI.this, "图片已保存至:" + imgPath, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		// The exit button acts like Back; the close button leaves at once unless the screen is a
		// tab.
		switch (v.getId()) {
		case R.id.btn_exit:
			if (mWebView.canGoBack())
				doShouldLeave();
			else {
				if (isFromTabbar) {

				} else {
					finish();
				}
			}
			break;

		case R.id.btn_webview_close:
			if (isFromTabbar) {

			} else {
				finish();
			}
			break;
		}
	}

	private void showSetHeaderDailog() {
		// Opened from the bridge call on the main thread; its listener chooses between camera,
		// gallery and cancel.
		mSetHeaderDialog = new DialogCompleteInfoSetHeader(this);
		mSetHeaderDialog.setCallBack(mSetHeaderDialogClickListener);
		mSetHeaderDialog.showDialog();
	}

	private DialogClickListener mSetHeaderDialogClickListener = new DialogClickListener() {

		@Override
		public void onClick(int id) {
			switch (id) {
			case R.id.tv_take_photo_icon: // 拍照
				takeHeaderIconPhoto(COMPLETE_INFO_HEADER_TAKE_PHOTO);
				mSetHeaderDialog.dismiss();
				break;
			case R.id.tv_select_header_picture: // 从相册选择
				// UploadLocalFile gets the WebView through a static field and the JSON and
				// callback name as extras, so it can answer the page itself.
				UploadLocalFile.mWebView = mWebView;
				Intent intent = new Intent(WebViewUI.this, UploadLocalFile.class);
				intent.putExtra("data", mJson);
				intent.putExtra("callback", mCallback);
				startActivity(intent);
				mSetHeaderDialog.dismiss();
				break;

			case R.id.tv_cancel_set_header: // 取消
				mSetHeaderDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/** 拍照 **/
	private void takeHeaderIconPhoto(int requestCode) {
		// Without an SD card nothing happens, so the page gets no callback in that case.
		if (Engine.hasSDCard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Posts the file with the token from mJson to upload_url and answers the page's mCallback: the
	 * server reply as a quoted script string on success, 'upload_error' on failure, or 'error'
	 * when setup throws; the file is deleted when the request ends.
	 */
	public void upload(final File file) {
		try {
			// pd is created before the JSON is parsed so the catch block below can dismiss it.
			pd = new ProgressDialog(this);
			pd.setTitle("");
			pd.setMessage("正在提交，请稍候...");
			pd.setIcon(R.drawable.icon);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);

			JSONObject obj = new JSONObject(mJson);
			uploadUrl = obj.getString("upload_url");
			token = obj.getString("token");

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("token", token);
			requestParams.put("file_name", file.getName());
			requestParams.put("file_data", file);
			client.post(uploadUrl, requestParams, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					mWebView.loadUrl("javascript:" + mCallback + "(" + JSONObject.quote(response) + ")");
				}

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					mWebView.loadUrl("javascript:" + mCallback + "('upload_error')");
				}

				public void onFinish() {
					super.onFinish();
					pd.dismiss();
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			pd.dismiss();
			mWebView.loadUrl("javascript:" + mCallback + "('error')");
		}
	}

	public class WebViewJSInvoke {

		@JavascriptInterface
		public String invoke(String method, String json, final String callback) {

			// Only uploadLocalFile is handled; other method names do nothing and every call
			// returns an empty string.
			if ("uploadLocalFile".equals(method)) {
				uploadLocalPicture(json, callback);
			}

			return "";
		}

		public void uploadLocalPicture(final String json, final String callback) {
			// A parse failure is only logged; mJson and mCallback are stored either way and read
			// later by upload and the gallery screen.
			try {
				JSONObject obj = new JSONObject(json);
				String uploadUrl = obj.getString("upload_url");
				String content_type = obj.getString("content_type");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mJson = json;
			mCallback = callback;
			runOnUiThread(new Runnable() { // invoke 在 JavaBridge 线程上调用，弹窗须在主线程创建
				@Override
				public void run() {
					showSetHeaderDailog();
				}
			});
		}

	}

	/**
	 * 腾讯QQ分享监听类
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			// Only a completed QQ share earns points; errors and cancels are logged.
			Log.d("shareQQ", "onComplete=>" + o.toString());
			shareGetPonit(ShareDialog.SHARE_QQ_TYPE);
		}

		@Override
		public void onError(UiError uiError) {
			Log.d("shareQQ", "onError=>" + uiError.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.d("shareQQ", "onCancel=>");
		}
	}
}
