/*
 * Shows a full-width dialog at the bottom of the screen with a grid of share targets. It builds
 * the share text from the title, text, URL and type the caller supplies, then sends a tapped
 * target to WeChat, the SMS editor or a caller-supplied listener. Grid entries depend on platform
 * keys read from PreferencesManager, and a message entry is added every time. setShareData
 * recomputes shareText, and setPointNumber rebuilds the grid list. Each click first dismisses the
 * dialog, then shares, copies the link, or shows the link as a QR code; shareWeiXin writes
 * defaults into mTitle, mText and mUrl in place.
 */
package com.evdazo.f3.android.util.udview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.evdazo.f3.android.corea.ui.ShareAdapter;
import com.evdazo.f3.android.corea.ui.ShareBean;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.share.sinaweibo.AccessTokenKeeper;
import com.evdazo.f3.android.util.share.weixin.WeiXinManager;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Listens for clicks on its own close, copy and QR areas, and (through adapter.setListener) on
 * grid items whose id is share_iv and whose tag holds a LOCAL_* code. The WeChat success callback
 * and the Weibo response are both accepted and do nothing.
 */
public class ShareDialog extends Dialog implements View.OnClickListener, WeiXinManager.WeiXinShareCallBack, IWeiboHandler.Response{
    private Context mContext;
    private MyGridView gv;
    private RelativeLayout copy_qrcode_rl;
    private RelativeLayout share_qrcode_rl;
    private RelativeLayout share_closed_iv;
    private ShareAdapter adapter;
    private PreferencesManager manager;

    /**
     * The product, article, common and URL types select content-specific text in initShareTxt and
     * shareWeiXin. Any other value, including the default SHARE_GET_POINT_NUMBER, falls back to
     * the generic app text.
     */
    public static final String SHARE_PRODUCT_TYPE = "share_product";
    public static final String SHARE_ARTICLE_D_TYPE = "share_article_d";
    public static final String SHARE_COMMON_TYPE = "share_common";
    public static final String SHARE_URL_TYPE = "share_url";
    public static final String SHARE_GET_POINT_NUMBER = "share_point_number";

    /**
     * Point type codes passed to UpdatePointListen and stored in mPointType; they are a separate
     * numbering from the LOCAL_* codes that identify grid entries.
     */
    public static final int SHARE_MSG_TYPE = 4;
    public static final int SHARE_WEIXIN_FRIEND_TYPE = 7;
    public static final int SHARE_WEIXIN_TYPE = 6;
    public static final int SHARE_SINA_TYPE = 5;
    public static final int SHARE_QQ_TYPE = 10;
    /**
     * The default is none of the four content types, so a dialog that never gets setShareData
     * shares the generic app text.
     */
    private String shareType = SHARE_GET_POINT_NUMBER;
    private String shareText = "";  //分享的文字
    //分享参数，用于图片的加载和分享的图文
    private String mTitle;
    private String mText;
    private String mImageUrl;
    private String mUrl;

    /**
     * Point strings handed to each ShareBean for display beside its platform; they stay null until
     * the six-argument constructor or setPointNumber sets them.
     */
    private String sinaWeiBoPointNumber;   //新浪微博返点
    private String wechatPointNumber;  //微信好友返点
    private String wechatFriendPointNumber; //微信朋友圈返点
    private String qqPointNumber;  //qq分享返点


    private String mFilePath;
    /**
     * Set by shareToOther to the SHARE_*_TYPE code of the chosen WeChat, Weibo or QQ target; the
     * message target leaves it unchanged.
     */
    private int mPointType;   //点击分享方式
    private UpdatePointListen updateListen;

    /**
     * Codes carried by each ShareBean and returned as the tag of a clicked grid item; shareToOther
     * switches on them.
     */
    private static final int LOCAL_WECHAT = 1;
    private static final int LOCAL_WECHAT_FRIEND = 2;
    private static final int LOCAL_SINA = 3;
    private static final int LOCAL_QQ = 4;
    private static final int LOCAL_MESSAGE = 5;
    private static final int LOCAL_MORE = 6;

    /**
     * The listener is kept in mShareListener by setOnShareListener and receives a point count as
     * an int.
     */
    public interface OnShareListener{
        public void onShareSuccess(int point);
    }

    public OnShareListener mShareListener;
    public void setOnShareListener(OnShareListener listener){
        this.mShareListener = listener;
    }

    public void setUpdateListen(UpdatePointListen listen){
        updateListen = listen;
    }

    /**
     * This constructor leaves the point strings null until setPointNumber supplies them.
     */
    public ShareDialog(Context context) {
        super(context);
        init(context);
    }

    public ShareDialog(Context context,int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Point strings are assigned before init, so the first getShareKey call builds entries that
     * carry them. initShareTxt then runs with the default type and yields the same generic text
     * init already set.
     */
    public ShareDialog(Context context,int theme,String sina,String wechat,String friend,String qq) {
        super(context, theme);
        initResource(sina,wechat,friend,qq);
        init(context);
        initShareTxt();
    }

    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * 设置通用分享参数
     * @param title  标题
     * @param text   副标题内容
     * @param url    分享链接，为空时使用默认链接
     * @param imageUrl  分享图片的url
     * @param shareType  分享类型
     * @param source   帖子来源（未使用）
     */
    public void setShareData(String title,String text,String url,String imageUrl,String shareType,int source){
        // shareType must not be null, because initShareTxt calls equals on it; the source argument
        // is ignored.
        mTitle = title;
        mText = text;
        mUrl = url;
        mImageUrl = imageUrl;
        this.shareType = shareType;
        // Runs after the assignments because it reads shareType, mUrl and mTitle to choose the
        // text.
        initShareTxt();
    }

    public void setPointNumber(String sina,String wechat,String friend,String qq){
        sinaWeiBoPointNumber = sina;   //新浪微博返点
        wechatPointNumber = wechat;  //微信好友返点
        wechatFriendPointNumber = friend; //微信朋友圈返点
        qqPointNumber = qq;  //qq分享返点
        // Every constructor calls init, so adapter is set by now; the list is rebuilt so the new
        // point strings appear in the grid.
        if(adapter != null) {
            adapter.setList(getShareKey());
        }
    }

    /**
     * Only assigns the fields; the constructor calls it before init so getShareKey sees these
     * values.
     */
    private void initResource(String sina,String wechat,String friend,String qq){
        sinaWeiBoPointNumber = sina;   //新浪微博返点
        wechatPointNumber = wechat;  //微信好友返点
        wechatFriendPointNumber = friend; //微信朋友圈返点
        qqPointNumber = qq;  //qq分享返点
    }

    /**
     * 初始化view
     * @param c
     */
    private void init(Context c){
        mContext = c;
        manager = new PreferencesManager(mContext);
        View view = getLayoutInflater().inflate(R.layout.share_view_include_new,null);
        // requestWindowFeature must come before setContentView below, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        gv = (MyGridView) view.findViewById(R.id.share_gv);

        copy_qrcode_rl = (RelativeLayout) view.findViewById(R.id.copy_qrcode_rl);
        share_qrcode_rl = (RelativeLayout) view.findViewById(R.id.share_qrcode_rl);
        share_closed_iv = (RelativeLayout) view.findViewById(R.id.share_closed_iv);

        copy_qrcode_rl.setOnClickListener(this);
        share_qrcode_rl.setOnClickListener(this);
        share_closed_iv.setOnClickListener(this);

        // onClick expects each grid item view to have id share_iv and an Integer LOCAL_* tag, so
        // the adapter is given this dialog as its listener.
        adapter = new ShareAdapter(c,getShareKey());
        adapter.setListener(this);

        gv.setAdapter(adapter);

        setContentView(view);
        setCancelable(true);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Sets a fixed grid height after the adapter is attached, so all rows fit inside the
        // wrap-content window.
        setListViewHeightBasedOnChildren(gv);
        adapter.notifyDataSetChanged();

        getWindow().setGravity(Gravity.BOTTOM);
        //默认为平台通用文案
        shareText = mContext.getString(R.string.share_url_new,mContext.getString(R.string.Global_AppName), "690597");
    }

    /**
     * Sums the measured height of the first item in each row of four, adds 100, and sets the total
     * as the grid's layout height. Example: five items, each 80 px tall, measure indexes 0 and 4,
     * giving 80 + 80 + 100 = 260 px. It returns without changes when the grid has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int itemCount = 4;
        int totalHeight = 0;

        // 每行4列，只取每行首项计算高度
        for (int i = 0; i < listAdapter.getCount() ; i+=itemCount) {
            // A null convertView makes the adapter build a fresh view just for measuring.
            // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 累加每行的高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The padding is added in raw pixels, not dp, so its visual size depends on screen
        // density.
        totalHeight += 100;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * 设置分享文案
     */
    private void initShareTxt(){
        // Types outside the four content types get the generic app text. Content types with a URL
        // get either the common-style text plus the link or the SMS-style text; without a URL they
        // get the SMS text without a link. Example: type share_common, title "A", url "u" gives
        // the share_video_common_text string, then "A", then "。链接：u".
        if(!shareType.equals(SHARE_PRODUCT_TYPE)
                &&!shareType.equals(SHARE_ARTICLE_D_TYPE)
                &&!shareType.equals(SHARE_COMMON_TYPE)
                &&!shareType.equals(SHARE_URL_TYPE)){
            shareText = mContext.getString(R.string.share_url_new,mContext.getString(R.string.Global_AppName),"690597");
        }else{
            if(!StringUtil.isNullOrEmpty(mUrl)){
                if(shareType.equals(SHARE_COMMON_TYPE)){
                    //通用
                    String tempTitle = mTitle;
                    if(StringUtil.isNullOrEmpty(tempTitle))
                        tempTitle = "";
                    shareText = mContext.getResources().getString(R.string.share_video_common_text,mContext.getString(R.string.Global_AppName)) + tempTitle;
                    shareText += "。链接："+mUrl;
                }else{
                    shareText = mContext.getResources().getString(R.string.share_sms_text,mContext.getString(R.string.Global_AppName),mTitle,mUrl);
                }
            }else{
                shareText = mContext.getResources().getString(R.string.share_sms_text_nourl,mContext.getString(R.string.Global_AppName),mTitle);
            }
        }
    }
    /**
     * Builds one ShareBean per available target, in display order: WeChat friend and moments
     * together, then Weibo, then QQ, then the message entry.
     */
    private List<ShareBean> getShareKey(){
        List<ShareBean> list = new ArrayList<ShareBean>();
        // This test compares against the empty string only, so just an empty WeChat key hides both
        // WeChat entries. The Weibo and QQ tests use TextUtils.isEmpty, which also hides them on
        // null.
        if(!"".equals(manager.getWeixinKey())) {
            ShareBean weChatFriend = new ShareBean(R.drawable.share_wechat, manager.getWeixinKey(), R.string.share_wechat_name, wechatPointNumber, LOCAL_WECHAT);
            ShareBean weChatMoment = new ShareBean(R.drawable.share_moment, manager.getWeixinKey(), R.string.share_wechat_moment_name, wechatFriendPointNumber, LOCAL_WECHAT_FRIEND);
            list.add(weChatFriend);
            list.add(weChatMoment);
        }
        if(!TextUtils.isEmpty(manager.getWeiboKey())) {
            ShareBean sinaShare = new ShareBean(R.drawable.share_sina, manager.getWeiboKey(), R.string.share_sina_name, sinaWeiBoPointNumber, LOCAL_SINA);
            list.add(sinaShare);
        }
        if(!TextUtils.isEmpty(manager.getQQKey())) {
            ShareBean qqShare = new ShareBean(R.drawable.share_qq, manager.getQQKey(), R.string.share_qq_name, qqPointNumber, LOCAL_QQ);
            list.add(qqShare);
        }
        // The message entry has no key and an empty point string and is added unconditionally, so
        // the list always has at least one item.
        ShareBean msgShare = new ShareBean(R.drawable.share_message,"",R.string.share_message_name,"",LOCAL_MESSAGE);
        list.add(msgShare);
        return list;
    }


    @Override
    public void onClick(View view) {
        // Dismisses before the switch, so any click closes the dialog, including ids that match no
        // case.
        dismiss();
        switch (view.getId()){
            case R.id.share_iv:
                // The tag is unboxed from Object, so a grid item without an Integer tag would
                // throw here.
                int shareType = (int) view.getTag();
                shareToOther(shareType);
                break;
            case R.id.copy_qrcode_rl:
                // The test is strictly greater, so API level 11 itself takes the older
                // android.text clipboard branch. Both branches copy mUrl, or the default URL when
                // mUrl is null or empty.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
                    ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!StringUtil.isNullOrEmpty(mUrl)){
                        c.setText(mUrl);
                    }else {
                        c.setText(getDefaultUrl());
                    }
                }else{
                    android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!StringUtil.isNullOrEmpty(mUrl)){
                        c.setText(mUrl);
                    }else {
                        c.setText(getDefaultUrl());
                    }
                }
                EasyToast.showShort(mContext,"复制成功");
                break;
            case R.id.share_qrcode_rl:
                ShowQrcodeDialog showQrcodeDialog;
                // Encodes the same URL the copy branch would use. If encoding fails,
                // createQRCodeBitmap returns null, and that null is passed to ShowQrcodeDialog
                // unchanged.
                if (!StringUtil.isNullOrEmpty(mUrl)){
                    showQrcodeDialog = new ShowQrcodeDialog(mContext,createQRCodeBitmap(mColor,mUrl));
                }else {
                    showQrcodeDialog = new ShowQrcodeDialog(mContext,createQRCodeBitmap(mColor,getDefaultUrl()));
                }
                showQrcodeDialog.setCanceledOnTouchOutside(true);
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
     * Colour of the dark QR modules; light modules are painted white.
     */
    private int mColor = Color.BLACK;

    /**
     * Encodes the argument (which shadows the shareText field) as a square QR code with error
     * correction H and UTF-8. The matrix is built directly at the final pixel size, so the bitmap
     * needs no scaling. Returns null when the writer throws WriterException.
     */
    private Bitmap createQRCodeBitmap(int color, String shareText) {
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<>();
        qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        Bitmap bitmap = null;
        BitMatrix matrix = null;
        try {
            // The side length is the screen width minus ScreenUtils.dip2px(mContext, 100), used
            // for both width and height.
            matrix = new MultiFormatWriter().encode(shareText,
                    BarcodeFormat.QR_CODE,
                    ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext,100),
                    ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext,100), qrParam);

            int width = matrix.getWidth();
            int height = matrix.getHeight();

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // Fills the pixels row by row at index i * width + j, which matches the stride passed
            // to setPixels. Example: with width 300, row 2 column 5 goes to index 605.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        pixels[i * width + j] = color;
                    } else {
                        pixels[i * width + j] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }



    /**
     * 分享操作
     * @param type 分享方式（LOCAL_WECHAT ~ LOCAL_MESSAGE）
     */
    private void shareToOther(int type){
        // WeChat targets record the point type, store a WeChat type in preferences (-1 for friend,
        // 0 for moments) and call shareWeiXin with scene 0 or 1. Weibo and QQ only record the type
        // and pass it with shareText to updateListen, so they do nothing when no listener is set.
        // Codes without a case are ignored.
        switch (type){
            case LOCAL_WECHAT:  //微信好友
                mPointType = SHARE_WEIXIN_TYPE;  //返点的类型
                manager.setCurWeChatType(-1);
                shareWeiXin(0);
                break;
            case LOCAL_WECHAT_FRIEND:
                manager.setCurWeChatType(0);
                mPointType = SHARE_WEIXIN_FRIEND_TYPE;
                shareWeiXin(1);
                break;
            case LOCAL_SINA:
                mPointType = SHARE_SINA_TYPE;
                if(updateListen!=null)
                    updateListen.OnUpdatePointListen(SHARE_SINA_TYPE,shareText);
                break;
            case LOCAL_QQ:
                mPointType = SHARE_QQ_TYPE;
                if(updateListen!=null)
                    updateListen.OnUpdatePointListen(SHARE_QQ_TYPE,shareText);
                break;
            case LOCAL_MESSAGE:
                // The common type uses a fixed message text; other types use the title, with a
                // null title written back as "". The URL is appended with no separator, so title
                // "T" and url "u" give "Tu". The cast needs the dialog to have been built with an
                // Activity context.
                String shareContent = "";
                if(shareType.equals(SHARE_COMMON_TYPE)){
                    shareContent = mContext.getResources().getString(R.string.share_video_message_text_nourl,mContext.getString(R.string.Global_AppName));
                }else{
                    if(StringUtil.isNullOrEmpty(mTitle))
                        mTitle = "";
                    shareContent += mTitle;
                }
                if(!StringUtil.isNullOrEmpty(mUrl))
                    SmsUtil.openSmsEdit((Activity)mContext, shareContent + mUrl);
                else
                    SmsUtil.openSmsEdit((Activity)mContext, shareContent + getDefaultUrl());

                break;
        }
    }

    /**
     * Fallback link used by copy, QR code, SMS and WeChat whenever mUrl is null or empty.
     */
    private String getDefaultUrl(){
        return mContext.getResources().getString(R.string.share_url, "690597");
    }
    /**
     * 分享到微信
     * @param scene  0 分享给微信好友   1：微信朋友圈
     */
    private void shareWeiXin(int scene){
        // For content types, it fills missing title, text and URL in the fields, trims the text to
        // 50 characters, and sends a link share. Other types send the generic app text with the
        // default link; only that branch passes this dialog as the WeChat callback.
        if(shareType.equals(SHARE_PRODUCT_TYPE)||shareType.equals(SHARE_ARTICLE_D_TYPE)
                ||shareType.equals(SHARE_COMMON_TYPE)||shareType.equals(SHARE_URL_TYPE)){

            if(shareType.equals(SHARE_COMMON_TYPE)){
                if(StringUtil.isNullOrEmpty(mTitle))
                    mTitle = "";
                String shareTitle = mContext.getResources().getString(R.string.share_video_common_text,mContext.getString(R.string.Global_AppName));
                mTitle = shareTitle + mTitle;
                if(StringUtil.isNullOrEmpty(mText)){
                    mText = mTitle;
                }
            }else{
                if(StringUtil.isNullOrEmpty(mText))
                    mText = "神秘内容，等待您的开启";
                if(StringUtil.isNullOrEmpty(mTitle))
                    mTitle = "点击查看详情";
            }

            if(StringUtil.isNullOrEmpty(mUrl)){
                mUrl =  getDefaultUrl();
            }

            String mContent;
            // The trimmed text survives only for the common type, because the product branch and
            // the article/URL branch below replace mContent with fixed resource text. Example: a
            // 60-character mText becomes its first 50 characters.
            if(mText.length()<=50){
                mContent = mText;
            }else{
                mContent = mText.substring(0,50);
            }
            if(shareType.equals(SHARE_PRODUCT_TYPE)){
                mContent = mContext.getString(R.string.share_product_wexin_text_nourl,mContext.getString(R.string.Global_AppName));
            }else if(!shareType.equals(SHARE_COMMON_TYPE)){
                mContent = mContext.getString(R.string.share_url_wexin_text_nourl,mContext.getString(R.string.Global_AppName));
            }
            // For scene 1, the title is replaced by the content text before sending.
            if(scene == 1){
                //朋友圈的样式跟其他不一样：只有标题，没有描述
                mTitle = mContent;
            }
            Bitmap bitmap = getShareBimtap();
            // When the icon fails to decode, no share is sent and no message is shown.
            if(bitmap != null) {
                new WeiXinManager().share2Weixin(mContext, mTitle,
                        mContext.getString(R.string.more_share_app, mContent),
                        mUrl, bitmap, WeiXinManager.ShareType.LINK, scene);
            }
        }else{
            Bitmap bitmap = getShareBimtap();
            if(bitmap != null) {
                new WeiXinManager(this).share2Weixin(mContext, mContext.getString(R.string.share_url_new, mContext.getString(R.string.Global_AppName), "690597"),
                        shareText, mContext.getString(R.string.share_url, "690597"), bitmap, WeiXinManager.ShareType.LINK, scene);
            }
        }
    }

    @Override
    public void onSuccess() {

    }

    /**
     * 获取share要显示的图片，始终使用应用图标
     * @return
     */
    private Bitmap getShareBimtap(){
        // loadImageSync runs synchronously, so a non-empty mImageUrl makes this call wait for the
        // load on the calling thread. The bitmap returned is decoded from R.drawable.icon.
        if(!StringUtil.isNullOrEmpty(mImageUrl))
            ImageLoader.getInstance().loadImageSync(mImageUrl);

        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
    }


    /**
     * Receives SHARE_SINA_TYPE or SHARE_QQ_TYPE together with the current shareText; the
     * implementer carries out those shares.
     */
    public interface UpdatePointListen{
        public void OnUpdatePointListen(int pointType,String shareText);
    }


    //************************************************新浪的分享******************************************************

    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
    /**
     * Chains through share2SinaWb to sendMessage.
     */
    private void share(){

        this.share2SinaWb();
    }

    /**
     * 新浪微博
     */
    private void share2SinaWb() {
        this.sendMessage();
    }



    /**
     * 组装发往微博的文本和图片消息，并读取已保存的授权信息
     */
    private void sendMessage() {
        // Builds a Weibo message from shareText and the app icon, with the current time in
        // milliseconds as the transaction id. It then creates AuthInfo from the stored Weibo key,
        // redirect URL and SCOPE, and reads any saved access token.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textobj = new TextObject();
        textobj.text = shareText;
        SendMultiMessageToWeiboRequest request_multi = new SendMultiMessageToWeiboRequest();
        request_multi.transaction = String.valueOf(System.currentTimeMillis());
        weiboMessage.textObject = textobj;

        weiboMessage.imageObject = getImageObj();
        request_multi.multiMessage = weiboMessage;

        new AuthInfo(mContext, manager.getWeiboKey(), manager.getWeiboBackUrl(),SCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
        if (accessToken != null) {
            accessToken.getToken();
        }
    }

    /**
     * The image is decoded from R.drawable.icon, the same resource getShareBimtap returns.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.icon);
        imageObject.setImageObject(bitmap);

        return imageObject;
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Every error code reaches the default branch, which takes no action.
        switch (baseResponse.errCode) {
            default:
                break;
        }
    }

    /**
     * Product and article types share the SMS-style text with title and URL. Other types share a
     * fixed Chinese line with the app name and a download address. The system chooser opens with
     * type text/plain, which requires mContext to be an Activity.
     */
    private void shareCompat(){
        String shareContent = "";
        if(shareType.equals(SHARE_PRODUCT_TYPE)
                ||shareType.equals(SHARE_ARTICLE_D_TYPE)){
            shareContent = mContext.getResources().getString(R.string.share_sms_text,mContext.getString(R.string.Global_AppName),mTitle,mUrl);
        }else{
            StringBuffer sb = new StringBuffer();
            sb.append("这个App不错哦：").append(getContext().getString(R.string.Global_AppName)).append("|")
                    .append("下载App:").append("http://download.example/d/").append("690597");
            shareContent = sb.toString();
        }
        ShareCompat.IntentBuilder.from((Activity) mContext).setChooserTitle("分享到：")
                .setText(shareContent)
                .setType("text/plain")
                .startChooser();
    }
}
