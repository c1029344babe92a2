/*
 * Builds a share dialog and runs the share flow for each target. A grid lists WeChat, Moments,
 * Weibo and QQ only when their keys are stored in preferences, followed by SMS and "more". A tap
 * on an item goes to shareToOther, which starts that platform's share using the content set by
 * setShareData. A Weibo share that returns RESULT_OK, or a completed QQ share, reaches
 * shareGetPoint. That method notifies the dialog's listener, posts an updatePoint request and then
 * calls getPoint. getPoint stores the reply in getPointResponse and rebuilds the grid, so the
 * point labels change.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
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
import com.evdazo.f3.android.util.share.sinaweibo.SinaShareCallBackUI;
import com.evdazo.f3.android.util.share.weixin.WeiXinManager;
import com.evdazo.f3.android.util.udview.ShowQrcodeDialog;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one share dialog per activity. setShareData supplies the content, and getPointResponse
 * drives the point label shown beside each platform.
 */
public class ShareUI extends UI  implements IWeiboHandler.Response{
    /**
     * Target ids for the grid items. onClick reads one from the tapped view's tag and shareToOther
     * switches on it.
     */
    static final private int LOCAL_WECHAT = 1;
    static final private int LOCAL_WECHAT_FRIEND = 2;
    static final private int LOCAL_SINA = 3;
    static final private int LOCAL_QQ = 4;
    static final private int LOCAL_MESSAGE = 5;
    static final private int LOCAL_MORE = 6;
    static final private int REQUEST_SHARE_SINA = 108;

    /**
     * Point types sent as pointType in the updatePoint request and passed to the dialog's
     * onShareSuccess.
     */
    public static final int SHARE_MSG_TYPE = 4;
    public static final int SHARE_SINA_TYPE = 5;
    public static final int SHARE_WEIXIN_TYPE = 6;
    public static final int SHARE_WEIXIN_FRIEND_TYPE = 7;
    public static final int SHARE_QQ_TYPE = 10;

    private GridView gv;
    private ShareAdapter adapter;
    public NewShareDialog shareDialog;
    private Activity mContext;
    private String mTitle, mContent, mUrl, mImageUrl;
    private Tencent tencent;
    private BaseUiListener qqShareListener = new BaseUiListener();
    private int mPointType;

    /**
     * preferencesManager is created before initDialog because getShareKey reads the platform keys
     * from it while the grid is built.
     */
    @Override
    public void initUIResource() {
        super.initUIResource();
        preferencesManager = new PreferencesManager(this);
        initDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * 设置分享文本内容
     *
     * @param title
     *            标题
     * @param text
     *            内容
     * @param url
     *            分享链接
     */
    public void setShareData(String title, String text, String url, String imageUrl) {
        // Reads mContext, which is assigned in initDialog, so this must be called after
        // initUIResource. An empty title becomes the app name and empty text becomes the "tap for
        // details" prompt. An empty url becomes the share_url string filled with the code 690597.
        // mImageUrl has no fallback.
        this.mTitle = title;
        this.mContent = text;
        this.mUrl = url;
        this.mImageUrl = imageUrl;
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = mContext.getString(R.string.Global_AppName);
        }
        if (TextUtils.isEmpty(mContent)) {
            mContent = "点击查看详情";
        }
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = mContext.getString(R.string.share_url, "690597");
        }
    }

    private void initDialog() {
        // setShareData and every share method use mContext, which is this same activity, so
        // start-for-result calls return to this class's onActivityResult.
        mContext = this;
        shareDialog = new NewShareDialog(this);
        gv = (GridView) shareDialog.findViewById(R.id.share_gv);
        // getPointResponse is still null here, so every point label starts as an empty string
        // until getPoint succeeds.
        adapter = new ShareAdapter(mContext, getShareKey());
        adapter.setListener(this);
        gv.setAdapter(adapter );
        shareDialog.findViewById(R.id.copy_qrcode_rl).setOnClickListener(this);
        shareDialog.findViewById(R.id.share_qrcode_rl).setOnClickListener(this);
        shareDialog.findViewById(R.id.share_closed_iv).setOnClickListener(this);
    }

    private String getDefaultShareText() {
       return mContext.getString(R.string.share_url_new, mContext.getString(R.string.Global_AppName), "690597");
    }

    private PreferencesManager preferencesManager;

    /**
     * Order is WeChat and Moments together, then Weibo, then QQ, each only if its key is set, and
     * SMS and More are always added last. For example, with only a QQ key stored the list is QQ,
     * SMS, More.
     */
    private List<ShareBean> getShareKey() {
        List<ShareBean> list = new ArrayList<ShareBean>();

        if (!"".equals(preferencesManager.getWeixinKey())) {
            ShareBean weChat = new ShareBean(R.drawable.share_wechat, preferencesManager.getWeixinKey(), R.string
                    .share_wechat_name, getWeChatPoint(), LOCAL_WECHAT);

            ShareBean weChatCircle = new ShareBean(R.drawable.share_moment, preferencesManager.getWeixinKey(),
                    R.string.share_wechat_moment_name, getWeChatFriendPoint(), LOCAL_WECHAT_FRIEND);

            list.add(weChat);
            list.add(weChatCircle);
        }
        if (!TextUtils.isEmpty(preferencesManager.getWeiboKey())) {
            ShareBean sina = new ShareBean(R.drawable.share_sina, preferencesManager.getWeiboKey(), R.string
                    .share_sina_name, getWeiBoPoint(), LOCAL_SINA);
            list.add(sina);
        }
        if (!TextUtils.isEmpty(preferencesManager.getQQKey())) {
            ShareBean qq = new ShareBean(R.drawable.share_qq, preferencesManager.getQQKey(), R.string.share_qq_name, getQqPoint(),
                        LOCAL_QQ);
            list.add(qq);
        }

        // SMS and More carry no key and no point label, and shareToOther sets no point type for
        // them.
        ShareBean message = new ShareBean(R.drawable.share_message, "", R.string.share_message_name, "",
                LOCAL_MESSAGE);
        ShareBean more = new ShareBean(R.drawable.share_more, "", R.string.share_more_name, "", LOCAL_MORE);
        list.add(message);
        list.add(more);
        return list;
    }

    /**
     * Every branch except the copy branch dismisses the dialog, so copying the link leaves it
     * open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_iv:
                shareDialog.dismiss();
                // The tag is cast to Integer and unboxed, so the grid item view must carry a
                // LOCAL_* id as its tag.
                int where = (Integer) v.getTag();
                shareToOther(where);
                break;
            case R.id.share_gv:
                shareDialog.dismiss();
                break;
            case R.id.copy_qrcode_rl:
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(mUrl);
                EasyToast.showShort(mContext, "复制成功");
                break;
            case R.id.share_qrcode_rl:
                shareDialog.dismiss();
                // createQRCodeBitmap returns null when encoding fails, and that null is handed to
                // the dialog unchanged.
                new ShowQrcodeDialog(mContext, createQRCodeBitmap(mUrl)).show();
                break;
            case R.id.share_closed_iv:
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * WeChat chat stores -1 as the current WeChat type and Moments stores 0 before sharing. The
     * scene passed to share2Weixin is 0 for chat and 1 for Moments.
     */
    private void shareToOther(int where) {
        switch (where) {
            case LOCAL_WECHAT:
                mPointType = SHARE_WEIXIN_TYPE;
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
                // The content and link are joined with no separator, e.g. text "abc" and url "u"
                // give "abcu".
                shareWeiBo(mContent + mUrl);
                break;
            case LOCAL_QQ:
                mPointType = SHARE_QQ_TYPE;
                shareQQ();
                break;
            case LOCAL_MESSAGE:
                SmsUtil.openSmsEdit(mContext, mContent + mUrl);
                break;
            case LOCAL_MORE:
                shareCompat();
                break;
            default:
                break;
        }
    }

    private String getDefaultUrl() {
        return mContext.getResources().getString(R.string.share_url, "690597");
    }

    private void shareWeiXin(int scene) {
        // weixinShareCallback has an empty onSuccess, so no point update is posted from this path.
        WeiXinManager wxManager = new WeiXinManager(weixinShareCallback);
        wxManager.share2Weixin(mContext, mTitle, mContent, mUrl, BitmapFactory.decodeResource(mContext.getResources
                        (), R.drawable.icon),
                WeiXinManager.ShareType.LINK, scene);
    }

    WeiXinManager.WeiXinShareCallBack weixinShareCallback = new WeiXinManager.WeiXinShareCallBack() {
        @Override
        public void onSuccess() {
        }
    };

    private void shareWeiXinChat() {
        WeiXinManager wxManager = new WeiXinManager(weixinShareCallback);
        wxManager.share2Weixin(mContext, mTitle, mContent, mUrl, BitmapFactory.decodeResource(mContext.getResources
                        (), R.drawable.icon),
                WeiXinManager.ShareType.LINK, 0);
    }

    /**
     * The result arrives in onActivityResult under REQUEST_SHARE_SINA (108), and points are only
     * claimed when the result is RESULT_OK.
     */
    protected void shareWeiBo(String shareStr) {
        Intent intent = new Intent(mContext, SinaShareCallBackUI.class);
        intent.putExtra("shareParame", shareStr);
        mContext.startActivityForResult(intent, REQUEST_SHARE_SINA);
    }

    /**
     * A new Tencent instance replaces the field on each call, so release() frees only the most
     * recent one. req_type is 1, the summary is sent empty and the outcome reaches
     * qqShareListener.
     */
    protected void shareQQ() {
        Log.d("shareQQ", "qqShare=>");
        tencent = Tencent.createInstance(preferencesManager.getQQKey(), mContext);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mTitle);
        params.putString("summary", "");
        params.putString("targetUrl", mUrl);
        params.putString("imageUrl", mImageUrl);
        params.putString("appName", mContext.getString(R.string.Global_AppName));

        tencent.shareToQQ(mContext, params, qqShareListener);
    }

    /**
     * Called from onDestroy, and does nothing if no QQ share was started.
     */
    public void release() {
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

    /**
     * Only onComplete claims points. Errors and cancels are logged and nothing else happens.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Log.d("shareQQ", "onComplete=>" + o.toString());
            shareGetPoint(SHARE_QQ_TYPE);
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

    /**
     * A Weibo result that is not RESULT_OK matches neither branch and claims nothing. Results with
     * code 10103 are handed to Tencent.handleResultData with the same QQ listener. super is called
     * in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE_SINA && resultCode == RESULT_OK) {
            shareGetPoint(SHARE_SINA_TYPE);
        } else if (requestCode == 10103) {
            Tencent.handleResultData(data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The image is square, with a side equal to the screen width minus 100dp. For example, a
     * 1080px-wide screen at 3x density gives 1080 - 300 = 780px. Each module is written row by row
     * at index y * width + x, black if set and white otherwise, using error correction level H and
     * UTF-8.
     */
    private Bitmap createQRCodeBitmap(String url) {
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
        qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        int size = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 100);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, size, size, qrParam);
            int[] data = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    data[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(data, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Ignores the values from setShareData and always sends a fixed "nice app" text. That text is
     * the app name, a "|" separator and a download link ending in 690597, sent as text/plain
     * through the system chooser.
     */
    private void shareCompat() {

        StringBuilder shareText = new StringBuilder();
        shareText.append("这个App不错哦：");
        shareText.append(getString(R.string.Global_AppName));
        shareText.append("|").append("下载App:").append("http://download.example/d/").append("690597");
        ShareCompat.IntentBuilder.from(mContext)
                .setChooserTitle("分享到：")
                .setText(shareText)
                .setType("text/plain")
                .startChooser();
    }

    /**
     * 微博分享结果回调，目前不做处理。
     *
     * @param baseResponse 微博返回的结果
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            default:
                break;
        }
    }

    /**
     * Stays null until a getPoint response parses. The four point getters return "" while it is
     * null.
     */
    protected OutGetPoint getPointResponse;

    /**
     * Posts ECID 690597, the stored phone number, platform 5 and the user id. Network failures are
     * only passed to the superclass handler.
     */
    public void getPoint() {
        InGetPoint mInGetPoint = new InGetPoint();
        mInGetPoint.setECID("690597");
        mInGetPoint.setMsisdn(preferencesManager.getUserNewPhone());
        mInGetPoint.setPlatform(5);
        mInGetPoint.setUserId(preferencesManager.getUserNewId());
        APIClient.post("app/point!getPoint.action", mInGetPoint, new AsyncHttpResponseHandler() {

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
                LogManager.d("UI--->" + "ShoppingShowUI getPoint onSuccess: " + content);
                // The field is cleared before parsing, so a body that fails to parse leaves it
                // null rather than stale. Because setList comes after the parse, the grid is then
                // left unchanged.
                getPointResponse = null;
                try {
                    getPointResponse = JSON.parseObject(content, OutGetPoint.class);
                    adapter.setList(getShareKey());
                } catch (Exception e) {
                }
            }

        });

    }

    /**
     * The dialog listener is told first, before any network call, so it fires even if the
     * updatePoint request later fails.
     */
    public void shareGetPoint(final int pointType) {
        if (shareDialog.mShareListener != null) {
            shareDialog.mShareListener.onShareSuccess(pointType);
        }
        InUpdatePoint mInUpdatePoint = new InUpdatePoint();
        mInUpdatePoint.setECID("690597");
        mInUpdatePoint.setMsisdn(preferencesManager.getUserNewPhone());
        mInUpdatePoint.setPlatform(5);
        mInUpdatePoint.setPointType(pointType);
        mInUpdatePoint.setUserId(preferencesManager.getUserNewId());
        APIClient.post("app/point!updatePoint.action", mInUpdatePoint, new AsyncHttpResponseHandler() {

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
                LogManager.d("UI--->" + "shareGetPoint " + pointType + " " + content);
                // getPoint runs before the body is parsed, so the labels refresh even when the
                // reply is not JSON.
                getPoint();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // 仅校验返回结果中的 code 字段
                    jsonObject.getInt("code");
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

    /**
     * The WeChat count is shown only when the bean exists, the count is non-null and the today
     * flag is 0. Any other flag value, such as 1, yields an empty label.
     */
    private String getWeChatPoint() {
        return getPointResponse != null && getPointResponse.getBean() != null && getPointResponse.getBean()
                .getShareWeiXinPointNum() != null && getPointResponse.getBean().getIsTodayShareWeiXin() == 0 ? getPointResponse.getBean().getShareWeiXinPointNum() : "";
    }

    /**
     * Same rule as getWeChatPoint, applied to the Moments count and flag.
     */
    private String getWeChatFriendPoint() {
        return getPointResponse != null && getPointResponse.getBean() != null && getPointResponse.getBean()
                        .getShareWeiXinFriendsPointNum() != null && getPointResponse.getBean().getIsTodayShareWeiXinFriends() == 0 ?
                getPointResponse.getBean().getShareWeiXinFriendsPointNum() : "";
    }

    /**
     * Same rule as getWeChatPoint, applied to the Weibo count and flag.
     */
    private String getWeiBoPoint() {
        return getPointResponse != null && getPointResponse.getBean() != null && getPointResponse.getBean()
                .getShareWeiBoPointNum() != null && getPointResponse.getBean().getIsTodayShareWeiBo() == 0 ? getPointResponse.getBean().getShareWeiBoPointNum() : "";
    }

    /**
     * Same rule as getWeChatPoint, applied to the QQ count and flag.
     */
    private String getQqPoint() {
        return getPointResponse != null && getPointResponse.getBean() != null && getPointResponse.getBean()
                .getShareQqPointNum() != null && getPointResponse.getBean().getIsTodayShareQq() == 0 ? getPointResponse.getBean().getShareQqPointNum() : "";
    }

}
