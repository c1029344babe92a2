/*
 * Builds a share dialog for a base activity and awards points after a share finishes. The targets
 * are WeChat chat, WeChat moments, Sina Weibo, QQ and SMS. initUIResource creates the preferences,
 * builds the dialog and its grid (initDialog), then calls getPoint. When getPoint succeeds,
 * getShareKey rebuilds the grid items with per-platform reward labels. A grid click goes through
 * onClick to shareToOther, which hands off to one platform. A QQ completion or an OK Weibo
 * activity result then calls shareGetPoint, which notifies the dialog listener, posts the update
 * and fetches points again. The share text fields are static, so every instance shares them.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.InGetPoint;
import com.evdazo.f3.android.corea.personalcentre.InUpdatePoint;
import com.evdazo.f3.android.corea.personalcentre.OutGetPoint;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.share.sinaweibo.SinaShareCallBackUI;
import com.evdazo.f3.android.util.share.weixin.WeiXinManager;
import com.evdazo.f3.android.util.udview.ShowQrcodeDialog;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragmentActivity extends BaseFragmentActivity implements IWeiboHandler.Response {
	/**
	 * Local grid codes: getShareKey attaches one to each ShareBean, and shareToOther switches on
	 * the Integer that onClick reads from the clicked view's tag.
	 */
	private static final int LOCAL_WECHAT = 1;
	private static final int LOCAL_WECHAT_FRIEND = 2;
	private static final int LOCAL_SINA = 3;
	private static final int LOCAL_QQ = 4;
	private static final int LOCAL_MESSAGE = 5;
	private static final int LOCAL_MORE = 6;

	/**
	 * Passed to startActivityForResult in shareWeiBo and matched in onActivityResult; Weibo points
	 * are awarded only when this code returns with RESULT_OK.
	 */
	private static final int REQUEST_SHARE_SINA = 108;

	/**
	 * These are static, so they outlive this activity and are shared with every other instance;
	 * setShareData writes them and the share methods read them.
	 */
	public static String mTitle;
	public static String mContent;
	public static String mUrl;

	/**
	 * Colour of the dark QR modules in createQRCodeBitmap; light modules are always white.
	 */
	private int mColor = Color.BLACK;
	private GridView gv;
	private OutGetPoint getPointResponse;
	private Activity mContext;
	private int mPointType;

	/**
	 * Public because shareGetPoint reads its mShareListener to report a completed share.
	 */
	public NewShareDialog shareDialog;
	private ShareAdapter adapter;
	private RelativeLayout copy_qrcode_rl;
	private RelativeLayout share_qrcode_rl;
	private RelativeLayout share_closed_iv;
	private PreferencesManager preferencesManager;

	@Override
	public void initUIResource() {
		super.initUIResource();
		preferencesManager = new PreferencesManager(ShareFragmentActivity.this);
		initDialog();
		getPoint();
	}

	@Override
	protected void onDestroy() {
		// Frees the Tencent instance created by shareQQ, if any.
		super.onDestroy();
		release();
	}

	/**
	 * Optional. When it is empty, WeChat falls back to the app icon and QQ omits imageUrl.
	 */
	public static String mImageUrl;

	/**
	 * Needs initDialog to have run, because the defaults read mContext. Example:
	 * setShareData(null, "", null, x) gives the app name as title, the placeholder text as content
	 * and share_url formatted with 690597 as URL; x is kept as given.
	 */
	public void setShareData(String title, String content, String url, String imgUrl) {
		mTitle = title;
		mContent = content;
		mUrl = url;
		mImageUrl = imgUrl;

		if (TextUtils.isEmpty(mTitle)) {
			mTitle = mContext.getString(R.string.Global_AppName);
		}
		if (TextUtils.isEmpty(mContent)) {
			// shareWeiXin compares mContent against this exact text, so the two strings must
			// change together.
			mContent = "神秘内容，等待您的开启";
		}
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = mContext.getString(R.string.share_url, "690597");
		}
	}

	public void initDialog() {
		mContext = this;
		shareDialog = new NewShareDialog(ShareFragmentActivity.this);
		gv = (GridView) shareDialog.findViewById(R.id.share_gv);
		copy_qrcode_rl = (RelativeLayout) shareDialog.findViewById(R.id.copy_qrcode_rl);
		share_qrcode_rl = (RelativeLayout) shareDialog.findViewById(R.id.share_qrcode_rl);
		share_closed_iv = (RelativeLayout) shareDialog.findViewById(R.id.share_closed_iv);

		// Passing this requires the activity, through its base class, to be a
		// View.OnClickListener; all three clicks land in onClick.
		copy_qrcode_rl.setOnClickListener(this);
		share_qrcode_rl.setOnClickListener(this);
		share_closed_iv.setOnClickListener(this);

		// The adapter starts with no point data; getPoint's success later replaces its list.
		adapter = new ShareAdapter(mContext, getShareKey());
		adapter.setListener(this);
		gv.setAdapter(adapter);
		// The height is set only once, from the first item count. Later setList calls keep the
		// count, because entries depend only on stored keys and not on points.
		setListViewHeightBasedOnChildren(gv);// 设置GridView高度
	}

	/**
	 * Estimates grid height by measuring only the first item of each row of 4 and summing, then
	 * adds 100 px. Example: 5 items measure positions 0 and 4, giving 2 × item height + 100. An
	 * empty adapter gives 100. A null adapter leaves the layout untouched.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int col = 4;
		for (int i = 0, len = listAdapter.getCount(); i < len; i += col) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		totalHeight += 100;
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	private String getDefaultShareText() {
		// Formats share_url_new with the app name and the fixed 690597 id.
		return mContext.getString(R.string.share_url_new, mContext.getString(R.string.Global_AppName), "690597");
	}

	/**
	 * Builds entries in a fixed order: WeChat chat, moments, Weibo and QQ when their keys are set,
	 * then SMS every time. A reward label is shown only when the server sent a value and that
	 * platform's today flag is 0. Otherwise the label stays empty, so a platform already shared
	 * today shows no reward.
	 */
	private List<ShareBean> getShareKey() {
		List<ShareBean> list = new ArrayList<ShareBean>();
		String weiBoSharePoint = "", weiXinSharePoint = "", weiXinFriendSharePoint = "", qqSharePoint = "";
		if (getPointResponse != null && getPointResponse.getBean() != null) {
			OutGetPoint.OutGetPointBean bean = getPointResponse.getBean();
			if (!TextUtils.isEmpty(bean.getShareWeiBoPointNum())) {
				if (bean.getIsTodayShareWeiBo() == 0)
					weiBoSharePoint = bean.getShareWeiBoPointNum();
				else
					weiBoSharePoint = "";
			}

			if (!TextUtils.isEmpty(bean.getShareWeiXinPointNum())) {
				if (bean.getIsTodayShareWeiXin() == 0)
					weiXinSharePoint = bean.getShareWeiXinPointNum();
				else
					weiXinSharePoint = "";
			}
			if (!TextUtils.isEmpty(bean.getShareWeiXinFriendsPointNum())) {
				if (bean.getIsTodayShareWeiXinFriends() == 0)
					weiXinFriendSharePoint = bean.getShareWeiXinFriendsPointNum();
				else
					weiXinFriendSharePoint = "";
			}
			if (!TextUtils.isEmpty(bean.getShareQqPointNum())) {
				if (bean.getIsTodayShareQq() == 0)
					qqSharePoint = bean.getShareQqPointNum();
				else
					qqSharePoint = "";
			}
		}
		// WeChat entries are hidden only when the stored key equals the empty string; the other
		// platforms use isEmpty, which also treats null as absent.
		if (!"".equals(preferencesManager.getWeixinKey())) {
			// Both WeChat entries carry the same key. The chat entry shows the WeiXin reward and
			// the moment entry shows the WeiXinFriends reward.
			ShareBean weChatFriend = new ShareBean(R.drawable.share_wechat, preferencesManager.getWeixinKey(),
					R.string.share_wechat_name, weiXinSharePoint, LOCAL_WECHAT);
			ShareBean weChatMoment = new ShareBean(R.drawable.share_moment, preferencesManager.getWeixinKey(),
					R.string.share_wechat_moment_name, weiXinFriendSharePoint, LOCAL_WECHAT_FRIEND);
			list.add(weChatFriend);
			list.add(weChatMoment);
		}
		if (!TextUtils.isEmpty(preferencesManager.getWeiboKey())) {
			ShareBean sinaShare = new ShareBean(R.drawable.share_sina, preferencesManager.getWeiboKey(),
					R.string.share_sina_name, weiBoSharePoint, LOCAL_SINA);
			list.add(sinaShare);
		}
		if (!TextUtils.isEmpty(preferencesManager.getQQKey())) {
			ShareBean qqShare = new ShareBean(R.drawable.share_qq, preferencesManager.getQQKey(),
					R.string.share_qq_name, qqSharePoint, LOCAL_QQ);
			list.add(qqShare);
		}
		ShareBean msgShare = new ShareBean(R.drawable.share_message, "", R.string.share_message_name, "", LOCAL_MESSAGE);
		list.add(msgShare);
		return list;
	}

	/**
	 * Point types sent to the update service by shareGetPoint; they are a separate numbering from
	 * the LOCAL_ codes.
	 */
	public static final int SHARE_WEIXIN_TYPE = 6;
	public static final int SHARE_WEIXIN_FRIEND_TYPE = 7;
	public static final int SHARE_SINA_TYPE = 5;
	public static final int SHARE_QQ_TYPE = 10;
	public static final int SHARE_MSG_TYPE = 4;
	private Tencent tencent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_iv:
				// The dialog is dismissed before the platform takes over. The tag must be an
				// Integer, or the unboxing cast fails.
				shareDialog.dismiss();
				int type = (Integer) v.getTag();
				shareToOther(type);
				break;
			case R.id.share_gv:
				shareDialog.dismiss();
				break;
			case R.id.copy_qrcode_rl:
				// Above HONEYCOMB the content clipboard is used and the legacy text clipboard
				// otherwise; API 11 itself takes the legacy branch. Only mUrl is copied.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(mUrl);
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(mUrl);
				}
				EasyToast.showShort(mContext, "复制成功");

				break;
			case R.id.share_qrcode_rl:
				// createQRCodeBitmap returns null after a WriterException, and that null is passed
				// to the dialog unchanged.
				ShowQrcodeDialog showQrcodeDialog = new ShowQrcodeDialog(mContext, createQRCodeBitmap(mColor, mUrl));
				showQrcodeDialog.setCanceledOnTouchOutside(true);
				showQrcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				showQrcodeDialog.show();
				shareDialog.dismiss();
				break;
			case R.id.share_closed_iv:
				shareDialog.dismiss();

				break;
			default:
				break;
		}
	}

	/**
	 * 生成二维码
	 */
	private Bitmap createQRCodeBitmap(int color, String url) {
		Bitmap bitmap = null;
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 二维码纠错级
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 二维码的编码

		try {
			BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 100), ScreenUtils.getScreenWidth(mContext)
					- ScreenUtils.dip2px(mContext, 100), qrParam);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] data = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (matrix.get(x, y)) {
						data[y * w + x] = color;
					} else {
						data[y * w + x] = Color.WHITE;
					}
				}
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * SMS sends mTitle and mUrl joined with no separator, and LOCAL_MORE opens the system chooser.
	 */
	private void shareToOther(int type) {
		switch (type) {
			case LOCAL_WECHAT:
				mPointType = SHARE_WEIXIN_TYPE;
				// Records -1 for chat and 0 for moments in preferences before WeChat is opened.
				preferencesManager.setCurWeChatType(-1);
				shareWeiXinChat();
				break;
			case LOCAL_WECHAT_FRIEND:
				mPointType = SHARE_WEIXIN_FRIEND_TYPE;
				preferencesManager.setCurWeChatType(0);
				shareWeiXin(1);
				break;
			case LOCAL_SINA:
				mPointType = SHARE_SINA_TYPE;
				shareWeiBo();
				break;
			case LOCAL_QQ:
				mPointType = SHARE_QQ_TYPE;
				shareQQ();
				break;
			case LOCAL_MESSAGE:
				SmsUtil.openSmsEdit(mContext, mTitle + mUrl);
				break;
			case LOCAL_MORE:
				shareCompat();
				break;
			default:
				break;
		}
	}

	private String getDefaultUrl() {
		String def = "690597";
		return mContext.getResources().getString(R.string.share_url, def);
	}

	/**
	 * type is passed through to WeiXinManager as the last argument; moments pass 1. When content
	 * is the placeholder, the title heads the card. Otherwise mContent is used as both title and
	 * description.
	 */
	private void shareWeiXin(final int type) {
		Bitmap bitmap = getShareBimtap();
		// The bitmap is null only when even the bundled icon fails to decode, and then nothing is
		// shared.
		if (bitmap == null)
			return;
		if ("神秘内容，等待您的开启".equals(mContent)) {
			new WeiXinManager(weixinShareCallback).share2Weixin(mContext, mTitle, mContent, mUrl, bitmap,
					WeiXinManager.ShareType.LINK, type);
		} else {

			new WeiXinManager(weixinShareCallback).share2Weixin(mContext, mContent, mContent, mUrl, bitmap,
					WeiXinManager.ShareType.LINK, type);
		}
	}

	/**
	 * loadImageSync blocks the calling thread, here the UI thread handling the click, until the
	 * load ends. A null result falls back to the app icon.
	 */
	private Bitmap getShareBimtap() {
		Bitmap bitmap = null;
		if (!StringUtil.isNullOrEmpty(mImageUrl)) {
			bitmap = ImageLoader.getInstance().loadImageSync(mImageUrl);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		}
		return bitmap;
	}

	private void shareWeiXinChat() {
		Bitmap bitmap = getShareBimtap();
		if (bitmap == null)
			return;
		// Unlike shareWeiXin, chat shares always use title and content as given, with 0 as the
		// last argument.
		new WeiXinManager(weixinShareCallback).share2Weixin(mContext, mTitle, mContent, mUrl, bitmap, WeiXinManager.ShareType.LINK, 0);
	}

	private void shareWeiBo() {
		// Content and URL travel as one string in the shareParame extra; the result returns
		// through onActivityResult.
		String shareInfo = mContent + mUrl;
		Intent i = new Intent(mContext, SinaShareCallBackUI.class);
		i.putExtra("shareParame", shareInfo);
		mContext.startActivityForResult(i, REQUEST_SHARE_SINA);
	}

	private void shareQQ() {
		// A new Tencent instance replaces the field on every QQ share, so release frees only the
		// latest one.
		tencent = Tencent.createInstance(preferencesManager.getQQKey(), mContext);
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		params.putString("summary", mContent);
		params.putString("targetUrl", mUrl);

		// imageUrl is left out when empty, so QQ gets no image parameter.
		if (!StringUtil.isNullOrEmpty(mImageUrl))
			params.putString("imageUrl", mImageUrl);
		params.putString("appName", this.mContext.getString(R.string.Global_AppName));

		tencent.shareToQQ(mContext, params, qqShareListener);
	}

	public void release() {
		if (tencent != null) {
			tencent.releaseResource();
		}
	}

	// 腾讯分享
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// onComplete awards QQ points; onError and onCancel only log and award nothing.
			Log.d("shareQQ", "onComplete=>" + response.toString());
			shareGetPoint(SHARE_QQ_TYPE);
		}

		@Override
		public void onError(UiError e) {
			Log.d("shareQQ", "onError=>" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.d("shareQQ", "onCancel=>");

		}
	}

	private BaseUiListener qqShareListener = new BaseUiListener();

	private ImageObject getImageObj() {
		// Wraps the bundled app icon in a Weibo ImageObject, with no use of mImageUrl.
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private void shareCompat() {
		// Ignores mTitle and mUrl: the text is a fixed recommendation with the app name and a
		// fixed download link, sent as text/plain through the system chooser.
		StringBuilder target = new StringBuilder();
		target.append("这个App不错哦：").append(getString(R.string.Global_AppName)).append("|").append("下载App:").append("http://download.example/d/").append("690597");
		ShareCompat.IntentBuilder.from(mContext).setChooserTitle("分享到：").setText(target).setType("text/plain").startChooser();	//使用系统分享功能，从相关应用列表中选择
	}

	// ----------------------微博分享----------------------
	@Override
	public void onResponse(BaseResponse baseResp) {
		// The switch has only a default branch, so every Weibo response is ignored; Weibo points
		// come from onActivityResult instead.
		switch (baseResp.errCode) {
			default:
				break;
		}
	}

	// -----------------微信--------------------
	WeiXinManager.WeiXinShareCallBack weixinShareCallback = new WeiXinManager.WeiXinShareCallBack() {

		@Override
		public void onSuccess() {
		}

	};

	// 获取积分

	public void getPoint() {
		// Posts the fixed ECID 690597, platform 5 and the stored phone and user id. Only onSuccess
		// does work; a failure keeps the current grid list.
		final InGetPoint inGetPoint = new InGetPoint();
		inGetPoint.setECID("690597");
		inGetPoint.setMsisdn(preferencesManager.getUserNewPhone());
		inGetPoint.setPlatform(5);
		inGetPoint.setUserId(preferencesManager.getUserNewId());
		APIClient.post("app/point!getPoint.action", inGetPoint, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Cleared first, so a failed parse leaves null instead of stale data; the
				// exception is swallowed and the list is not rebuilt.
				getPointResponse = null;
				try {
					getPointResponse = JSON.parseObject(content, OutGetPoint.class);
					adapter.setList(getShareKey());
				} catch (Exception e) {
				}

			}

		});

	}

	public void shareGetPoint(final int pointType) {
		// The dialog listener is told before the network call, so it fires whether or not the
		// update succeeds.
		if (shareDialog.mShareListener != null) {
			shareDialog.mShareListener.onShareSuccess(pointType);
		}

		InUpdatePoint in = new InUpdatePoint();
		in.setECID("690597");
		in.setMsisdn(preferencesManager.getUserNewPhone());
		in.setPlatform(5);
		in.setPointType(pointType);
		in.setUserId(preferencesManager.getUserNewId());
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
				// Fetches points again after the update, so the platform just rewarded loses its
				// label once the server sets its today flag.
				getPoint();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests with code 10103 go to Tencent.handleResultData with the same QQ listener, whose
		// onComplete awards QQ points. super runs in every case.
		if (requestCode == REQUEST_SHARE_SINA && resultCode == RESULT_OK) {
			shareGetPoint(SHARE_SINA_TYPE);
		} else if (requestCode == 10103) {
			Tencent.handleResultData(data, qqShareListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
