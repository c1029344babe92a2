/*
 * Shows a user's profile page: a zooming list whose header holds the user's avatar, blurred
 * background, name, signature and gender, followed by that user's topics loaded page by page.
 * onCreate reads the target user and display options from the launching Intent and builds the
 * views and adapter. It then fires two independent requests: one for the profile, which fills the
 * header and the adapter's info tab and may reveal call, SMS and save-contact buttons, and one for
 * the first page of topics. Later pages are requested when the list is scrolled to its end, using
 * the last loaded topic's mid as the cursor. Share, like and comment taps arrive through one
 * shared click listener. Sharing without a nickname first goes through a dialog that updates name
 * and avatar (with a camera or gallery crop-and-upload chain), then resumes the share.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.entity.Response4Java;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.BaseResponse;
import com.evdazo.f3.android.corea.personalcentre.InUpdateUserInfo;
import com.evdazo.f3.android.corea.personalcentre.OutGetUserInfo;
import com.evdazo.f3.android.corea.ui.DialogCompleteInfo;
import com.evdazo.f3.android.corea.ui.DialogCompleteInfoSetHeader;
import com.evdazo.f3.android.corea.ui.NewShareDialog;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.module.snsc.adapter.SnsCenterTopicAdapter;
import com.evdazo.f3.android.module.snsc.entity.JsonEntity.UserCenterInfo;
import com.evdazo.f3.android.module.snsc.entity.SnsMessageListEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicCommentInfoEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.module.snsc.manager.SnsTopicManager;
import com.evdazo.f3.android.module.snsc.view.ZoomListView;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.SNSPreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.IntentUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.android.util.udview.ActionSheet;
import com.evdazo.f3.android.util.udview.textwidget.DrawableCenterTextView;
import com.evdazo.f3.ec690597.android.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SnsUserCentreActivity extends ShareFragmentActivity implements ActionSheet.ActionSheetListener {
    /**
     * Used by getMyTopic; its callbacks run off the main thread, so every view change there is
     * posted with runOnUiThread.
     */
    public OkHttpClient sOkHttpClient = new OkHttpClient();
    public static final String REQUEST_CODE = "request_code";
    public static final String EXTRA_STRING = "extra_string";
    /**
     * JSON content type for the topic page request body built in getMyTopic.
     */
    public static final MediaType JSON_2 = MediaType.parse("application/json; charset=utf-8");

    /**
     * [隐藏用户信息] 默认是不隐藏，需要展示，可不进行null判断
     */
    public static final String INTNET_HIDE_USER_INFO = "hideUserInfo";
    private DisplayImageOptions headerOptions = ImageLoaderOptions.headerImageOptions();
    /**
     * Page size sent with each topic request.
     */
    private int PAGESIZE = 10;
    /**
     * Paging cursor: "0" asks for the first page. After each non-empty page it becomes the mid of
     * that page's last topic, and the next request sends it. It is written from the network
     * callback thread.
     */
    private String mCurrentMid = "0";
    private String moduleName = "";
    private SnsCenterTopicAdapter mAdapter;
    private SnsMessageListEntity mSnsEntity;
    private PreferencesManager mPreferenceManager;
    private SNSPreferencesManager mSnsPreferencesManager;
    private SnsTopicManager mSnsManager;
    private ZoomListView mZoomListView;
    protected boolean isPullDownRefreshing;
    View zoomView;
    private ImageView ivHeaderBg;
    private View mFooter;
    private ProgressBar loading_pb;
    private TextView loading_tv;
    /**
     * Profile owner's uid from the "uid" extra (0 when absent), sent with each topic page request.
     */
    private int mTargetUid;
    private LinearLayout ll_call_bottom_bar;
    private int isAdmin;

    private int isAt;

    /**
     * "view_type" extra; 2 means the signed-in user's own profile, which switches the tab labels
     * and keeps the call bar hidden.
     */
    private int type;

    /**
     * mid of the topic last opened through intoTopicDetails; onActivityResult uses it to find and
     * update that topic.
     */
    private int currMid;

    /**
     * Nonzero hides the call/SMS/save-contact bar even when the user's phone is public; read from
     * INTNET_HIDE_USER_INFO, default 0.
     */
    private int userInfoDisplay;

    private TextView tv_ta_topic;

    private TextView tv_ta_info;

    private DrawableCenterTextView tv_call;
    private DrawableCenterTextView tv_send;
    private DrawableCenterTextView tv_save;

    private TextView tv_make_phone_call;
    private TextView tv_send_msg;
    private TextView tv_save_to_contact;

    /**
     * Display name chosen in getUserInfo; also used as the contact name when saving to contacts.
     */
    private String mCurUserName;
    /**
     * Number from getSecurityMobileNum, used by the dial, SMS and save-contact buttons; null until
     * the profile request succeeds.
     */
    private String mCurMobileNum;
    // 用户个人信息
    private TextView tv_signature;
    private TextView tv_username;
    private ImageView iv_gender;
    private ImageView ivHeadPhoto;
    private boolean mHasMore;
    private String mUserId;
    /**
     * mid of the topic whose like button was tapped; -1 until one is.
     */
    private int mTempLikeMid = -1;
    /** 分享标记，用于分辨点击的是分享按钮还是点赞按钮 - 分享操作:1，点赞操作:2 */
    private int sharingTag = -1;
    /**
     * URL of an avatar uploaded after cropping. It stays empty until the upload callback sets it,
     * and is sent to the server only when not empty.
     */
    private String mHeaderTempIconUrl = "";

    /**
     * Profile last returned by getUserInfo; stays null if that request fails.
     */
    OutGetUserInfo.OutGetUserInfoBean entity;
    /**
     * Adapter position of the topic whose share was interrupted to ask for a nickname; -1 means
     * none.
     */
    private int mTempPosition = -1;
    /**
     * First the camera output file Uri, then replaced by the Uri returned from startPhotoZoom, so
     * the CROP_PHOTO result is decoded from it.
     */
    private Uri mUri;
    /**
     * mid of the topic being shared, reported to the server when the share dialog calls
     * onShareSuccess.
     */
    private int mShareMid;

    /**
     * Avatar options: the default user logo while loading, for an empty URL and on failure. Images
     * are cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
     * instead of four.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_user_logo) // 加载开始默认的图片
            .showImageForEmptyUri(R.drawable.default_user_logo) // url爲空會显示该图片，自己放在drawable里面的
            .showImageOnFail(R.drawable.default_user_logo) // 加载图片出现问题，会显示该图片
            .showImageOnLoading(R.drawable.default_user_logo).cacheInMemory(true) // 緩存至内存
            .cacheOnDisc(true) // 緩存至sdcard
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Footer state after a load: hides the spinner and shows either the loading text (more pages
     * expected) or the no-more text. In the no-more case it also forces the footer visible.
     */
    public void changeFooter(boolean hasMore) {
        loading_pb.setVisibility(View.GONE);
        if (hasMore) {
            loading_tv.setVisibility(View.VISIBLE);
            loading_tv.setText(R.string.loadingui);
        } else {
            mFooter.setVisibility(View.VISIBLE);
            loading_tv.setVisibility(View.VISIBLE);
            loading_tv.setText(R.string.no_more);
        }
    }

    private DialogCompleteInfo mCompleteInfoDialog; // 完善个人信息
    private DialogCompleteInfoSetHeader mSetHeaderDialog; // 上传头像dialog
    /**
     * Request code for opening topic details; it differs from 110 to 112, so the photo switch in
     * onActivityResult never matches it.
     */
    private static final int CODE_NOTIFY_BOTTOM_BAR_DATA = 102;
    private static final int COMPLETE_INFO_HEADER_TAKE_PHOTO = 110;
    private static final int COMPLETE_INFO_HEADER_PICK_PHOTO = 111;
    /**
     * Request code checked in onActivityResult to decode the cropped image at mUri and upload it.
     */
    private static final int CROP_PHOTO = 112;

    /**
     * Intent action this receiver is registered for in registerBroadcastReceiver.
     */
    private String ACTION_NAME = "weixin_share";
    /**
     * Handles the share-completed broadcast by first removing its sticky copy so it is not
     * delivered again. Then, for each of the two share flags saved in preferences, it calls
     * shareGetPoint with that flag's own code and clears the flag, so one share yields one call.
     */
    private BroadcastReceiver WeiXinShareReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                removeStickyBroadcast(intent);
                if (mPreferenceManager != null) {
                    if (mPreferenceManager.getWeiXinShareStatue()) {
                        shareGetPoint(6);
                        mPreferenceManager.setWeiXinShareStatue(false);
                    }
                    if (mPreferenceManager.getWeiXinCircleShareStatue()) {
                        shareGetPoint(7);
                        mPreferenceManager.setWeiXinCircleShareStatue(false);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_snsc_user_centre);
        findViewById(R.id.centre_btn_exit).setOnClickListener(mOnClickListener);
        // Order matters: the preference managers must exist before getUserNewId and getUid read
        // them, and type must be set before initViews picks the tab labels. initViews must also
        // create the list and header before initAdapter attaches the adapter and getUserInfo fills
        // them.
        initPreferenceManager(); // 偏好设置
        mUserId = mPreferenceManager.getUserNewId();
        mSnsPreferencesManager = new SNSPreferencesManager(this);
        // Missing extras fall back to uid 0, isAdmin 0, isAt -1 and hide flag 0 (info shown).
        mTargetUid = getIntent().getIntExtra("uid", 0);
        moduleName = getIntent().getStringExtra("moduleName");
        isAdmin = getIntent().getIntExtra("isAdmin", 0);
        isAt = getIntent().getIntExtra("isAt", -1);
        userInfoDisplay = getIntent().getIntExtra(INTNET_HIDE_USER_INFO, 0);
        type = getType();
        initViews();
        initAdapter();
        getUserInfo();
        getMyTopic(true);// 获取用户发布的话题数据
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcastReceiver, called from initViews during onCreate.
        unregisterReceiver(WeiXinShareReceiver);
        super.onDestroy();
    }

    /**
     * Rereads the "view_type" extra on every call; -1 when it is absent.
     */
    private int getType() {
        return getIntent().getIntExtra("view_type", -1);
    }

    private String getFromType() {
        return getIntent().getStringExtra("FROM_TYPE");
    }

    /**
     * "cid" extra, -1 when absent; sent with share reports, likes and topic details, and given to
     * the adapter.
     */
    private int getCid() {
        return getIntent().getIntExtra("cid", -1);
    }

    /**
     * Signed-in user's SNS uid from SNSPreferencesManager, or -1 while that manager has not been
     * created yet (onCreate creates it).
     */
    private int getUid() {
        int uid = -1;
        if (mSnsPreferencesManager != null) {
            uid = mSnsPreferencesManager.getUID();
        }
        return uid;
    }

    /**
     * "msisdn" extra naming the profile to fetch in getUserInfo; may be null.
     */
    private String getMsisdnId() {
        return getIntent().getStringExtra("msisdn");
    }

    /**
     * 初始化偏好设置
     */
    private void initPreferenceManager() {
        mPreferenceManager = new PreferencesManager(this);
    }

    /**
     * Builds dialogs, header, footer and the share receiver. The share dialog's success hook
     * reports mShareMid, which showShareDialog sets before showing the dialog.
     */
    private void initViews() {
        initDialog();
        getPoint();
        initPullToZoomScrollView();
        registerBroadcastReceiver();
        // Sets a bundled drawable as the header background until setHeaderData replaces it with
        // the blurred avatar.
        ImageLoader.getInstance().displayImage("drawable://2130837871", ivHeaderBg);
        ivHeaderBg.setOnClickListener(this);
        shareDialog.setOnShareListener(new NewShareDialog.OnShareListener() {

            @Override
            public void onShareSuccess(int type) {
                tellServerShareMessage(mShareMid);
            }
        });
    }

    /**
     * The header view is added to the list, so the tab buttons and background scroll with the
     * topics. Header and footer are added before initAdapter calls setAdapter, which older Android
     * versions require.
     */
    private void initPullToZoomScrollView() {
        mZoomListView = (ZoomListView) findViewById(R.id.ptz_scroll_view);
        zoomView = getLayoutInflater().inflate(
                R.layout.framework_snsc_user_header, null);
        ivHeaderBg = (ImageView) zoomView.findViewById(R.id.login_iv);
        mZoomListView.addHeaderView(zoomView);
        tv_ta_topic = (TextView) zoomView.findViewById(R.id.tv_ta_topic);
        tv_ta_info = (TextView) zoomView.findViewById(R.id.tv_ta_info);
        tv_ta_info.setOnClickListener(mOnClickListener);
        tv_ta_topic.setOnClickListener(mOnClickListener);

        // getUserInfo sets this bar's visibility once the profile arrives.
        ll_call_bottom_bar = (LinearLayout) findViewById(R.id.ll_call_bottom_bar);
        // 切换TA的话题、TA的资料文案
        if (type == 2) {
            tv_ta_topic.setText("我的话题");
            tv_ta_info.setText("我的资料");
        } else {
            tv_ta_topic.setText("TA的话题");
            tv_ta_info.setText("TA的资料");
        }

        /** 底部拨打电话操作 */
        tv_call = (DrawableCenterTextView) findViewById(R.id.tv_make_phone_call);
        tv_send = (DrawableCenterTextView) findViewById(R.id.tv_send_msg);
        tv_save = (DrawableCenterTextView) findViewById(R.id.tv_save_to_contact);

        // These three buttons use the name and number filled in by getUserInfo.
        tv_call.setOnClickListener(mOnClickListener);
        tv_send.setOnClickListener(mOnClickListener);
        tv_save.setOnClickListener(mOnClickListener);

        // 初始化个人信息数据
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_username = (TextView) findViewById(R.id.userName);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        ivHeadPhoto = (ImageView) findViewById(R.id.headPhoto);
        initFooter();

    }

    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NAME);
        registerReceiver(WeiXinShareReceiver, intentFilter);
    }

    /**
     * The footer starts visible with its spinner and text invisible. A click retries the page only
     * when the text reads the load-failed string set by getMyTopic's onFailure.
     */
    private void initFooter() {
        mFooter = getLayoutInflater().inflate(R.layout.framework_footer_listview_loading, null);
        mFooter.setVisibility(View.VISIBLE);
        loading_pb = (ProgressBar) mFooter.findViewById(R.id.loading_pb);
        loading_pb.setVisibility(View.INVISIBLE);
        loading_tv = (TextView) mFooter.findViewById(R.id.loading_tv);
        loading_tv.setVisibility(View.INVISIBLE);
        mZoomListView.addFooterView(mFooter);
        mFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loading_tv.getText().toString().equals(getString(R.string.load_fail))) {

                    loading_tv.setText(R.string.loadingui);
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_pb.setVisibility(View.VISIBLE);
                    getMyTopic(false);
                }
            }
        });

        // mOnScrollListener requests the next page once the list is scrolled to its end.
        mZoomListView.setOnScrollListener(mOnScrollListener);
    }

    /**
     * Reports a completed share of topic mid as JSON (cid, uid, mid, and the signed-in user's name
     * and photo URL) with a 30000 ms timeout. On success the returned "allShareCount" replaces
     * that topic's count in the adapter. A missing or non-numeric count throws inside the try and
     * is only logged, leaving the count unchanged.
     */
    private void tellServerShareMessage(final int mid) {
        Map<String, String> map = new HashMap<>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", String.valueOf(getUid()));
        map.put("mid", String.valueOf(mid));
        map.put("username", mPreferenceManager.getUserCentreName(mPreferenceManager.getUserNewId()));
        map.put("userphoto", mPreferenceManager.getUserHeadPhotourl(mPreferenceManager.getUserNewId()));

        String json = new Gson().toJson(map);

        HttpManager.postAsync(30000L, Constants.SNSC_SERVER_DOMAIN + "MessageShare", json,
                new HttpManager.ResultCallback<Response<Map<String, String>>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response<Map<String, String>> response) {
                        try {

                            if (response.isSuccess() && response.getData() != null) {
                                int allShareCount = Integer.valueOf(response.getData().get("allShareCount"));
                                mAdapter.resetShareCount(mid, allShareCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    private void initAdapter() {
        mAdapter = new SnsCenterTopicAdapter(this, getCid(), false);
        mAdapter.setOnClickListener(mOnClickListener);
        mZoomListView.setAdapter(mAdapter);
        mZoomListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // ivHeaderBg has its size only after layout, so the parallax image is set from a global
        // layout listener that removes itself and therefore runs once.
        ivHeaderBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mZoomListView.setParallaxImageView(ivHeaderBg);
                ivHeaderBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The manager is given the same adapter instance that the list shows.
        mSnsManager = new SnsTopicManager(this, mAdapter);
    }

    /**
     * Loads the avatar URL into both the background and the head photo; the shared listener then
     * blurs every loaded bitmap onto ivHeaderBg. An empty URL leaves both images as they are.
     * Gender 1 shows the male badge, 2 the female one, and any other value leaves the badge
     * unchanged; an empty signature hides its line.
     */
    private void setHeaderData(String name, String signature, int gender, String logoUrl) {
        if (!StringUtil.isNullOrEmpty(logoUrl)) {
            imageLoader.displayImage(logoUrl, ivHeaderBg, options, mSimpleImageLoadingListener);
            imageLoader.displayImage(logoUrl, ivHeadPhoto, options, mSimpleImageLoadingListener);
        }
        tv_username.setText(name);
        if (!StringUtil.isNullOrEmpty(signature)) {
            tv_signature.setVisibility(View.VISIBLE);
            tv_signature.setText(signature);
        } else {
            tv_signature.setVisibility(View.GONE);
        }
        switch (gender) {
            case 1:
                iv_gender.setImageResource(R.drawable.sign_name_male);
                break;
            case 2:
                iv_gender.setImageResource(R.drawable.sign_name_female);
                break;
        }
    }

    /**
     * Adds a non-empty page to the adapter, passing isFirstPage through, and refreshes the list
     * even when the page is empty.
     */
    private void setListData(boolean isFirstPage, List<SnsTopicDetailsEntity> entityList) {
        if (entityList != null && entityList.size() > 0) {
            mAdapter.addList(isFirstPage, entityList);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts a page request with a fixed ECID, the current cursor, the target uid, the signed-in
     * uid and the page size. Example: the first call sends mid "0"; if the ten returned topics end
     * with mid 512, mCurrentMid becomes "512" and the next scroll to the end sends 512. The first
     * page goes through setListData; later pages go to addList(false).
     */
    private void getMyTopic(final boolean isFirstPage) {

        final UserCenterInfo info = new UserCenterInfo("690597", mCurrentMid, mTargetUid, getUid(), PAGESIZE);
        String json = new Gson().toJson(info);
        // 新建一个RequestBody，并指定了Json的MediaType
        RequestBody formBody = RequestBody.create(JSON_2, json);
        // 通过Builder辅助类新建一个Request
        Request request = new Request.Builder()
                .url(Constants.SNSC_SERVER_DOMAIN + "GetMessageInfosByUID")
                .post(formBody).build();
        sOkHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // This failure text is the marker the footer click handler checks before retrying.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_tv.setText(R.string.load_fail);
                        loading_pb.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the callback thread; parse errors in the block below are
                    // caught and only logged, leaving the footer as it was.
                    String json = response.body().string();
                    if (!StringUtil.isNullOrEmpty(json)) {
                        try {
                            SnsMessageListEntity data = new Gson().fromJson(json, SnsMessageListEntity.class);
                            final List<SnsTopicDetailsEntity> messageListData = data.getData();
                            if (messageListData != null && messageListData.size() > 0) {

                                // The last item's mid becomes the next cursor; it is set before
                                // the UI update is posted.
                                SnsTopicDetailsEntity snsTopicDetailsEntity = messageListData.get(messageListData.size() - 1);
                                if (null != snsTopicDetailsEntity) {
                                    mCurrentMid = snsTopicDetailsEntity.getMid() + "";
                                }

                                data.arrangeField();
                                // Later pages are appended and the footer text cleared; the first
                                // page goes through setListData, which does not touch the footer.
                                if (!isFirstPage) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.addList(isFirstPage, messageListData);
                                            mAdapter.notifyDataSetChanged();
                                            loading_tv.setText("");
                                            loading_pb.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setListData(true, messageListData);
                                        }
                                    });
                                }
                            } else {
                                // On an empty page the spinner and text are cleared and the cursor
                                // is unchanged, so scrolling to the end again repeats the same
                                // request.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading_tv.setText("");
                                        loading_pb.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The count includes header and footer. With a header, ten topics and the
                    // footer it is 12, and the end is reached when position 11 (the footer) is
                    // visible.
                    int viewCount = view.getCount();
                    if (view.getLastVisiblePosition() == viewCount - 1) {
                        if (mFooter != null) {
                            // 改变FOOTER显示还是隐藏
                            mFooter.setVisibility(View.VISIBLE);
                            loading_tv.setText(R.string.loadingui);
                            loading_tv.setVisibility(View.VISIBLE);
                            loading_pb.setVisibility(View.VISIBLE);
                            // Scrolls to the footer so the loading row is in view while the next
                            // page is fetched.
                            mZoomListView.setSelection(view.getCount());
                        }
                        // Requests the page after mCurrentMid.
                        getMyTopic(false);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Fetches the profile for the "msisdn" extra with an empty UserId and platform 5. On success
     * it picks the display name and number, fills the header and hands the profile to the adapter.
     * On a failed or empty reply it shows a toast and closes the activity; onError does nothing,
     * leaving the header unfilled.
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ECID", "690597");
        params.put("Msisdn", getMsisdnId());
        params.put("Platform", "5");
        params.put("UserId", "");
        String jsonStr = new Gson().toJson(params);
        HttpManager.postAsync(Constants.Usercentre.WEWAP_HOST_URL + "app/app_terminal_user!getUserInfo.action",
                jsonStr, new HttpManager.ResultCallback<Response4Java<OutGetUserInfo.OutGetUserInfoBean>>() {

                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(Response4Java<OutGetUserInfo.OutGetUserInfoBean> response) {
                        if (response.success() && response.getData() != null) {
                            entity = response.getData();
                            if (type != 2) {
                                // The call bar shows only for other users' profiles (type not 2),
                                // when the launching Intent does not hide it, and when the
                                // profile's phone is public (nonzero).
                                ll_call_bottom_bar.setVisibility(userInfoDisplay == 0 && entity.getPhonePublic()!= 0 ? View.VISIBLE : View.GONE);
                            }

                            String name = entity.getName();

                            // The name falls back to the msisdn when it is empty or merely repeats
                            // the number, either plain or as returned by
                            // getSecurityMobileNum(false). Example: a name equal to the msisdn
                            // shows the msisdn.
                            if (TextUtils.isEmpty(name)) {
                                mCurUserName = entity.getMsisdn() + "";
                            } else {
                                if ((!name.equals(entity.getMsisdn())) && (!name.equals(entity.getSecurityMobileNum(false)))) {
                                    mCurUserName = entity.getName();
                                } else {
                                    mCurUserName = entity.getMsisdn() + "";
                                }
                            }
                            // true is passed only when the phone is public; the result feeds the
                            // dial, SMS and contact buttons.
                            mCurMobileNum = entity.getSecurityMobileNum(entity.getPhonePublic()!= 0);
                            setHeaderData(mCurUserName,entity.getSignature(),entity.getSex(),entity.getIcon());
                            mAdapter.setContentData(entity, getType(), mCurMobileNum);

                        } else {
                            EasyToast.showShort(getString(R.string.sns_obtain_userinfo_failure));
                            finish();
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * Shows the failure toast for every view_type other than 2 and 3; those two do nothing.
     */
    private void setData() {
        switch (getType()) {
            case 2:
                break;
            case 3:
                break;
            default:
                EasyToast.showShort(getString(R.string.sns_obtain_userinfo_failure));
        }
    }

    /**
     * Builds a fresh dialog on each call, preset with the signed-in user's stored photo URL; its
     * buttons go to mCompleteInfoDialogClickListener.
     */
    private void showCompleteInfoDailog() {
        mCompleteInfoDialog = new DialogCompleteInfo(this);
        mCompleteInfoDialog.setUserHeaderIcon(mPreferenceManager.getUserHeadPhotourl(mPreferenceManager.getUserNewId()));
        mCompleteInfoDialog.setCallBack(mCompleteInfoDialogClickListener);
        mCompleteInfoDialog.showDialog();
    }

    /**
     * position indexes into the adapter. The first image URL is used if any exists, otherwise
     * null, and mShareMid is recorded for the success report.
     */
    private void showShareDialog(int position) {
        SnsTopicDetailsEntity item = mAdapter.getItem(position);
        String imageUrl = null;
        if (item.getImgurl() != null && item.getImgurl().size() > 0) {
            imageUrl = item.getImgurl().get(0);
        }
        mShareMid = item.getMid();
        String origContent = item.getMcontent();
        // Removes emoji tokens of the form "[face" plus exactly three digits plus "]". For
        // example, "hi[face012]" becomes "hi", while "[face12]" is left as is.
        String re = "\\[face\\d{3}\\]";
        Pattern p = Pattern.compile(re);
        String content = p.matcher(origContent).replaceAll("");

        String title = getString(R.string.Global_AppName) + "-" + moduleName;
        // setShareData fills the static share fields the shown dialog uses.
        if (shareDialog != null) {
            shareDialog.show();
        }
        setShareData(title, content, item.getTopicUrl(), imageUrl);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tab switch: a white background marks the active tab. The adapter flag picks
                // topics (false) or profile info (true), and the footer is hidden while the info
                // tab shows.
                case R.id.tv_ta_topic:
                    tv_ta_info.setBackgroundColor(getResources().getColor(R.color.default_bg));
                    tv_ta_topic.setBackgroundColor(getResources().getColor(R.color.white));
                    mAdapter.setmAdapterState(false);
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_pb.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_ta_info:
                    tv_ta_topic.setBackgroundColor(getResources().getColor(R.color.default_bg));
                    tv_ta_info.setBackgroundColor(getResources().getColor(R.color.white));
                    mAdapter.setmAdapterState(true);
                    loading_tv.setVisibility(View.GONE);
                    loading_pb.setVisibility(View.GONE);
                    break;
                case R.id.centre_btn_exit:
                    finish();
                    break;
                // A user whose name is empty or equals their msisdn must set a nickname first. The
                // tag (the item's adapter position) is saved with sharingTag 1, so updateUserInfo
                // can reopen the share after the save.
                case R.id.rl_share:
                    String currName = mPreferenceManager.getUserCentreName(mPreferenceManager.getUserNewId());
                    String msisdn = mPreferenceManager.getUserCentreMsisdn(mPreferenceManager.getUserNewId());
                    if (StringUtil.isNullOrEmpty(currName) || currName.equals(msisdn)) {
                        sharingTag = 1;
                        mTempPosition = (Integer) v.getTag();
                        showCompleteInfoDailog();
                    } else {
                        showShareDialog((Integer) v.getTag());
                    }
                    break;
                case R.id.rl_comment:
                    intoTopicDetails(v, true);
                    break;
                // Here the tag is the topic mid. The liker's name falls back to their phone when
                // empty, and moduleType comes from the superclass.
                case R.id.rl_like:
                    currName = mPreferenceManager.getUserCentreName(mPreferenceManager.getUserNewId());
                    if (v.getTag() instanceof Integer) {
                        mTempLikeMid = (Integer) v.getTag();
                        String phone = mPreferenceManager.getUserNewPhone();
                        if (StringUtil.isNullOrEmpty(currName)) {
                            currName = phone;
                        }
                        mSnsManager.postLike(getCid(), mTempLikeMid, getUid(), phone, currName, moduleType);
                    }
                    break;
                case R.id.topic_root_ll:
                    intoTopicDetails(v, false);
                    break;
                case R.id.tv_make_phone_call:
                    // The dial, SMS and contact actions rely on mCurMobileNum and mCurUserName set
                    // by getUserInfo.
                    startActivity(IntentUtils.startDial(mCurMobileNum));
                    break;
                case R.id.tv_send_msg:
                    startActivity(IntentUtils.getSMS(mCurMobileNum, ""));
                    break;
                case R.id.tv_save_to_contact:
                    startActivity(IntentUtils.getSaveContactIntent(mCurUserName, mCurMobileNum));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setShareData(String title, String text, String url, String imageUrl) {
        ShareFragmentActivity.mTitle = title;
        ShareFragmentActivity.mContent = text;
        ShareFragmentActivity.mUrl = url;
        ShareFragmentActivity.mImageUrl = imageUrl;
        if (TextUtils.isEmpty(ShareFragmentActivity.mTitle)) {
            ShareFragmentActivity.mTitle = getString(R.string.Global_AppName);
        }
        if (TextUtils.isEmpty(ShareFragmentActivity.mContent)) {
            ShareFragmentActivity.mContent = "神秘内容，等待您的开启";
        }
        if (TextUtils.isEmpty(ShareFragmentActivity.mUrl)) {
            ShareFragmentActivity.mUrl = getString(R.string.share_url, "690597");
        }
    }

    private DialogClickListener mCompleteInfoDialogClickListener = new DialogClickListener() {
        public void onClick(int id) {
            switch (id) {
                // Closing drops any uploaded avatar and the pending share or like.
                case R.id.iv_close_complete_view:
                    mHeaderTempIconUrl = "";
                    sharingTag = -1;
                    break;
                case R.id.civ_complete_info_hearder:
                    showSetHeaderDailog();
                    break;
                case R.id.iv_complete_header_edit:
                    showSetHeaderDailog();
                    break;
                // Confirming with the same name as stored shows a tip and saves nothing. The
                // stored name gets + "", so a null name compares as the text "null" instead of
                // throwing.
                case R.id.tv_complete_info_comfirm:
                    String nickName = mCompleteInfoDialog.getNickNameEditTextString();
                    String tempNickName = mPreferenceManager.getUserCentreName(mPreferenceManager.getUserNewId()) + "";
                    if(tempNickName.equals(nickName)){
                        mCompleteInfoDialog.setNickNameInputTip(true);
                        break;
                    }
                    updateHeaderIconAndNickName(nickName);
                    break;
            }
        }
    };

    /**
     * 上传头像部分 <br/>
     * <br/>
     */
    private DialogClickListener mSetHeaderDialogClickListener = new DialogClickListener() {
        @Override
        public void onClick(int id) {
            // Both photo choices dismiss the chooser right after starting the other app; results
            // arrive in onActivityResult.
            switch (id) {
                case R.id.tv_cancel_set_header:
                    mSetHeaderDialog.dismiss();
                    break;
                case R.id.tv_take_photo_icon:
                    takeHeaderIconPhoto(COMPLETE_INFO_HEADER_TAKE_PHOTO);
                    mSetHeaderDialog.dismiss();
                    break;
                case R.id.tv_select_header_picture:
                    pickHeaderPhoto();
                    mSetHeaderDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Builds the update request for the signed-in user. The icon is set only when an upload has
     * produced a URL; otherwise it is left unset.
     */
    private void updateHeaderIconAndNickName(String nickName) {
        InUpdateUserInfo in = new InUpdateUserInfo();
        in.setECID("690597");
        in.setMsisdn(mPreferenceManager.getUserNewPhone());
        in.setUserId(mPreferenceManager.getUserNewId());
        if (!StringUtil.isNullOrEmpty(mHeaderTempIconUrl)) {
            in.setIcon(mHeaderTempIconUrl);
        }
        in.setName(nickName);
        in.setPlatform(5);
        updateUserInfo(in, nickName);
    }

    /**
     * Posts the update with a loading indicator shown from start to finish. On success it closes
     * the complete-info dialog and resumes the interrupted share (sharingTag 1 with a valid
     * mTempPosition) or like (sharingTag 2) using the new nickname. It then stores the new avatar
     * URL and name locally and sets RESULT_OK with "loacalUserInfoChanged". A server refusal shows
     * its notice; exceptions while handling the reply are swallowed.
     */
    protected void updateUserInfo(final InUpdateUserInfo in, final String nickName) {
        APIClient.post("app/app_terminal_user!updateUserInfo.action", in, new AsyncHttpResponseHandler() {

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
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    BaseResponse response = JSON.parseObject(content, BaseResponse.class);
                    if (response.isSuccess()) {
                        mCompleteInfoDialog.dismiss();
                        if (sharingTag == 1) {
                            if (mTempPosition != -1) {
                                showShareDialog(mTempPosition);
                            }
                        } else if (sharingTag == 2) {
                            String phone = mPreferenceManager.getUserNewPhone();
                            mSnsManager.postLike(getCid(), mTempLikeMid, getUid(), phone, nickName, moduleType);
                        }
                        if (!StringUtil.isNullOrEmpty(mHeaderTempIconUrl)) {
                            mPreferenceManager.setUserHeadPhotourl(mPreferenceManager.getUserNewId(), mHeaderTempIconUrl);
                        }
                        mPreferenceManager.saveUserCentreName(mPreferenceManager.getUserNewId(), nickName);
                        setResult(RESULT_OK, new Intent().putExtra("loacalUserInfoChanged", true));
                        sharingTag = -1;
                    } else {
                        showToast(response.getNotice());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failure shows the network toast only when no network is available; other
                // failures stay silent.
                if (!NetUtils.isNetworkAvailable(SnsUserCentreActivity.this)) {
                    EasyToast.showShort(R.string.global_failed_network);
                }
            }
        });
    }

    /**
     * A new chooser dialog is built on each call; its buttons go to mSetHeaderDialogClickListener.
     */
    private void showSetHeaderDailog() {
        mSetHeaderDialog = new DialogCompleteInfoSetHeader(this);
        mSetHeaderDialog.setCallBack(mSetHeaderDialogClickListener);
        mSetHeaderDialog.showDialog();
    }

    /**
     * Opens the gallery limited to images; the chosen Uri comes back in data for cropping.
     */
    private void pickHeaderPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, COMPLETE_INFO_HEADER_PICK_PHOTO);
    }

    private String mHeaderImgName;

    /**
     * Starts the camera only when external storage exists. The photo goes to a file in
     * TT_DOWNLOAD_ROOT named from the capture time, creating the folder if needed. mUri keeps that
     * file's Uri because the camera writes to EXTRA_OUTPUT and onActivityResult crops from mUri.
     */
    private void takeHeaderIconPhoto(int requestCode) {
        if (Engine.hasSDCard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String strImgPath = Constants.TT_DOWNLOAD_ROOT;
            // 以拍摄时间命名图片文件
            mHeaderImgName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss")
                    .format(new Date())
                    + ".jpg";

            File out = new File(strImgPath);
            if (!out.exists()) {
                out.mkdirs();
            }
            out = new File(strImgPath, mHeaderImgName);
            mUri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, requestCode);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens topic details for the entity stored under R.id.entity on the tapped view.
     * "jumpComscount" is added when it is opened from the comment button on a topic with no
     * comments. currMid is recorded, and the result returns as CODE_NOTIFY_BOTTOM_BAR_DATA.
     */
    private void intoTopicDetails(View v, boolean flag) {
        SnsTopicDetailsEntity entity = (SnsTopicDetailsEntity) v.getTag(R.id.entity);
        Intent topicIntent = new Intent(this, SnsTopicDetailsActivityNew_New.class);
        if (flag && entity.getComscount() == 0) {
            topicIntent.putExtra("jumpComscount", true);
        }
        topicIntent.putExtra("view_type", 0);
        topicIntent.putExtra("cid", getCid());
        topicIntent.putExtra("uid", getUid());
        topicIntent.putExtra("mid", String.valueOf(entity.getMid()));
        currMid = entity.getMid();
        topicIntent.putExtra("sns_details", entity);

        topicIntent.putExtra("title", getIntent().getStringExtra("title"));
        topicIntent.putExtra("module_type", moduleType);
        topicIntent.putExtra("moduleName", moduleName);
        topicIntent.putExtra("isAdmin", isAdmin);

        topicIntent.putExtra("isAt", isAt);
        startActivityForResult(topicIntent, CODE_NOTIFY_BOTTOM_BAR_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A deleted topic is removed from the adapter and handling stops. Otherwise the like flag
        // and count are updated, keeping current values when the extras are missing, and any added
        // comments are appended.
        if (requestCode == CODE_NOTIFY_BOTTOM_BAR_DATA && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("hasDelete", false)) {
                mAdapter.deleteCurTopic(moduleType, String.valueOf(getUid()), getCid(), currMid);
                return;
            }
            SnsTopicDetailsEntity item = mAdapter.getItemByMid(currMid);
            item.setIsthumbup(data.getIntExtra("isLike", item.isthumbup()));
            item.setThumbup(data.getIntExtra("LikeCount", item.getThumbup()));
            List<SnsTopicCommentInfoEntity> commentList = (List<SnsTopicCommentInfoEntity>) data
                    .getSerializableExtra("addComment");
            if (commentList != null && commentList.size() > 0) {
                mAdapter.addComment(currMid, commentList, moduleType, getUid(), getCid());
            }
            mAdapter.notifyDataSetChanged();
        }
        // Photo chain: a gallery pick goes to cropping, a camera shot goes to cropping from mUri,
        // and a crop result is decoded and uploaded. The upload callback stores the URL for the
        // next nickname confirm.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case COMPLETE_INFO_HEADER_PICK_PHOTO: // 图库返回
                    mUri = SnsTopicActivity.startPhotoZoom(this, data.getData());
                    break;
                case COMPLETE_INFO_HEADER_TAKE_PHOTO: // 照相机返回
                    mUri = SnsTopicActivity.startPhotoZoom(this, mUri);
                    break;
                case CROP_PHOTO:
                    SnsTopicActivity.upLoadeImg(this, mPreferenceManager, mCompleteInfoDialog,
                            SnsTopicActivity.decodeUriAsBitmap(this, mUri), new CallBack() {
                                @Override
                                public void doCallBack(Object result) {
                                    mHeaderTempIconUrl = (String) result;
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Applied to both avatar loads in setHeaderData; each non-null bitmap is blurred and set as
     * the header background.
     */
    private SimpleImageLoadingListener mSimpleImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (loadedImage != null) {
                ivHeaderBg.setImageBitmap(ImageUtils.blurBitmap(loadedImage, SnsUserCentreActivity.this));
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly and reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Required by ActionSheet.ActionSheetListener; no action sheet is handled here.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

    }
}
