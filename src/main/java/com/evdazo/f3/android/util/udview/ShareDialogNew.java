/*
 * Shows a share sheet anchored to the bottom of the screen. It sends the title, content and URL
 * from setShareData to WeChat, WeChat Moments, Weibo, QQ, SMS or the system chooser, and can also
 * copy the URL or show it as a QR code. The constructor inflates the layout and builds the grid of
 * targets from the keys held in PreferencesManager. It then requests the user's point data at
 * once, and the grid is rebuilt with per-platform point labels when the reply arrives. Weibo and
 * QQ results come back through the host Activity, which must pass onActivityResult on to this
 * dialog. A confirmed share runs shareGetPoint, which notifies the OnShareListener, posts a point
 * update and then reloads the point data.
 */
package com.evdazo.f3.android.util.udview;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.InGetPoint;
import com.evdazo.f3.android.corea.personalcentre.InUpdatePoint;
import com.evdazo.f3.android.corea.personalcentre.OutGetPoint;
import com.evdazo.f3.android.corea.ui.ShareAdapter;
import com.evdazo.f3.android.corea.ui.ShareBean;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.share.sinaweibo.SinaShareCallBackUI;
import com.evdazo.f3.android.util.share.weixin.WeiXinManager;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogNew extends Dialog implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Point-type codes for the server; shareToOther stores the matching one in mPointType, and
     * shareGetPoint sends one as the pointType and hands it to OnShareListener.
     */
    public static final int SHARE_WEIXIN_FRIEND_TYPE = 7;
    public static final int SHARE_WEIXIN_TYPE = 6;
    public static final int SHARE_SINA_TYPE = 5;
    public static final int SHARE_MSG_TYPE = 4;
    public static final int SHARE_QQ_TYPE = 10;

    /**
     * Request code for the Weibo share activity; onActivityResult matches it and awards Weibo
     * points only on RESULT_OK.
     */
    public static final int REQUEST_SHARE_SINA = 108;

    // social network
    private static final int LOCAL_WECHAT = 1;
    /**
     * Local tags for the grid entries, given as the last ShareBean argument; shareToOther switches
     * on the integer tag read from a clicked share_iv view. They are separate from the
     * SHARE_*_TYPE codes sent to the server.
     */
    private static final int LOCAL_WECHAT_FRIEND = 2;
    private static final int LOCAL_SINA = 3;
    private static final int LOCAL_QQ = 4;
    private static final int LOCAL_MESSAGE = 5;
    private static final int LOCAL_MORE = 6;
    /**
     * Gets the QQ share outcome, both from shareToQQ and from Tencent.handleResultData in
     * onActivityResult; on completion it awards QQ points.
     */
    public BaseUiListener qqShareListener = new BaseUiListener();

    private ShareAdapter adapter;

    private Activity mContext;
    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mImageUrl;
    /**
     * Colour of the dark QR modules; createQRCodeBitmap paints every light module white.
     */
    private int mColor = Color.BLACK; //default the two-dimensional color

    private Tencent tencent;

    private RelativeLayout share_qrcode_rl, copy_qrcode_rl, share_closed_iv;

    private GridView gv;
    private int mPointType;
    private OnShareListener mShareListener;
    private PreferencesManager preferencesManager;
    /**
     * Last point reply parsed in getPoint; while it is null, getShareKey() leaves every point
     * label empty.
     */
    private OutGetPoint getPointResponse;

    /**
     * Called with the SHARE_*_TYPE of a confirmed share, before the point update request is sent
     * and whether or not the server accepts it.
     */
    public interface OnShareListener {
        void onShareSuccess(int pointType);
    }

    /**
     * The context must be an Activity whose application object is App, because init casts it to
     * Activity and the preferences come from App. preferencesManager is set before init because
     * getShareKey reads it. The grid is first built without point labels, since getPoint only
     * fills them in once its asynchronous reply arrives.
     */
    public ShareDialogNew(Context context, OnShareListener listener) {
        super(context, R.style.MaterialDialogStyle);
        preferencesManager = ((App) context.getApplicationContext()).getPreferencesManager();
        init(context);
        mShareListener = listener;
        getPoint();

    }

    /**
     * Must be called before any share, copy or QR action, because they all read these fields. An
     * empty url falls back to getDefaultUrl, an empty title to the app name and empty content to a
     * fixed prompt. imgUrl is kept as given and only the QQ share uses it.
     */
    public void setShareData(String title, String content, String url,
                             String imgUrl) {
        mTitle = title;
        mContent = content;
        mUrl = TextUtils.isEmpty(url) ? getDefaultUrl() : url;
        mImageUrl = imgUrl;

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = mContext.getString(R.string.Global_AppName);
        }
        if (TextUtils.isEmpty(mContent)) {
            mContent = "点击查看详情";
        }
    }

    /**
     * Wires the adapter's listener to this dialog so grid taps reach onClick alongside the copy,
     * QR and close rows. The grid is given an explicit height from its rows, and the window is
     * then laid out full width, wrapping its content and pinned to the bottom.
     */
    private void init(Context c) {
        mContext = (Activity) c;
        View view = getLayoutInflater().inflate(
                R.layout.share_view_include_new, null);
        gv = (GridView) view.findViewById(R.id.share_gv);
        copy_qrcode_rl = (RelativeLayout) view
                .findViewById(R.id.copy_qrcode_rl);
        share_qrcode_rl = (RelativeLayout) view
                .findViewById(R.id.share_qrcode_rl);
        share_closed_iv = (RelativeLayout) view.findViewById(R.id.share_closed_iv);
        copy_qrcode_rl.setOnClickListener(this);
        share_qrcode_rl.setOnClickListener(this);
        share_closed_iv.setOnClickListener(this);
        adapter = new ShareAdapter(c, getShareKey());
        adapter.setListener(this);
        gv.setAdapter(adapter);
        setContentView(view);
        setCancelable(true);

        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setListViewHeightBasedOnChildren(gv);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

    }

    /**
     * Adds the measured height of the first item of each four-column row, then 100 px. For
     * example, 6 items visits i = 0 and 4, so there are two rows; at 80 px each that gives 160 +
     * 100 = 260 px. Zero items gives 100 px, and a null adapter leaves the height unchanged. The
     * grid must already have layout params, which it has as a child of the inflated layout.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Hard-coded, so it has to match the grid's column count in the layout for the row count
        // to be right.
        int col = 4; // 获取列数，这里我的gridview是4列，大家需要改动的自行修改
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i += col)

        {

            // listAdapter.getCount()返回数据项的数目

            View listItem = listAdapter.getView(i, null, listView);

            // Both dimensions are UNSPECIFIED, so each item reports its natural size regardless of
            // the grid's width.
            listItem.measure(0, 0);

            // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight();

            // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // 额外预留100像素的高度
        totalHeight += 100;
        params.height = totalHeight;

        listView.setLayoutParams(params);
    }

    /**
     * Gets the default share text.
     *
     * @return the default share text
     */
    private String getDefaultShareText() {
        // Fills the share_url_new format string with the app name and the same fixed code that the
        // point requests send.
        return mContext.getString(
                R.string.share_url_new,
                new Object[]{
                        mContext.getString(R.string.Global_AppName),
                        "690597"});
    }

    /**
     * Refresh share dialog.
     *
     * @param shareBeanList the mShareBeanList
     */
    public void refreshShareDialog(final List<ShareBean> shareBeanList) {
        // Replaces the adapter's entries with the caller's list, for example one built by the
        // public getShareKey.
        adapter.setList(shareBeanList);
    }

    /**
     * 获取shareKey.
     *
     * @return the key list
     */
    public List<ShareBean> getShareKey(OutGetPoint getPointResponse) {
        // Unlike the private overload, this one uses the reply passed in rather than the field,
        // and it ends with both the SMS and the system-chooser entries.
        List<ShareBean> shareKeyList = new ArrayList<>();

        String weiboShareNum = "";
        String wechatShareNum = "";
        String friendShareNum = "";
        String qqShareNum = "";

        // A platform's label gets the server's point number only when that number is non-empty and
        // the platform's today flag is 0. For example, ShareWeiBoPointNum "5" with
        // IsTodayShareWeiBo 1 gives an empty label.
        if (getPointResponse != null && getPointResponse.getBean() != null) {
            final OutGetPoint.OutGetPointBean outGetPoint = getPointResponse.getBean();
            if (!TextUtils.isEmpty(outGetPoint.getShareWeiBoPointNum())) {
                if (outGetPoint.getIsTodayShareWeiBo() == 0) {
                    weiboShareNum = outGetPoint.getShareWeiBoPointNum();
                } else {
                    weiboShareNum = "";
                }
            }
            if (!TextUtils.isEmpty(outGetPoint.getShareWeiXinPointNum())) {
                if (outGetPoint.getIsTodayShareWeiXin() == 0) {
                    wechatShareNum = outGetPoint.getShareWeiXinPointNum();
                } else {
                    wechatShareNum = "";
                }
            }
            if (!TextUtils.isEmpty(outGetPoint.getShareWeiXinFriendsPointNum())) {
                if (outGetPoint.getIsTodayShareWeiXinFriends() == 0) {
                    friendShareNum = outGetPoint.getShareWeiXinFriendsPointNum();
                } else {
                    friendShareNum = "";
                }
            }
            if (!TextUtils.isEmpty(outGetPoint.getShareQqPointNum())) {
                if (outGetPoint.getIsTodayShareQq() == 0) {
                    qqShareNum = outGetPoint.getShareQqPointNum();
                } else {
                    qqShareNum = "";
                }
            }
        }
        // This uses "".equals rather than TextUtils.isEmpty, so a null WeChat key still adds both
        // WeChat entries. Chat and Moments share the key and differ only in icon, label, point
        // number and tag.
        if (!"".equals(preferencesManager.getWeixinKey())) {
            ShareBean shareItemWeChatFriend = new ShareBean(R.drawable.share_wechat, preferencesManager.getWeixinKey(),
                    R.string.share_wechat_name, wechatShareNum, LOCAL_WECHAT);
            ShareBean shareItemWeChatMoment = new ShareBean(R.drawable.share_moment, preferencesManager.getWeixinKey(),
                    R.string.share_wechat_moment_name, friendShareNum, LOCAL_WECHAT_FRIEND);
            shareKeyList.add(shareItemWeChatFriend);
            shareKeyList.add(shareItemWeChatMoment);
        }
        if (!TextUtils.isEmpty(preferencesManager.getWeiboKey())) {
            ShareBean shareItemSina = new ShareBean(R.drawable.share_sina, preferencesManager.getWeiboKey(),
                    R.string.share_sina_name, weiboShareNum, LOCAL_SINA);
            shareKeyList.add(shareItemSina);
        }
        if (!TextUtils.isEmpty(preferencesManager.getQQKey())) {
            ShareBean shareItemqq = new ShareBean(R.drawable.share_qq, preferencesManager.getQQKey(),
                    R.string.share_qq_name, qqShareNum, LOCAL_QQ);
            shareKeyList.add(shareItemqq);
        }
        // The SMS and chooser entries carry no key and no point label, and they are added whatever
        // keys are set.
        ShareBean shareItemMessage = new ShareBean(R.drawable.share_message, "",
                R.string.share_message_name, "", LOCAL_MESSAGE);
        ShareBean shareItemMore = new ShareBean(R.drawable.share_more, "",
                R.string.share_more_name, "", LOCAL_MORE);

        shareKeyList.add(shareItemMessage);
        shareKeyList.add(shareItemMore);
        return shareKeyList;
    }

    /**
     * Builds the grid for init and for the getPoint reply from the field getPointResponse. The
     * order is WeChat, Moments, Weibo, QQ, then SMS, and no LOCAL_MORE entry is added here.
     */
    private List<ShareBean> getShareKey() {
        List<ShareBean> shareKeyList = new ArrayList<>();

        String weiboShareNum = "";
        String wechatShareNum = "";
        String friendShareNum = "";
        String qqShareNum = "";

        if (getPointResponse != null && getPointResponse.getBean() != null) {
            final OutGetPoint.OutGetPointBean outGetPoint = getPointResponse.getBean();
            if (!TextUtils.isEmpty(outGetPoint.getShareWeiBoPointNum())) {
                if (outGetPoint.getIsTodayShareWeiBo() == 0) {
                    weiboShareNum = outGetPoint.getShareWeiBoPointNum();
                } else {
                    weiboShareNum = "";
                }
            }
            if (!TextUtils.isEmpty(outGetPoint.getShareWeiXinPointNum())) {
                if (outGetPoint.getIsTodayShareWeiXin() == 0) {
                    wechatShareNum = outGetPoint.getShareWeiXinPointNum();
                } else {
                    wechatShareNum = "";
                }
            }
            if (!TextUtils.isEmpty(outGetPoint.getShareWeiXinFriendsPointNum())) {
                if (outGetPoint.getIsTodayShareWeiXinFriends() == 0) {
                    friendShareNum = outGetPoint.getShareWeiXinFriendsPointNum();
                } else {
                    friendShareNum = "";
                }
            }
            if (!TextUtils.isEmpty(outGetPoint.getShareQqPointNum())) {
                if (outGetPoint.getIsTodayShareQq() == 0) {
                    qqShareNum = outGetPoint.getShareQqPointNum();
                } else {
                    qqShareNum = "";
                }
            }
        }
        if (!"".equals(preferencesManager.getWeixinKey())) {
            ShareBean shareItemWeChatFriend = new ShareBean(R.drawable.share_wechat, preferencesManager.getWeixinKey(),
                    R.string.share_wechat_name, wechatShareNum, LOCAL_WECHAT);
            ShareBean shareItemWeChatMoment = new ShareBean(R.drawable.share_moment, preferencesManager.getWeixinKey(),
                    R.string.share_wechat_moment_name, friendShareNum, LOCAL_WECHAT_FRIEND);
            shareKeyList.add(shareItemWeChatFriend);
            shareKeyList.add(shareItemWeChatMoment);
        }
        if (!TextUtils.isEmpty(preferencesManager.getWeiboKey())) {
            ShareBean shareItemSina = new ShareBean(R.drawable.share_sina, preferencesManager.getWeiboKey(),
                    R.string.share_sina_name, weiboShareNum, LOCAL_SINA);
            shareKeyList.add(shareItemSina);
        }
        if (!TextUtils.isEmpty(preferencesManager.getQQKey())) {
            ShareBean shareItemqq = new ShareBean(R.drawable.share_qq, preferencesManager.getQQKey(),
                    R.string.share_qq_name, qqShareNum, LOCAL_QQ);
            shareKeyList.add(shareItemqq);
        }
        ShareBean shareItemMessage = new ShareBean(R.drawable.share_message, "",
                R.string.share_message_name, "", LOCAL_MESSAGE);

        shareKeyList.add(shareItemMessage);
        return shareKeyList;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the sheet first, so the sheet is already gone when a share app or the
        // QR dialog opens.
        dismiss();
        switch (v.getId()) {
            case R.id.share_iv:
                int tag = (Integer) v.getTag();
                shareToOther(tag);
                break;
            case R.id.copy_qrcode_rl:
                // Above API 11 the content ClipboardManager is used, and older releases use the
                // text one. Both copy mUrl, which is null if setShareData was never called.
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
                //二维码
                ShowQrcodeDialog showQrcodeDialog = new ShowQrcodeDialog(mContext, createQRCodeBitmap(mColor, mUrl));
                showQrcodeDialog.setCanceledOnTouchOutside(true);
                // requestWindowFeature must come before show, or the framework rejects it.
                showQrcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                showQrcodeDialog.show();
                this.dismiss();
                break;
            case R.id.share_closed_iv:
                dismiss();
                break;
        }
    }

    /**
     * Encodes content as a square QR code whose side is the screen width minus 100 dp, with error
     * correction H and UTF-8. On a 1080 px screen at density 3 that is 1080 − 300 = 780 px, which
     * is 608,400 ARGB pixels or about 2.4 MB. The pixel array is filled row by row at index
     * y*width+x, and a WriterException yields null.
     */
    private Bitmap createQRCodeBitmap(int QR_COLOR, String content) {

        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");


        Bitmap bitmap = null;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(
                    content, BarcodeFormat.QR_CODE,
                    ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 100), ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 100), hints);

            // The matrix's own size is read back rather than the requested size being reused, so
            // the pixel array always matches what the encoder produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = QR_COLOR;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);


        } catch (WriterException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;

    }

    /**
     * Sets mPointType for the chosen platform and starts that share. WeChat chat stores
     * curWeChatType -1 and Moments stores 0 before sending. The SMS body joins the title and URL
     * with no separator, and an unknown tag does nothing.
     */
    private void shareToOther(int tag) {
        switch (tag) {
            case LOCAL_WECHAT:
                // 微信
                mPointType = ShareDialogNew.SHARE_WEIXIN_TYPE;
                preferencesManager.setCurWeChatType(-1);
                shareWeiXinChat();
                break;
            case LOCAL_WECHAT_FRIEND:
                // 微信朋友圈
                mPointType = ShareDialogNew.SHARE_WEIXIN_FRIEND_TYPE;
                preferencesManager.setCurWeChatType(0);
                shareWeiXin(1);
                break;
            case LOCAL_SINA:
                // 新浪微博
                mPointType = ShareDialogNew.SHARE_SINA_TYPE;
                shareWeiBo();
                break;
            case LOCAL_QQ:
                // qq
                mPointType = ShareDialogNew.SHARE_QQ_TYPE;
                shareQQ();
                break;
            case LOCAL_MESSAGE:
                // 短信
                SmsUtil.openSmsEdit(mContext, mTitle + mUrl);

                break;
            case LOCAL_MORE:
                // 更多
                shareCompat();
                break;
            default:
                break;
        }
    }

    /**
     * Gets the default url.
     *
     * @return the default url
     */
    private String getDefaultUrl() {
        // Fallback URL for setShareData, made by formatting share_url with the fixed code.
        return mContext.getResources()
                .getString(R.string.share_url,
                        "690597");
    }

    /**
     * Sends a link share with the app icon as the thumbnail; iscircle comes from shareToOther,
     * which passes 1 for Moments.
     */
    private void shareWeiXin(int iscircle) {
        WeiXinManager wxManager = new WeiXinManager(weixinShareCallback);
        wxManager.share2Weixin(mContext, mTitle, mContent, mUrl,
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.icon), WeiXinManager.ShareType.LINK, iscircle);
    }

    /**
     * Same link share as shareWeiXin but with the fixed value 0, which is the one used for the
     * chat entry.
     */
    private void shareWeiXinChat() {
        WeiXinManager wxManager = new WeiXinManager(weixinShareCallback);
        wxManager.share2Weixin(mContext, mTitle, mContent, mUrl,
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.icon), WeiXinManager.ShareType.LINK, 0);
    }

    /**
     * The Weibo share is handed to SinaShareCallBackUI with title plus URL as its text. Because it
     * is started for result on mContext, the host Activity gets REQUEST_SHARE_SINA back and must
     * forward it to onActivityResult.
     */
    private void shareWeiBo() {
        String shareParame = mTitle + mUrl;
        // Create a new Intent
        Intent intent = new Intent(mContext, SinaShareCallBackUI.class);
        intent.putExtra("shareParame", shareParame);
        mContext.startActivityForResult(intent, REQUEST_SHARE_SINA);
    }

    /**
     * A new Tencent instance is made from the stored QQ key on each share and kept in the field so
     * release can free it. The summary is sent empty, and imageUrl is whatever setShareData got,
     * which may be null.
     */
    private void shareQQ() {
//		初始化Tencent实例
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
     * Returns true when the result belongs to this dialog. Code 10103 is handed to the Tencent
     * SDK, which reports through qqShareListener; REQUEST_SHARE_SINA with RESULT_OK awards Weibo
     * points. Anything else, including a cancelled Weibo share, returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10103) {
            Tencent.handleResultData(intent, qqShareListener);
            return true;
        }
        switch (requestCode) {
            case REQUEST_SHARE_SINA:
                if (resultCode == Activity.RESULT_OK) {
                    shareGetPoint(SHARE_SINA_TYPE);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Frees the Tencent instance from the most recent QQ share, and does nothing if QQ was never
     * used.
     */
    public void release() {
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

    // 分享图片
    private ImageObject getImageObj() {
        // Wraps the app icon bitmap in a Weibo ImageObject.
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    // 分享更多
    private void shareCompat() {
        // The chooser text is built from the app name and a fixed download address, not from
        // mTitle or mUrl, and it is sent as text/plain through the system chooser.
        StringBuilder builder = new StringBuilder();
        builder.append("这个App不错哦：")
                .append(getContext().getString(R.string.Global_AppName)) // 分享的app的名称
                .append("|")
                .append("下载App:")
                .append("http://download.example/d/")
                .append("690597"); // 分享的app的下载地址
        ShareCompat.IntentBuilder.from(mContext)
                .setChooserTitle("分享到：")
                .setText(builder)
                .setType("text/plain")
                .startChooser();
    }

    // callBack for weixin
    WeiXinManager.WeiXinShareCallBack weixinShareCallback = new WeiXinManager.WeiXinShareCallBack() {

        // Left empty, so a WeChat share does not call shareGetPoint here.
        @Override
        public void onSuccess() {
        }
    };

    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            default:
                break;
        }
    }


    /**
     * Shows "+N" followed by the tips_end string when point is neither "" nor "0", so "5" becomes
     * "+5" plus that suffix. Otherwise it hides the view. A null point throws inside the try and
     * also hides it.
     */
    private void showSharePointInfo(TextView tvView, String point) {
        try {
            if (!point.equals("") && !point.equals("0"))
            {
                point = "+" + point + mContext.getString(R.string.usercenre_main_account_share_tips_end);
                tvView.setVisibility(View.VISIBLE);
                tvView.setText(point);
            } else {
                tvView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            tvView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user's phone and id with platform 5 and the fixed code. A successful reply is
     * parsed with fastjson into OutGetPoint, and the grid is rebuilt with the new labels. Start,
     * finish and failure callbacks do nothing, so on failure the grid keeps its current entries.
     */
    private void getPoint() {
        InGetPoint inGetPoint = new InGetPoint();
        inGetPoint.setECID("690597");
        inGetPoint.setMsisdn(preferencesManager.getUserNewPhone());
        inGetPoint.setPlatform(5);
        inGetPoint.setUserId(preferencesManager.getUserNewId());
        APIClient.post("app/point!getPoint.action", inGetPoint,
                new AsyncHttpResponseHandler() {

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
                        LogManager.d("UI--->ShoppingShowUI getPoint onSuccess: " + content);
                        // Cleared first, so if parsing throws, the previous reply is dropped and
                        // the grid is left as it was.
                        getPointResponse = null;
                        try {
                            getPointResponse = JSON.parseObject(content, OutGetPoint.class);
                            adapter.setList(getShareKey());
                        } catch (Exception e) {
                            return;
                        }
                    }

                });
    }

    /**
     * The listener fires before the request is sent, so it runs even if the update later fails.
     * The update carries the same user fields as getPoint plus the point type.
     */
    public void shareGetPoint(final int pontType) {
        if (mShareListener != null) {
            mShareListener.onShareSuccess(pontType);
        }
        InUpdatePoint in = new InUpdatePoint();
        in.setECID("690597");
        in.setMsisdn(preferencesManager.getUserNewPhone());
        in.setPlatform(5);
        in.setPointType(pontType);
        in.setUserId(preferencesManager.getUserNewId());

        APIClient.post("app/point!updatePoint.action", in,
                new AsyncHttpResponseHandler() {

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
                        LogManager.d("UI--->shareGetPoint " + pontType + " " + content);
                        // getPoint runs before the reply is read, so the labels reload whatever
                        // code comes back; for example, a platform whose today flag is now set
                        // shows an empty label.
                        getPoint();
                        try {
                            JSONObject json = new JSONObject(content);
                            if (json.getInt("code") == 1) {
                            } else {
                                json.getInt("code");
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

    /**
     * Its constructor is private, so only this dialog creates it, through the qqShareListener
     * field. Only onComplete awards QQ points; errors and cancels are just logged.
     */
    public class BaseUiListener implements IUiListener {

        private BaseUiListener() {
        }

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

}
