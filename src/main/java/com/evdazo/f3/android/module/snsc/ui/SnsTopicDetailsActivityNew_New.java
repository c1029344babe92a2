/*
 * Shows one social topic in full (author, text, voice clip, shared product or image grid) above a
 * single list that switches between the topic's comments, shares and likes, and lets the viewer
 * pin, delete, report, copy, share, like and reply. The circle, topic and user ids come from a
 * push payload when one parses, otherwise from intent extras, and getData then fetches fresh
 * details by mid. Each tab owns a PageData cursor in mPageData and a slot in WrapperAdapter, both
 * indexed by SHARE_INDEX, COMMENT_INDEX and LIKED_INDEX; the load callbacks, footer and scroll
 * listener all read and write that shared state. initUIResource must read the intent and build the
 * page state, list and footer before the first loads start. Outside the push and message-list
 * paths, finish hands pin, delete, like, comment and share changes back to the caller as a result.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.entity.push.base.BaseReceiverEntity;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.MsgInput.FaceTextView;
import com.evdazo.f3.android.corea.ui.MsgInput.OnMsgListener;
import com.evdazo.f3.android.corea.ui.NewShareDialog;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.module.ecb.ShoppingSHowUI;
import com.evdazo.f3.android.module.snsc.SnsMsgListManager;
import com.evdazo.f3.android.module.snsc.Utils.SnscPlayRecord;
import com.evdazo.f3.android.module.snsc.adapter.GridIvAdapter;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicDetailsCommentAdapter;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicDetailsLikedAdapter;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicDetailsShareAdapter;
import com.evdazo.f3.android.module.snsc.entity.JsonEntity.SendCommentEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsNewMsgEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicCommentInfoEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsCommentEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsLikedEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsShareEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicShareInfoEntity;
import com.evdazo.f3.android.module.snsc.indexablelistview.NowContackList;
import com.evdazo.f3.android.module.snsc.listener.SnscStickListener;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.SNSPreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.android.util.udview.LoadingDialog;
import com.evdazo.f3.android.util.udview.NoScrollGridView;
import com.evdazo.f3.ec690597.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Activity for the topic details screen. As OnMsgListener it receives text typed into the message
 * input through onSend, and as CallBack it receives both tapped comment rows and the map of a
 * freshly posted comment through doCallBack. shareDialog, moduleType, mTopBarTitle, setShareData,
 * showLoading, hideLoading and showToast are not declared here, so they come from the
 * ShareFragmentActivity base.
 */
public class SnsTopicDetailsActivityNew_New extends ShareFragmentActivity
        implements OnMsgListener, CallBack {

    /**
     * Result code set by the like button when the current user has no nickname of their own;
     * hasOwnResult then keeps finish from overwriting it with RESULT_OK.
     */
    public static final int NULLNAME = 404;
    /**
     * Sent as the "pagesize" string on every comment, share and like page request.
     */
    private static final String PAGE_SIZE = "1000";

    /**
     * Arguments to changeViewState for the highlighted tab; the numbering differs from the *_INDEX
     * values (like is 0 here but LIKED_INDEX is 2), so the two sets must not be mixed.
     */
    public static final int SELECT_LIKE = 0;
    public static final int SELECT_COMMENT = 1;
    public static final int SELECT_SHARE = 2;

    /**
     * Values of the topic's isthumbup flag, which setIsLike switches between.
     */
    private static final int UN_LIKED = 0;
    private static final int LIKED = 1;
    /**
     * Indexes into mPageData and WrapperAdapter.adapters, and the values that mCurrentPage and the
     * adapter mode take.
     */
    private static final int SHARE_INDEX = 0;
    private static final int COMMENT_INDEX = 1;
    private static final int LIKED_INDEX = 2;

    /**
     * "0" means the next comment replies to the topic itself; doCallBack sets it to a comment's
     * mcid for a threaded reply and resetParams puts it back.
     */
    private String mParentId = "0";

    /**
     * Author uid of the topic, filled by initMainContent; resetParams falls back to it as the
     * default reply target.
     */
    private String topicUId = "";
    private String mToMsisdn = "0";// 评论帖子时回复人的号码
    private String mToUserId = "0";// 评论 帖子时 parentId不为0 回复人ID，parentId为0 topicUid
    private String mToUserName;

    private DialogMore mMoreDialog;
    private DisplayImageOptions headOptions = ImageLoaderOptions.headerImageOptions();
    /**
     * Shown in onBefore and closed in onAfter of the pin, delete, comment and like posts, so it
     * blocks the screen for exactly one request at a time.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * When true, getTopicDetails returns the server copy instead of the intent extra, getCid reads
     * "cid" as a string extra, and finish sets no result; a parsed push also turns it on.
     */
    private boolean isFromSnsNewMegActivity;

    /**
     * The four values below come from the intent in initUIResource; isAdmin and isAt go on to the
     * comment input screen and the options dialog, uid is sent with pin and delete.
     */
    private int isAdmin;
    private int isAt;
    private int uid;
    private int userInfoDisplay;
    /**
     * Set by initIntent when the intent carries "key_message"; it makes finish open the app home
     * instead of returning a result.
     */
    private boolean isFromXmPush;
    private int mScreenWidth;
    /**
     * From the "jumpComscount" extra; when true, initMainContent opens the comment input as soon
     * as the header is drawn.
     */
    private boolean mJumpState;

    /**
     * Starts at COMMENT_INDEX, so the changePage(COMMENT_INDEX) in initHeaderData finds no change
     * and returns without work on its first call.
     */
    private int mCurrentPage = 1;
    /**
     * Paging state per tab, built by initPageData and indexed like the adapters.
     */
    private PageData[] mPageData;
    /**
     * The one adapter the ListView holds; it forwards to whichever tab adapter its mode selects.
     */
    private WrapperAdapter mAdapters = new WrapperAdapter();
    /**
     * Set when the server confirms deletion, just before finish, so the result carries it.
     */
    boolean hasDelete = false;
    /** Set with the no-nickname (404) result, which finish() then keeps. */
    private boolean hasOwnResult = false;
    /** The topic's share count after a share here, -1 before; finish() hands it back. */
    private int allShareCount = -1;
    /**
     * Parsed from the push payload in initIntent; while isFromXmPush is set and this is non-null,
     * getType, getCid, getUId and getMid take their values from it.
     */
    private SnsPushMessage mPushMessage;
    private SNSPreferencesManager snsPreferencesManager;
    private PreferencesManager mPreferencesManager;
    private PreferencesManager manager;
    /**
     * Comments posted on this screen, collected by doCallBack and returned under "addComment" in
     * the finish result.
     */
    List<SnsTopicCommentInfoEntity> commentList = new ArrayList<>();

    /**
     * Only fetches the preferences manager that the like button reads; the views are built in
     * initUIResource.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ((App) getApplicationContext()).getPreferencesManager();
    }

    /**
     * Builds the screen. The order matters: initPageData and initIntent must run before
     * initAdapter and setData, because those read mPageData cursors and the getters read mIntent
     * and mPushMessage.
     */
    @Override
    public void initUIResource() {
        this.mPreferencesManager = ((App) getApplication()).getPreferencesManager();
        snsPreferencesManager = new SNSPreferencesManager(this);

        // The layout is set first so that every findViewById below runs against it.
        setContentView(R.layout.module_snsc_topics_details_view_new_5_5);
        super.initUIResource();

        mLoadingDialog = new LoadingDialog();

        isAdmin = getIntent().getIntExtra("isAdmin", 0);
        isAt = getIntent().getIntExtra("isAt", -1);
        uid = getIntent().getIntExtra("uid", -1);
        userInfoDisplay = getIntent().getIntExtra("hideUserInfo", 0);//hideUserInfo默认0，是展示用户名字头像等信息，1还是隐藏
        isFromSnsNewMegActivity = getIntent().getBooleanExtra("isFromSnsNewMegActivity", false);
        // mPageData is read by initAdapter for the first cursors, so it is built here before any
        // load starts.
        initPageData();
        // Fills mIntent, mJumpState, isFromXmPush and mPushMessage, which every id getter depends
        // on.
        initIntent();
        // 保存推送数据到本地DB
        if (isFromXmPush && mPushMessage != null) {
            // Only runs for a push whose payload parsed; switching to the message-list mode makes
            // getTopicDetails read the server copy, since there is no entity in the extras.
            saveDataToDB();
            this.isFromSnsNewMegActivity = true;
        }

        // initView creates the list and the footer views that resetFooter and the change*State
        // methods touch from the load callbacks started in initAdapter.
        initView();
        initDialogMore();
        initAdapter();
        setData();
        // mShareMid is stored by showShareDialog just before the dialog opens, so a successful
        // share reports the topic that was on screen.
        shareDialog.setOnShareListener(new NewShareDialog.OnShareListener() {
            @Override
            public void onShareSuccess(int type) {
                tellServerShareMessage(mShareMid);
            }
        });
    }

    /**
     * Creates the three tab adapters and starts the first page of each. The load responses look
     * their adapter up through mAdapters rather than keeping a reference, so each adapter is
     * registered right after its load is queued. The list ends in comment mode, matching
     * mCurrentPage.
     */
    private void initAdapter() {
        //评论
        SnsTopicDetailsCommentAdapter mCommentAdapter = new SnsTopicDetailsCommentAdapter(this);
        mCommentAdapter.setOnClick(mOnClick);
        loadCommentData(getCid(), getUId(), getMid(), "690597", mPageData[COMMENT_INDEX].mMinMsgId, PAGE_SIZE);
        mAdapters.setAdapter(COMMENT_INDEX, mCommentAdapter);

        //分享
        SnsTopicDetailsShareAdapter mShareAdapter = new SnsTopicDetailsShareAdapter(this);
        // The share list starts from a literal "0" cursor instead of
        // mPageData[SHARE_INDEX].mMinMsgId, which also holds "0" at this point.
        loadShareData(getCid(), getUId(), getMid(), "690597", "0", PAGE_SIZE);
        mAdapters.setAdapter(SHARE_INDEX, mShareAdapter);

        //点赞
        SnsTopicDetailsLikedAdapter mLikedAdapter = new SnsTopicDetailsLikedAdapter(this);
        loadLikedData(getCid(), getUId(), getMid(), "690597", mPageData[LIKED_INDEX].mMinMsgId, PAGE_SIZE);
        mAdapters.setAdapter(LIKED_INDEX, mLikedAdapter);
        mAdapters.setMode(COMMENT_INDEX);
    }

    /**
     * The options dialog reports the chosen item id to mDialogClickListener.
     */
    private void initDialogMore() {
        mMoreDialog = new DialogMore(this);
        mMoreDialog.setCallBack(mDialogClickListener);
    }

    /**
     * Handles the options dialog. Every action needs the loaded topic, so with entity still null
     * only a "topic does not exist" toast is shown.
     */
    private DialogClickListener mDialogClickListener = new DialogClickListener() {

        @Override
        public void onClick(int id) {
            if (entity == null) {
                EasyToast.showShort(R.string.sns_topic_not_exist);
                return;
            } else {
                switch (id) {
                    case R.id.tv_stick://取消置顶
                        // The wished istop value is sent to the server. On success, the response
                        // handler flips the local value.
                        postStick(Integer.valueOf(getCid()), Integer.valueOf(getMid()), "" + uid, "" + (1 - entity.getIstop()));
                        break;
                    case R.id.tv_delete://删除
                        // On success the delete callback sets hasDelete and closes the screen.
                        postDelete(Integer.valueOf(getCid()), Integer.valueOf(getMid()), "" + uid);
                        break;
                    case R.id.tv_report://举报
                        // Opens the report screen with the circle id, topic mid and the uid from
                        // getUId.
                        Intent intent = new Intent(SnsTopicDetailsActivityNew_New.this, SnsReportActivity.class);
                        intent.putExtra("cid", Integer.valueOf(getCid()));
                        Log.d("huihuiDemo", "De=" + Integer.valueOf(getCid()));
                        intent.putExtra("mid", entity.getMid());
                        intent.putExtra("uid", Integer.valueOf(getUId()));
                        startActivity(intent);
                        break;
                    case R.id.tv_copy://复制
                        // Copies the raw content, so face codes such as [face001] stay in, unlike
                        // showShareDialog which strips them.
                        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(entity.getMcontent());
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Posts cid, mid, uid and the wanted istop to MessageTop. On success the local value is
     * flipped rather than set from isTop, so it assumes the server applied what was asked.
     * Example: istop 1 sends "0"; success sets 0, shows the unpin toast and hides the pin mark.
     */
    public void postStick(int cid, int mid, String uid, String isTop) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(cid));
        map.put("mid", String.valueOf(mid));
        map.put("uid", uid);
        map.put("istop", isTop + "");

        String json = new Gson().toJson(map);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageTop", json,
                new HttpManager.ResultCallback<Response>() {

                    @Override
                    public void onBefore(Request request) {
                        mLoadingDialog.show(SnsTopicDetailsActivityNew_New.this);
                    }

                    @Override
                    public void onAfter() {
                        mLoadingDialog.close();
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                        // Only a missing network gets a toast; other failures pass silently.
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        // A failed response leaves istop and the pin mark untouched.
                        if (response != null && response.isSuccess()) {
                            if (entity.getIstop() == 1) {
                                entity.setIstop(0);

                                EasyToast.showShort("取消置顶成功");
                            } else {
                                entity.setIstop(1);
                                EasyToast.showShort("置顶成功");
                            }
                            notifyIsTopView();
                        }
                    }
                });
    }

    /**
     * tv_stick is looked up in initMainContent, so this works only after the header has been
     * drawn; the mark shows only while istop is 1.
     */
    private void notifyIsTopView() {
        tv_stick.setVisibility(entity.getIstop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts cid, mid and uid to MessageDelete; success closes the screen, failure shows the
     * server's notice.
     */
    public void postDelete(int cid, int mid, String uid) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(cid));
        map.put("mid", String.valueOf(mid));
        map.put("uid", uid);

        String json = new Gson().toJson(map);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageDelete", json,
                new HttpManager.ResultCallback<Response>() {

                    @Override
                    public void onBefore(Request request) {
                        mLoadingDialog.show(SnsTopicDetailsActivityNew_New.this);
                    }

                    @Override
                    public void onAfter() {
                        mLoadingDialog.close();
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            // Set before finish so the result it builds reports the deletion.
                            hasDelete = true;
                            finish();
                        } else {
                            EasyToast.showShort(response.getNotice());
                        }
                    }
                });
    }


    /**
     * Three entries, one per *_INDEX; each starts with cursor "0", more pages assumed, not loading
     * and no failure.
     */
    private void initPageData() {
        mPageData = new PageData[3];
        for (int i = 0; i < 3; i++) {
            mPageData[i] = new PageData();
        }
    }

    /**
     * Three exits. A push launch goes to the app home with no result. Otherwise a result is set
     * only when the topic loaded, the screen did not come from the message list and no NULLNAME
     * result was set. super.finish runs on every path.
     */
    @Override
    public void finish() {

        if (isFromXmPush) {
            Engine.showAppHome(this);
        } else {
            if (entity != null && !isFromSnsNewMegActivity && !hasOwnResult) {
                Intent intent = new Intent();
                // 1 when istop differs from the value recorded when the header was drawn. Example:
                // drawn pinned (1), unpinned here (0), so 1 is sent.
                intent.putExtra("isStickTopChanged", entity.getIstop() == originStickTop ? 0 : 1);
                // The flag is inverted: a pinned topic sends 0 and an unpinned one sends 1.
                intent.putExtra("isStickTop", entity.getIstop() == 1 ? 0 : 1);
                intent.putExtra("hasDelete", hasDelete);
                // commentList is an ArrayList, which is Serializable, so the cast holds.
                intent.putExtra("addComment", (Serializable) commentList);
                // Read from getTopicDetails, which setIsLike updates alongside entity, while the
                // like count comes from entity.
                intent.putExtra("isLike", getTopicDetails().isthumbup());
                intent.putExtra("LikeCount", entity.getThumbup());
                intent.putExtra("mid", entity.getMid());
                intent.putExtra("isDeal", entity.isDeal);
                // Stays -1 unless a share was reported successfully on this screen.
                intent.putExtra("allShareCount", allShareCount);

                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.finish();
    }

    /**
     * View type 0 means the intent carried the details, so the header is drawn from them at once;
     * in every case fresh details are then fetched by mid.
     */
    private void setData() {

        if (getType() == 0) {
            initHeaderData(getTopicDetails());
        }
        getData(getMid(), "690597");
    }

    private ProgressBar mFooterPb;
    private TextView mFooterHint;

    /**
     * Sets the footer for the current tab. Share and like tabs only hide the spinner, since
     * changeShareState and changeLikeState own their hint text. For comments: loading shows the
     * spinner and loading text, no more pages shows the end text, and a failed load with more
     * pages shows the fail text and becomes clickable to retry. Not loading, more pages and no
     * failure changes nothing.
     */
    private void resetFooter() {
        // Cleared first so the footer takes taps only in the failure case below;
        // setOnClickListener in initFooter had made it clickable.
        mFooter.setClickable(false);
        if (mCurrentPage == SHARE_INDEX || mCurrentPage == LIKED_INDEX) {
            mFooterPb.setVisibility(View.GONE);
            return;
        }

        PageData pageData = mPageData[mCurrentPage];
        if (pageData.mIsLoadingData) {
            mFooterPb.setVisibility(View.VISIBLE);
            mFooterHint.setVisibility(View.VISIBLE);
            mFooterHint.setText(R.string.loadingui);
        } else {
            if (!pageData.mHasMore) {
                mFooterPb.setVisibility(View.GONE);
                mFooterHint.setVisibility(View.VISIBLE);
                // Example: the first comment response says hasmore is false; onAfter clears the
                // loading flag and this branch shows the end text.
                mFooterHint.setText("暂时没有更多评论");
            } else {
                if (pageData.mIsLoadFail) {
                    mFooterPb.setVisibility(View.GONE);
                    mFooterHint.setVisibility(View.VISIBLE);
                    mFooterHint.setText(R.string.load_fail);
                    mFooter.setClickable(true);
                }
            }
        }
    }

    private View mFooter;

    /**
     * The footer is shared by all tabs; a tap reloads the current tab's page from its stored
     * cursor, which resetFooter allows only after a failed comment load.
     */
    private void initFooter() {
        mFooter = getLayoutInflater().inflate(R.layout.framework_footer_listview_loading, null);
        mFooterHint = (TextView) mFooter.findViewById(R.id.loading_tv);
        mFooterPb = (ProgressBar) mFooter.findViewById(R.id.loading_pb);
        mFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageData pageData = mPageData[mCurrentPage];
                loadData(pageData);
            }
        });
        // Added here, before initView sets the list adapter, as older platform versions require
        // for footers.
        mListView.addFooterView(mFooter);
        mListView.setOnScrollListener(mOnScrollListener);
    }

    /**
     * Pages in more rows: when scrolling stops with the last list position visible (the footer,
     * since the count includes header and footer) and the current tab is idle with more pages, its
     * next page loads. Example: header, five rows and footer give a count of 7, so last visible
     * position 6 triggers.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲
                    int viewCount = view.getCount();
                    PageData pageData = mPageData[mCurrentPage];
                    if (view.getLastVisiblePosition() == viewCount - 1) {
                        if (!pageData.mIsLoadingData && pageData.mHasMore) {
                            loadData(pageData);
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 拖拽
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    /**
     * Kept hidden, but wired to the share dialog through onClick.
     */
    private Button mTopRightButton;

    /**
     * Reads the launch intent. A "key_message" extra marks a push launch; its content is JSON
     * whose custom_content.data holds a second JSON with the ids. Any parse error is swallowed and
     * leaves mPushMessage null, so the getters fall back to intent extras, while
     * isFromSnsNewMegActivity is already true whenever the push message itself is present.
     */
    private void initIntent() {
        mIntent = getIntent();
        mJumpState = mIntent.getBooleanExtra("jumpComscount", false);

        if (mIntent.hasExtra("key_message")) {
            isFromXmPush = true;
        } else {
            isFromXmPush = false;
        }
        if (isFromXmPush) {// 判断是否从推送跳转到该页面
            MiPushMessage miPushMessage = (MiPushMessage) getIntent().getSerializableExtra(
                    "key_message");
            if (miPushMessage != null) {
                isFromSnsNewMegActivity = true;
                String msgContent = miPushMessage.getContent();
                if (!StringUtil.isStringEmpty(msgContent)) {
                    try {
                        BaseReceiverEntity baseReceiverEntity = new Gson().fromJson(msgContent,
                                BaseReceiverEntity.class);
                        BaseReceiverEntity.CustomMessage customContent = baseReceiverEntity.getCustom_content();
                        String data = customContent.getData();
                        if (!StringUtil.isStringEmpty(data)) {
                            mPushMessage = new Gson().fromJson(data, SnsPushMessage.class);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the page is already current. Otherwise it switches the tab, makes the list
     * re-query counts from the newly selected adapter, and redraws the footer for that tab.
     */
    private void changePage(int page) {
        if (mCurrentPage != page) {
            mCurrentPage = page;
            switch (page) {
                case SHARE_INDEX:
                    showShare();
                    break;
                case COMMENT_INDEX:
                    showComment();

                    break;
                case LIKED_INDEX:
                    showLiked();
                    break;
            }
            mAdapters.notifyDataSetChanged();
            resetFooter();
        }
    }

    /**
     * Builds and loads the share adapter only if its slot is empty; otherwise it refreshes the
     * empty-list hint from the rows already held.
     */
    private void showShare() {
        if (mAdapters.getShareAdapter() == null) {
            //分享
            SnsTopicDetailsShareAdapter mShareAdapter = new SnsTopicDetailsShareAdapter(this);
            loadShareData(getCid(), getUId(), getMid(), "690597", "0", PAGE_SIZE);
            mAdapters.setAdapter(SHARE_INDEX, mShareAdapter);
        } else {
            changeShareState();
        }
        mAdapters.setMode(SHARE_INDEX);
    }

    /**
     * When the adapter exists, the loading flag is cleared so the footer shows the end or fail
     * text instead of the spinner on return to this tab.
     */
    private void showComment() {
        if (mAdapters.getCommentAdapter() == null) {
            //评论
            SnsTopicDetailsCommentAdapter mCommentAdapter = new SnsTopicDetailsCommentAdapter(this);
            mCommentAdapter.setOnClick(mOnClick);
            loadCommentData(getCid(), getUId(), getMid(), "690597", mPageData[COMMENT_INDEX].mMinMsgId, PAGE_SIZE);
            mAdapters.setAdapter(COMMENT_INDEX, mCommentAdapter);
        } else {
            mPageData[COMMENT_INDEX].mIsLoadingData = false;
            resetFooter();
        }
        mAdapters.setMode(COMMENT_INDEX);
    }

    /**
     * Same pattern as showShare, for the like list and its empty-list hint.
     */
    private void showLiked() {
        if (mAdapters.getLikedAdapter() == null) {
            //点赞
            SnsTopicDetailsLikedAdapter mLikedAdapter = new SnsTopicDetailsLikedAdapter(this);
            loadLikedData(getCid(), getUId(), getMid(), "690597", mPageData[LIKED_INDEX].mMinMsgId, PAGE_SIZE);
            mAdapters.setAdapter(LIKED_INDEX, mLikedAdapter);

        } else {
            changeLikeState();
        }
        mAdapters.setMode(LIKED_INDEX);
    }

    private Intent mIntent;
    private TextView mGoodsNameTv;
    private TextView mGoodsPriceTv;

    /**
     * When the screen was not opened from the message list, the entity is the intent's extra. The
     * extras keep the object once it is read, so each call gives the same entity.
     */
    private SnsTopicDetailsEntity getTopicDetails() {
        // On the message-list and push paths the server copy is returned, which stays null until
        // getData's response arrives.
        if(!isFromSnsNewMegActivity){
            return (SnsTopicDetailsEntity) mIntent.getSerializableExtra(
                    "sns_details");
        } else {
            return responseData;
        }
    }

    /**
     * Builds the list: the topic header is a non-selectable header view, so list position 1 is the
     * first tab row, which postComment scrolls to. The footer is added before the adapter is set.
     */
    private void initView() {
        tbSetBarTitleText("话题详情");
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mListView = (ListView) findViewById(R.id.list_view);
        mTopRightButton = (Button) findViewById(R.id.btn_top_right);

        View listViewHeader = LayoutInflater.from(this).inflate(
                R.layout.module_snsc_topics_details_view_header_5_5, null);
        mVIsDeal = listViewHeader.findViewById(R.id.snsc_topic_isdeal);
        mListView.addHeaderView(listViewHeader, null, false);
        mTopRightButton.setVisibility(View.GONE);
        mTopRightButton.setText("分享");
        // The click goes to onClick, which opens the share dialog for btn_top_right.
        mTopRightButton.setOnClickListener(this);

        initFooter();
        mListView.setAdapter(mAdapters);
    }

    /**
     * istop as first drawn, recorded in initHeaderData; finish compares against it.
     */
    private int originStickTop;
    View mVIsDeal;
    private ListView mListView;
    private LinearLayout mVoiceLL;
    ImageView mIvVoice;
    private TextView mVoiceDuration;
    public LinearLayout mShowUaLL;
    public TextView mAdminTv;
    public TextView mUaTv;

    /**
     * Fills the header from one topic. It runs once per screen: from setData when the extras carry
     * the details, or from getData's response otherwise. The more icon is hidden first and shown
     * only after everything is filled in, so the options dialog never opens on a half-drawn
     * header.
     */
    private void initHeaderData(SnsTopicDetailsEntity entity) {
        findViewById(R.id.item_more_iv).setVisibility(View.GONE);
        // The author's number becomes the reply target's number for later comments.
        mToMsisdn = entity.getMsisdn();
        initMainContent(entity);
        initBottomBar(entity);
        ifShowCenterBar();
        initGridImage(entity);
        mVIsDeal.setVisibility(entity.isDeal == 1 ? View.VISIBLE : View.GONE);
        initBottomView(entity);

        View iv_more = findViewById(R.id.item_more_iv);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(this);

        findViewById(R.id.d_logo_iv).setOnClickListener(this);
        // Captured here so the pin baseline is the state first drawn on screen.
        originStickTop = entity.getIstop();
        changePage(COMMENT_INDEX);
    }

    TextView tv_shareCount;
    private TextView tv_commentCount;
    TextView tv_like;


    /**
     * The like checkbox is display-only (disabled); likes go through the rl_like click. Example:
     * thumbup 0 shows "赞", thumbup 5 shows "赞 5".
     */
    private void initBottomView(SnsTopicDetailsEntity entity) {

        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_comment).setOnClickListener(this);
        findViewById(R.id.rl_like).setOnClickListener(this);

        mCbLike = (CheckBox) findViewById(R.id.like_cb);

        mCbLike.setText(entity.getThumbup() == 0 ? "赞" : "赞 " + entity.getThumbup());
        mCbLike.setChecked(entity.isthumbup() == 0 ? false : true);
        mCbLike.setEnabled(false);
    }

    private TextView tv_stick;

    /**
     * Fills the tab bar under the header. commentCount is seeded from the topic and later bumped
     * by doCallBack. Example: sharecount 3 gives "转发  3" with two spaces, while 0 gives "转发 0".
     */
    private void initBottomBar(SnsTopicDetailsEntity entity) {
        tv_shareCount = (TextView) findViewById(R.id.bottom_bar_share_tv);
        tv_commentCount = (TextView) findViewById(R.id.bottom_bar_comment_tv);
        tv_like = (TextView) findViewById(R.id.bottom_bar_raise_tv);

        mShare_line = findViewById(R.id.bottom_bar_share_bt);
        mLike_line = findViewById(R.id.bottom_bar_raise_bt);
        mComment_line = findViewById(R.id.bottom_bar_comment_bt);

        // The comment tab is the default, so its underline starts visible and its text black.
        mComment_line.setVisibility(View.VISIBLE);

        tv_commentCount.setTextColor(Color.BLACK);
        tv_shareCount.setOnClickListener(this);
        tv_commentCount.setOnClickListener(this);
        tv_like.setOnClickListener(this);

        commentCount = entity.getComscount();
        tv_shareCount.setText(entity.getSharecount() == 0 ? "转发 0" : "转发  " + entity.getSharecount());
        tv_commentCount.setText(commentCount == 0 ? "评论 0" : "评论  " + commentCount);
        tv_like.setText(entity.getThumbup() == 0 ? "赞 0" : "赞  " + entity.getThumbup());
    }


    private ImageView mShareGoodsImgIv;

    /**
     * Fills the author, content and attachment views. It assigns this.entity, the field the
     * dialog, share, like and finish code all guard on, creates the voice player for this circle,
     * and makes the author the default reply target.
     */
    private void initMainContent(final SnsTopicDetailsEntity entity) {

        snscPlayRecord = new SnscPlayRecord(Integer.valueOf(getCid()));

        this.entity = entity;
        initLogo(entity);
        topicUId = entity.getUid() + "";
        mToUserId = topicUId;
        mToUserName = entity.getUname();

        // Opens the comment input at once with request code 0; its RESULT_COMMENT result is posted
        // by onActivityResult whatever the request code.
        if (mJumpState) {
            Intent intent = new Intent(SnsTopicDetailsActivityNew_New.this, SnsTopicCommentActivity.class);
            intent.putExtra("isAdmin", isAdmin);
            intent.putExtra("isAt", isAt);
            intent.putExtra("cid", Integer.valueOf(getCid()));
            Log.d("huihuiDemo", "De-cid=" + Integer.valueOf(getCid()));
            startActivityForResult(intent, 0);
        }
        TextView tv_nickName = (TextView) findViewById(R.id.user_name_tv);
        TextView tv_date = (TextView) findViewById(R.id.date_tv);
        tv_stick = (TextView) findViewById(R.id.tv_stick);
        FaceTextView tv_content = (FaceTextView) findViewById(R.id.tv_content);

        // Name fallback: nickname, then phone number, then "佚名_" plus the uid. Example: uid 42
        // with both empty shows "佚名_42".
        String uname = entity.getUname();
        if (TextUtils.isEmpty(uname)) {
            if (!StringUtil.isNullOrEmpty(entity.getMsisdn())) {
                uname = entity.getMsisdn();
            } else {
                uname = "佚名_" + "" + entity.getUid();
            }
        }

        mVoiceLL = (LinearLayout) findViewById(R.id.voice_view);
        mIvVoice = (ImageView) findViewById(R.id.iv_voice);
        mVoiceDuration = (TextView) findViewById(R.id.tv_voice_time);
        mShareGoodsRl = (RelativeLayout) findViewById(R.id.rl_share_goods);
        mShareGoodsImgIv = (ImageView) findViewById(R.id.iv_share_good_image);
        mGoodsNameTv = (TextView) findViewById(R.id.tv_share_good_name);
        mGoodsPriceTv = (TextView) findViewById(R.id.tv_shop_price);
        mAdminTv = (TextView) findViewById(R.id.tv_admin);

        mUaTv = (TextView) findViewById(R.id.tv_ua);
        mShowUaLL = (LinearLayout) findViewById(R.id.ll_show_ua);
        // The model row is only ever turned on; with no phoneModel it keeps its layout visibility.
        if(!TextUtils.isEmpty(entity.phoneModel)) {
            mShowUaLL.setVisibility(View.VISIBLE);
            mUaTv.setText(entity.phoneModel);
        }

        // Role 2 shows the admin tag; other roles leave the layout default.
        if (entity.role == 2) {
            mAdminTv.setVisibility(View.VISIBLE);
        }

        // Type 1 shows the voice clip, type 3 the shared product, and every other type hides both.
        switch (entity.type) {
            case 1://语音
                mVoiceLL.setVisibility(View.VISIBLE);
                mVoiceLL.setTag(entity.voice_url);
                int time = entity.voice_duration;
                // Seconds to minutes and seconds without zero padding. Example: 75 gives 1'15",
                // and 65 gives 1'5".
                int min = time / 60;
                int sec = time % 60;
                mVoiceDuration.setText(min + "'" + sec + "\"");
                mShareGoodsRl.setVisibility(View.GONE);
                mVoiceLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The animated drawable is set on each tap. If stopPlaying finds the clip
                        // running it stops it and this tap ends there; otherwise the animation and
                        // playback start, so taps alternate between play and stop.
                        mIvVoice.setImageResource(R.drawable
                                .module_snsc_player_animation);
                        final AnimationDrawable drawable = (AnimationDrawable) mIvVoice
                                .getDrawable();
                        if (!stopPlaying()) {
                            snscPlayRecord
                                    .setListener(new SnscPlayRecord.RecordListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onError() {
                                        }

                                        @Override
                                        public void onCompletion() {
                                            ((AnimationDrawable) mIvVoice
                                                    .getDrawable()).stop();
                                            mIvVoice.setImageResource(R.drawable
                                                    .voice_play3);
                                        }
                                    });
                            drawable.start();
                            snscPlayRecord.start(entity);
                        }
                    }
                });

                break;
            case 3://分享商品
                mShareGoodsRl.setVisibility(View.VISIBLE);
                mGoodsPriceTv.setText(entity.product_price);
                mGoodsNameTv.setText(entity.product_name);
                ImageLoader.getInstance().displayImage(entity.product_imgurl, mShareGoodsImgIv);
                mVoiceLL.setVisibility(View.GONE);
                // Opens the product screen with the product id carried by the topic.
                mShareGoodsRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SnsTopicDetailsActivityNew_New.this, ShoppingSHowUI.class);
                        intent.putExtra("productid", entity.product_id);
                        startActivity(intent);
                    }
                });
                break;
            default:
                mVoiceLL.setVisibility(View.GONE);
                mShareGoodsRl.setVisibility(View.GONE);
                break;

        }
        tv_nickName.setText(uname);
        // addtime is in seconds, so it is multiplied by 1000 for the millisecond date formatter.
        tv_date.setText(DateTimeUtil.getFriendlyDate(Long.valueOf(entity.getAddtime()) * 1000));

        SnscStickListener listener = new SnscStickListener(SnsTopicDetailsActivityNew_New.this);

        String content = (entity.getMcontent() + " ");
        // The stick listener is attached only to pinned topics; others get null.
        tv_content.setOnStickListener(entity.getIstop() == 1 ? listener : null);
        tv_content.setText(content);
        // Visibility is decided from the raw content, before the trailing space is added.
        tv_content.setVisibility(TextUtils.isEmpty(entity.getMcontent()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the image grid. A null or empty list returns early and leaves the grid at its layout
     * default. One or four images use two columns and any other count three. Example: four images
     * form a two by two block, five images fill rows of three.
     */
    private void initGridImage(final SnsTopicDetailsEntity entity) {
        if (entity.getImgurl() == null) {
            return;
        }

        if (entity != null) {
            if (entity.getImgurl().size() == 0) {
                return;
            }

            NoScrollGridView ns_gv = (NoScrollGridView) findViewById(R.id.gv_image);
            ns_gv.setVisibility(View.VISIBLE);
            ns_gv.setNumColumns(entity.getImgurl().size() == 1 || entity.getImgurl().size() == 4 ? 2
                    : 3);
            ns_gv.setAdapter(new GridIvAdapter(this, entity.getImgurl()));
            ns_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list is cast to ArrayList for the viewer, so getImgurl must return that
                    // type at run time or the tap throws ClassCastException.
                    Engine.viewImage(SnsTopicDetailsActivityNew_New.this,
                            (ArrayList<String>) entity.getImgurl(), position);

                }
            });
        }

    }

    /**
     * Loads the author's head photo with the shared header image options.
     */
    private void initLogo(SnsTopicDetailsEntity entity) {
        ImageView iv_logo = (ImageView) findViewById(R.id.d_logo_iv);
        ImageLoader.getInstance().displayImage(entity.getHeadphoto(), iv_logo, headOptions);
    }

    /**
     * The topic on screen: null until the header is drawn, then replaced by the server copy when
     * getData succeeds.
     */
    private SnsTopicDetailsEntity entity;
    /**
     * The server copy from getData; getTopicDetails returns it on the message-list and push paths.
     */
    SnsTopicDetailsEntity responseData;
    CheckBox mCbLike;
    View mLike_line;
    View mComment_line;
    View mShare_line;

    /**
     * Posts mid and ecid to MessagesInfoByMid. The loading view is hidden in onError and
     * onResponse because onAfter is empty. On success the server copy replaces entity; with the
     * header already drawn from the extras only the like text is refreshed, otherwise the header
     * is drawn now. A failed or empty response shows a toast and closes the screen.
     */
    private void getData(String mid, String ecid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", mid);
        params.put("ecid", ecid);
        String jsonStr = new Gson().toJson(params);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessagesInfoByMid",
                jsonStr, new HttpManager.ResultCallback<SnsTopicDetailsEntity>() {

                    @Override
                    public void onBefore(Request request) {
                        showLoading();
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        hideLoading();

                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }

                    }

                    @Override
                    public void onResponse(SnsTopicDetailsEntity response) {
                        hideLoading();

                        if (response.isSuccess() && response.getData() != null) {
                            entity = response.getData();
                            // arrangeField runs before the copy is stored or drawn, so every later
                            // reader sees its adjusted fields.
                            entity.arrangeField();
                            responseData = entity;

                            if (getType() == 0) {
                                // 头部已初始化，只刷新点赞数
                                mCbLike.setText(entity.getThumbup() == 0 ? "赞 0" : "赞 " + entity.getThumbup());
                            } else {
                                initHeaderData(entity);
                            }
                        } else {
                            // finish then sets a result only if entity was set earlier from the
                            // extras.
                            showToast("查看话题详情失败，该话题可能已被发布者删除");
                            finish();
                        }
                    }

                });
    }

    /**
     * The center bar is hidden on every path.
     */
    private void ifShowCenterBar() {
        findViewById(R.id.rl_center_bar_root).setVisibility(View.GONE);
    }

    /**
     * Called by the message input; the trimmed text goes out with the current reply target.
     */
    @Override
    public void onSend(String msg) {
        postComment(getCid(), getUId(), getMid(), "690597",
                msg.trim(), mParentId, mToUserId, mToUserName, mToMsisdn,
                mTopBarTitle);
    }

    @Override
    public void onSend(String msg, String[] pictures) {

    }

    /**
     * super.onClick runs first for the base activity's own views. The comment button resets the
     * reply target to the topic and opens the input with request 1. The like button needs a
     * nickname; the three tab texts switch the list page and its highlight.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_top_right:
                showShareDialog();
                break;
            case R.id.rl_share:
                showShareDialog();
                break;
            case R.id.rl_comment:
                Intent intent = new Intent(this,
                        SnsTopicCommentActivity.class);
                intent.putExtra("isAdmin", isAdmin);
                intent.putExtra("isAt", isAt);
                intent.putExtra("cid", Integer.valueOf(getCid()));
                // Cleared here because resetParams does not touch the reply name.
                mToUserName = "";
                resetParams();
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_like:
                String currName = manager.getUserCentreName(manager
                        .getUserNewId());
                String msisdn = manager.getUserCentreMsisdn(manager
                        .getUserNewId());
                // A name equal to the user's number counts as no nickname. Example: name and
                // number both "13800000000" take the NULLNAME branch.
                if (!StringUtil.isNullOrEmpty(currName)
                        && !currName.equals(msisdn)) {
                    String phone = manager.getUserNewPhone();
                    postLike(Integer.valueOf(getCid()),
                            Integer.valueOf(getUId()),
                            phone, currName, moduleType);
                } else {
                    setResult(NULLNAME);
                    // Marks the result as already set so finish does not replace NULLNAME with
                    // RESULT_OK.
                    hasOwnResult = true;
                    finish();
                }
                break;
            case R.id.d_logo_iv:
                intoUserCentre(v);
                break;
            case R.id.item_more_iv:
                // item_more_iv gets its listener only in initHeaderData, after initMainContent has
                // set entity, so entity is non-null here.
                mMoreDialog.showDialog(isAdmin, entity.getIstop(), entity.getUid(), Integer.valueOf(getUId()), entity.getMid(), entity.getMcontent());
                break;
            case R.id.bottom_bar_share_tv:
                changePage(SHARE_INDEX);
                changeViewState(SELECT_SHARE);
                break;
            case R.id.bottom_bar_comment_tv:
                changePage(COMMENT_INDEX);
                changeViewState(SELECT_COMMENT);
                break;
            case R.id.bottom_bar_raise_tv:
                changePage(LIKED_INDEX);
                changeViewState(SELECT_LIKE);
                break;
        }
    }

    /**
     * Opens the user centre for the topic's author. View type 2 is used when the author uid equals
     * getUId and 3 otherwise; without topic details it opens the viewer's own page with their
     * stored phone. Example: author 7 and viewer 7 give type 2.
     */
    private void intoUserCentre(View v) {
        SnsTopicDetailsEntity topicDetails = getTopicDetails();
        int curType = 2;

        Intent snsUserCentreIntent = new Intent(SnsTopicDetailsActivityNew_New.this,
                SnsUserCentreActivity.class);
        if (topicDetails != null) {
            if (topicDetails.getUid() == Integer.valueOf(getUId())) {
                curType = 2;
            } else {
                curType = 3;
            }
            snsUserCentreIntent.putExtra("uid", topicDetails.getUid());
            snsUserCentreIntent.putExtra("msisdn", topicDetails.getMsisdn());
        } else {
            snsUserCentreIntent.putExtra("uid", Integer.valueOf(getUId()));
            snsUserCentreIntent.putExtra("msisdn", mPreferencesManager.getUserNewPhone());
        }

        snsUserCentreIntent.putExtra("view_type", curType);
        snsUserCentreIntent.putExtra("module_type", getModuleType());
        snsUserCentreIntent.putExtra("cid", Integer.valueOf(getCid()));
        snsUserCentreIntent.putExtra("hideUserInfo", userInfoDisplay);
        startActivity(snsUserCentreIntent);
    }


    /**
     * Only delegates; onKeyDown routes the back key here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The back key calls onBackPressed; false is returned for every key, so each event is reported
     * as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Stops and releases the voice clip before the base stop runs.
     */
    @Override
    protected void onStop() {
        stopPlaying();
        super.onStop();
    }

    /**
     * Takes two inputs. A tapped comment sets the reply target and opens the input with request 2.
     * Another user's comment makes that comment the parent and its author the target; an own
     * top-level comment (parentid "0") resets to the topic and opens nothing; an own reply keeps
     * the parent and targets whoever it answered. A map from postComment bumps the count and
     * records the new comment.
     */
    @Override
    public void doCallBack(Object result) {
        if (result != null && result instanceof SnsTopicCommentInfoEntity) {
            SnsTopicCommentInfoEntity commentInfo = (SnsTopicCommentInfoEntity) result;
            //如果不是本人
            if (!commentInfo.getUid().equals(getUId())) {

                mParentId = commentInfo.getMcid();
                mToUserId = commentInfo.getUid();
                mToUserName = commentInfo.getUname();
            } else {//本人
                if (commentInfo.getUid().equals(getUId())
                        && "0".equals(commentInfo.getParentid())) {
                    mToUserName = "";
                    resetParams();
                    return;
                } else {//本人的回复中的内容楼层
                    mParentId = commentInfo.getMcid();
                    mToUserId = commentInfo.getTouserid();
                    mToUserName = commentInfo.getTousername();
                }
            }
            Intent intent = new Intent(SnsTopicDetailsActivityNew_New.this, SnsTopicCommentActivity.class);
            intent.putExtra("toUserName", mToUserName);
            intent.putExtra("isAdmin", isAdmin);
            intent.putExtra("isAt", isAt);
            // getCid goes in as a String here, while the comment button and the jump path put an
            // Integer under the same "cid" key.
            intent.putExtra("cid", getCid());
            startActivityForResult(intent, 2);
        } else {
            if (result instanceof Boolean) {

            } else if (result instanceof Map) {

                @SuppressWarnings("unchecked")
                Map<String, SnsTopicCommentInfoEntity> map = (Map<String, SnsTopicCommentInfoEntity>) result;

                // Example: 3 becomes 4 and the tab shows "评论 4" with one space, while
                // initBottomBar uses two.
                commentCount += 1;
                tv_commentCount.setText(commentCount == 0 ? "评论 0" : "评论 " + commentCount);

                if (map.get("addComment") != null) {
                    SnsTopicCommentInfoEntity msgcomtsInfo = map.get("addComment");
                    commentList.add(msgcomtsInfo);
                }
            }
        }
    }

    /**
     * Points the next comment at the topic itself; callers clear mToUserName separately.
     */
    private void resetParams() {
        mParentId = "0";
        mToUserId = topicUId;
    }

    /**
     * Running comment total shown on the tab, seeded from the topic and raised by each posted
     * comment.
     */
    private int commentCount;

    /**
     * Opens the share dialog for the loaded topic, with the first image as thumbnail when there is
     * one. The mid is stored for the share-success report. The title is the app name, with "-" and
     * the module name added when not coming from the message list.
     */
    private void showShareDialog() {

        if (entity != null) {
            String imageUrl = null;
            if (entity.getImgurl() != null && entity.getImgurl().size() > 0) {
                imageUrl = entity.getImgurl().get(0);
            }
            mShareMid = entity.getMid();
            String origContent = entity.getMcontent();
            // Matches face codes of exactly three digits. Example: "hi[face012]!" becomes "hi!",
            // while "[face12]" is left as it is.
            String re = "\\[face\\d{3}\\]";
            Pattern p = Pattern.compile(re);
            String content = p.matcher(origContent).replaceAll("");
            String title;
            if (isFromSnsNewMegActivity) {
                title = getString(R.string.Global_AppName);
            } else {
                title = getString(R.string.Global_AppName) + "-"
                        + getIntent().getStringExtra("moduleName");
            }
            if (shareDialog != null) {
                shareDialog.show();
            }
            setShareData(title, content, entity.getTopicUrl(), imageUrl);
        }
    }

    /**
     * The mid of the topic last opened in the share dialog, read by the share-success listener.
     */
    private int mShareMid;

    /**
     * Reports a share to MessageShare with a 30-second timeout. On success the server's
     * allShareCount is kept for the finish result and a row for the current user is put into the
     * share list, refreshed at once only if the share tab is shown. Any exception in handling the
     * response is printed and stops the rest. Example: "12" stores 12.
     */
    private void tellServerShareMessage(final int mid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", String.valueOf(getUId()));
        map.put("mid", String.valueOf(mid));
        map.put("username", mPreferencesManager.getUserCentreName(mPreferencesManager.getUserNewId()));
        map.put("userphoto", mPreferencesManager.getUserHeadPhotourl(mPreferencesManager.getUserNewId()));
        String json = new Gson().toJson(map);
        HttpManager.postAsync(30 * 1000L, Constants.SNSC_SERVER_DOMAIN + "MessageShare", json, new HttpManager.ResultCallback<Response<Map<String, String>>>() {

            @Override
            public void onAfter() {

            }

            @Override
            public void onError(Request request, Exception e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response<Map<String, String>> response) {
                try {
                    if (response.isSuccess() && response.getData() != null) {
                        allShareCount = Integer.valueOf(response.getData().get("allShareCount"));
                        mAdapters.getShareAdapter().getList();
                        SnsTopicShareInfoEntity shareEntity = new SnsTopicShareInfoEntity();
                        shareEntity.setUid(getUId());
                        // Seconds, to match the server's addtime unit.
                        shareEntity.setAddtime(System.currentTimeMillis() / 1000);
                        String uname = mPreferencesManager.getUserCentreName(mPreferencesManager.getUserNewId());
                        String phone = mPreferencesManager.getUserNewPhone();
                        // Falls back to the phone number when the user has no nickname, as the
                        // comment and like rows do.
                        if (StringUtil.isNullOrEmpty(uname) && !StringUtil.isNullOrEmpty(phone)) {
                            uname = phone;
                        }
                        shareEntity.setUsername(uname);
                        shareEntity.setUserphoto(mPreferencesManager.getUserHeadPhotourl(mPreferencesManager.getUserNewId()));
                        shareEntity.setSid("1");
                        mAdapters.getShareAdapter().insertData(shareEntity);
                        if (mAdapters.getMode() == SHARE_INDEX) {
                            mAdapters.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * 1 for a parsed push, otherwise the "view_type" extra, with -1 when missing; setData treats 0
     * as details already in the intent.
     */
    private int getType() {
        if (isFromXmPush && mPushMessage != null) {
            return 1;
        }
        return mIntent.getIntExtra("view_type", -1);
    }

    /**
     * Push payload first, then a String extra on the message-list path, else the int extra turned
     * to text. Many callers run Integer.valueOf on the result, so it must be numeric; a missing
     * int extra gives "-1".
     */
    private String getCid() {
        if (isFromXmPush && mPushMessage != null) {
            return mPushMessage.cid;
        }
        return isFromSnsNewMegActivity == true ? mIntent.getStringExtra("cid") : mIntent.getIntExtra("cid", -1) + "";
    }

    /**
     * Push payload uid, else the int extra "uid" as text ("-1" when missing); the message-list
     * flag does not change the source.
     */
    private String getUId() {
        String uid;
        if (isFromXmPush && mPushMessage != null) {
            uid = mPushMessage.uid;
        } else {
            uid = String.valueOf(mIntent.getIntExtra("uid", -1));
        }
        return uid;
    }

    private int getModuleType() {
        return mIntent.getIntExtra("module_type", -1);
    }

    /**
     * Unlike getCid, there is no int fallback: outside a push, mid must arrive as a String extra.
     */
    private String getMid() {
        if (isFromXmPush && mPushMessage != null) {
            return mPushMessage.mid;
        }
        return mIntent.getStringExtra("mid");
    }

    /**
     * The @-mention selection is a shared static list, so it is cleared when this screen goes away
     * and does not carry into the next one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NowContackList.mNowSelectContact.clear();
    }

    /**
     * 加载点赞信息
     *
     * @param cid
     * @param uid
     * @param mid
     * @param ecid
     * @param curMsgId
     * @param pageSize
     */
    private void loadLikedData(String cid, String uid, String mid, String ecid, final String curMsgId, String pageSize) {
        // Loads one page of likes. Unlike the comment load, onBefore leaves the fail flag as it
        // is. The next cursor is the server's minmcid, or else, when more pages exist and the page
        // is not empty, the last row's mcid. Example: three rows ending in mcid "88" with no
        // minmcid give cursor "88". The empty-list hint is refreshed after every response.
        HashMap<String, String> map = new HashMap<>();
        map.put("ecid", ecid);
        map.put("pagesize", pageSize);
        map.put("cid", cid);
        map.put("mid", mid);
        map.put("curmsgid", curMsgId);

        map.put("uid", uid);

        String json = new Gson().toJson(map);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "GetMessageThumbup", json,
                new HttpManager.ResultCallback<SnsTopicDetailsLikedEntity>() {
                    @Override
                    public void onBefore(Request request) {
                        mPageData[LIKED_INDEX].mIsLoadingData = true;
                        resetFooter();
                    }

                    @Override
                    public void onAfter() {
                        mPageData[LIKED_INDEX].mIsLoadingData = false;
                        resetFooter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();

                        mPageData[LIKED_INDEX].mIsLoadFail = true;
                        resetFooter();

                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsLikedEntity entity) {
                        if (entity.isSuccess()) {
                            SnsTopicDetailsLikedEntity data = entity.getData();
                            // A successful response is taken to carry data; getData is not
                            // null-checked here.
                            mPageData[LIKED_INDEX].mHasMore = data.getHasmore();
                            if (data.getMinmcid() != null) {
                                mPageData[LIKED_INDEX].mMinMsgId = data.getMinmcid();
                            } else {
                                // 默认取列表最后一个,有更多数据并且当前页不为空
                                if (mPageData[LIKED_INDEX].mHasMore && data.getMsgthumbup() != null && data.getMsgthumbup().size() > 0) {
                                    int size = data.getMsgthumbup().size();
                                    mPageData[LIKED_INDEX].mMinMsgId = data.getMsgthumbup().get(size - 1).getMcid();
                                }
                            }
                            if (data.getMsgthumbup() != null && data.getMsgthumbup().size() > 0) {
                                mAdapters.getLikedAdapter().addList(data.getMsgthumbup());
                                mAdapters.notifyDataSetChanged();
                            }
                        }
                        changeLikeState();
                    }
                });
    }

    /**
     * 加载评论信息
     *
     * @param cid
     * @param uid
     * @param mid
     * @param ecid
     * @param curMsgId
     * @param pageSize
     */
    private void loadCommentData(String cid, String uid, String mid, String ecid, final String curMsgId, String pageSize) {
        // Loads one page of comments. onBefore clears the fail flag so a footer retry shows the
        // spinner, and onAfter clears the loading flag whatever the outcome. The cursor moves only
        // when minmcid is present, and hasMore comes from the response; rows are appended to the
        // comment adapter.
        HashMap<String, String> map = new HashMap<>();
        map.put("ecid", ecid);
        map.put("pagesize", pageSize);
        map.put("cid", cid);
        map.put("mid", mid);
        map.put("curmsgid", curMsgId);
        map.put("uid", uid);


        String json = new Gson().toJson(map);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "GetMessageComments", json,
                new HttpManager.ResultCallback<SnsTopicDetailsCommentEntity>() {
                    @Override
                    public void onBefore(Request request) {
                        mPageData[COMMENT_INDEX].mIsLoadingData = true;
                        mPageData[COMMENT_INDEX].mIsLoadFail = false;
                        resetFooter();
                    }

                    @Override
                    public void onAfter() {
                        mPageData[COMMENT_INDEX].mIsLoadingData = false;
                        resetFooter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Sets the failure that resetFooter turns into a clickable retry footer,
                        // as long as more pages are expected.
                        mPageData[COMMENT_INDEX].mIsLoadFail = true;
                        resetFooter();

                        e.printStackTrace();
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsCommentEntity entity) {
                        if (entity.isSuccess()) {
                            SnsTopicDetailsCommentEntity data = entity.getData();

                            if (data.getMinmcid() != null) {
                                mPageData[COMMENT_INDEX].mMinMsgId = data.getMinmcid();
                            }

                            mPageData[COMMENT_INDEX].mHasMore = data.hasMore();

                            if (data.getMsgcomtsInfo() != null && data.getMsgcomtsInfo().size() > 0) {
                                mAdapters.getCommentAdapter().addList(data.getMsgcomtsInfo());
                                mAdapters.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 加载分享信息
     *
     * @param cid
     * @param uid
     * @param mid
     * @param ecid
     * @param cursid
     * @param pageSize
     */
    private void loadShareData(String cid, String uid, String mid, String ecid, String cursid,
                               String pageSize) {
        // Loads one page of shares. The cursor goes under "cursid" instead of "curmsgid", and no
        // uid is sent. The cursor and hasMore come from the response, rows are appended, and the
        // empty-list hint is refreshed after every response.
        HashMap<String, String> map = new HashMap<>();
        map.put("ecid", ecid);
        map.put("pagesize", pageSize);
        map.put("cid", cid);
        map.put("mid", mid);
        map.put("cursid", cursid);


        String json = new Gson().toJson(map);
        Log.d("jsonfcc", "json==<" + json);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "GetMessageShareInfo", json,
                new HttpManager.ResultCallback<SnsTopicDetailsShareEntity>() {
                    @Override
                    public void onBefore(Request request) {
                        mPageData[SHARE_INDEX].mIsLoadingData = true;
                        resetFooter();
                    }

                    @Override
                    public void onAfter() {
                        mPageData[SHARE_INDEX].mIsLoadingData = false;
                        resetFooter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        mPageData[SHARE_INDEX].mIsLoadFail = true;
                        resetFooter();

                        e.printStackTrace();
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsShareEntity entity) {
                        if (entity.isSuccess()) {
                            SnsTopicDetailsShareEntity data = entity.getData();
                            if (data.getMinmcid() != null) {
                                mPageData[SHARE_INDEX].mMinMsgId = data.getMinmcid();
                            }
                            mPageData[SHARE_INDEX].mHasMore = data.isHasmore();

                            if (data.getMsgshareInfo() != null && data.getMsgshareInfo().size() > 0) {
                                mAdapters.getShareAdapter().addList(data.getMsgshareInfo());
                                mAdapters.notifyDataSetChanged();
                            }
                        }
                        changeShareState();
                    }
                });
    }

    /**
     * Posts a comment or reply to MessageComments. On success a local row is built from the stored
     * profile and the new id in the response data, shown at the top, counted and recorded through
     * doCallBack. The comment list is then cleared and reloaded from cursor "0", so the server's
     * list replaces the local row. The reply target goes back to the author, and a DEAL_MARK in
     * the text marks the topic as dealt with.
     */
    public void postComment(String cid, String uid, String mid, String ecid, String content,
                            String parentid, String toUserId, final String toUserName,
                            String toMsisdn, String topBarTitle) {
        SendCommentEntity entity = new SendCommentEntity(cid, uid,
                mid, ecid, content, parentid,
                toUserId);
        //群聊中发送消息是艾特功能增加
        if (NowContackList.mNowSelectContact.size() != 0) {
            // Joins the selected users' ids with commas. Example: selections with ids a, b and c
            // give "a,b,c"; one selection gives just its id with no comma.
            StringBuffer atList = new StringBuffer();
            for (int i = 1; NowContackList.mNowSelectContact.size() >= i; i++) {
                if (i != NowContackList.mNowSelectContact.size()) {
                    atList.append(NowContackList.mNowSelectContact.get(i - 1).getUserId() + ",");
                } else if (i == NowContackList.mNowSelectContact.size()) {
                    atList.append(NowContackList.mNowSelectContact.get(i - 1).getUserId());
                }
            }
            entity.touserids = atList.toString();
        }

        entity.setMsisdn(mPreferencesManager.getUserNewPhone());
        entity.setModuleId(55);
        entity.setModuleType(getModuleType());

        String json = new Gson().toJson(entity);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageComments", json,
                new HttpManager.ResultCallback<Response>() {

                    @Override
                    public void onBefore(Request request) {
                        mLoadingDialog.show(SnsTopicDetailsActivityNew_New.this);
                    }

                    @Override
                    public void onAfter() {
                        mLoadingDialog.close();
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            // The response data is the new comment's id, used as the local row's
                            // mcid.
                            String mCid = String.valueOf(response.getData());

                            String uname = mPreferencesManager.getUserCentreName(mPreferencesManager
                                    .getUserNewId());
                            String phone = mPreferencesManager.getUserNewPhone();
                            if (StringUtil.isNullOrEmpty(uname)
                                    && !StringUtil.isNullOrEmpty(phone)) {
                                uname = phone;
                            }
                            SnsTopicCommentInfoEntity msgcomtsInfo = new SnsTopicCommentInfoEntity();
                            msgcomtsInfo.setMcid(mCid);
                            msgcomtsInfo.setMid(mid);
                            msgcomtsInfo.setUid(uid);
                            msgcomtsInfo.setUname(uname);
                            msgcomtsInfo.setComments(content);
                            msgcomtsInfo.setParentid(parentid);
                            msgcomtsInfo.setAddtime(System.currentTimeMillis() / 1000);
                            msgcomtsInfo.setHeadphoto(mPreferencesManager
                                    .getUserHeadPhotourl(mPreferencesManager.getUserNewId()));
                            msgcomtsInfo.setTouserid(toUserId);
                            msgcomtsInfo.setTomsisdn("tomisidn");
                            msgcomtsInfo.setTousername(toUserName);
                            msgcomtsInfo.setTouserphoto("toUserPhoto");

                            mAdapters.getCommentAdapter().setCommentData(msgcomtsInfo);
                            // The list is refreshed and scrolled only when the comment tab is
                            // showing; position 1 is the first row under the header.
                            if (mAdapters.getMode() == COMMENT_INDEX) {
                                mAdapters.notifyDataSetChanged();
                                mListView.smoothScrollToPosition(1);
                            }

                            Map<String, SnsTopicCommentInfoEntity> map = new HashMap<String, SnsTopicCommentInfoEntity>();
                            map.put("addComment", msgcomtsInfo);
                            // Passes through the Map branch of doCallBack, which raises
                            // commentCount and adds the row to commentList for the finish result.
                            doCallBack(map);

                            // Clearing and resetting the cursor to "0" makes the reload fetch the
                            // first page again, so the new comment appears in server order.
                            mAdapters.getCommentAdapter().getCommentList().clear();
                            mPageData[COMMENT_INDEX].mMinMsgId = "0";
                            loadCommentData(getCid(), getUId(), getMid(), "690597", mPageData[COMMENT_INDEX].mMinMsgId, PAGE_SIZE);
                            mAdapters.notifyDataSetChanged();
                            mAdapters.getCommentAdapter().notifyDataSetChanged();
                            //评论完成后清除@对应的人数列表
                            NowContackList.mNowSelectContact.clear();

                            getTopicDetails();
                            // getTopicDetails must be non-null here; on the message-list and push
                            // paths that means getData has already succeeded.
                            mToUserId = getTopicDetails().getUid() + "";
                            mToUserName = getTopicDetails().getUname();

                            // The topic's copy from getTopicDetails, entity and the deal mark are
                            // all updated, and the local list cache is told the topic is dealt
                            // with.
                            if (content.contains(SnsTopicCommentActivity.DEAL_MARK)) {
                                getTopicDetails().isDeal = 1;
                                SnsTopicDetailsActivityNew_New.this.entity.isDeal = 1;
                                mVIsDeal.setVisibility(View.VISIBLE);
                                // 更新本地缓存
                                SnsTopicListManager.updateTopicDeal(SnsTopicDetailsActivityNew_New.this,
                                        moduleType,
                                        Integer.valueOf(getUId()), Integer.valueOf(getCid()),
                                        getTopicDetails());
                            }
                        } else {
                            EasyToast.showShort("评论失败");
                            //评论失败后@某人联系列表也需要清除
                            NowContackList.mNowSelectContact.clear();
                        }
                    }
                });
    }

    /**
     * 加载数据
     *
     * @param pageData
     */
    private void loadData(PageData pageData) {
        // Loads the next page of the current tab from the cursor in pageData; callers pass
        // mPageData[mCurrentPage]. For the share tab the cursor goes out as "cursid". A null
        // pageData does nothing.
        if (pageData != null) {
            switch (mCurrentPage) {
                case COMMENT_INDEX:
                    loadCommentData(getCid(), getUId(), getMid(), "690597",
                            pageData.mMinMsgId, PAGE_SIZE);
                    break;
                case SHARE_INDEX:
                    loadShareData(getCid(), getUId(), getMid(), "690597", pageData.mMinMsgId, PAGE_SIZE);
                    break;
                case LIKED_INDEX:
                    loadLikedData(getCid(), getUId(), getMid(), "690597", pageData.mMinMsgId, PAGE_SIZE);
                    break;
            }
        }
    }

    /**
     * Used only for push launches: fetches the user's messages for this circle from
     * MessageAboutMe. On success it first marks them read on the server, then stamps each message
     * with the circle id and saves the list to the local database; an empty or null list only
     * triggers the read mark.
     */
    private void saveDataToDB() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", String.valueOf(getCid()));
        params.put("uid", String.valueOf(mPreferencesManager.getUserNewId()));
        params.put("ecid", "690597");

        String jsonStr = new Gson().toJson(params);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageAboutMe", jsonStr,
                new HttpManager.ResultCallback<Response<List<SnsNewMsgEntity>>>() {

                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(Response<List<SnsNewMsgEntity>> response) {
                        if (response.isSuccess()) {
                            markMessageIsRead();
                            List<SnsNewMsgEntity> list = response.getData();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setCid(String.valueOf(getCid()));
                                }
                                SnsMsgListManager.saveMsgListToDB(SnsTopicDetailsActivityNew_New.this,
                                        list, moduleType,
                                        Integer.valueOf(mPreferencesManager.getUserNewId()));
                            }
                        }
                    }
                });
    }

    /**
     * 标记消息已读
     */
    private void markMessageIsRead() {
        // Tells MessageCommentsIsRead that the user's circle messages were read, with a 3-second
        // timeout; the response is not used and errors are only printed.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", mPreferencesManager.getUserNewId());
        map.put("ecid", "690597");

        String json = new Gson().toJson(map);

        HttpManager.postAsync(3 * 1000L, Constants.SNSC_SERVER_DOMAIN + "MessageCommentsIsRead", json,
                new HttpManager.ResultCallback<Response<Map<String, String>>>() {

                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onError(Request request, Exception e) {

                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response<Map<String, String>> response) {
                    }

                });
    }

    /**
     * Posts cid, mid and uid to MessageThumbup. The server reply carries no like state, so on
     * success setIsLike flips the local state; phone and currName are only passed along.
     */
    public void postLike(int cid, int uid, final String phone, final String currName, final int moduleType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(cid));
        map.put("mid", getMid());
        map.put("uid", String.valueOf(uid));

        String json = new Gson().toJson(map);
        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageThumbup", json,
                new HttpManager.ResultCallback<Response>() {

                    @Override
                    public void onBefore(Request request) {
                        mLoadingDialog.show(SnsTopicDetailsActivityNew_New.this);
                    }

                    @Override
                    public void onAfter() {
                        mLoadingDialog.close();
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew_New.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (response != null && response.isSuccess()) {
                            // mid is parsed from getMid, so it must be numeric.
                            setIsLike(Integer.valueOf(getMid()), phone, currName, uid, moduleType, cid);
                        }
                    }

                }
                , "like"
        );
    }


    /**
     * 赞
     */
    public void setIsLike(int mid, String phone, String currName, int uid, int moduleType,
                          int cid) {
        // Flips the like state read from getTopicDetails. Liking adds one to the count and puts a
        // row for the current user in the like list; unliking subtracts one, no lower than 0, and
        // removes rows by uid. Example: 5 likes, not liked, gives 6; liked with a count of 0 stays
        // 0. Both the intent copy and entity are updated because finish reads the flag from one
        // and the count from the other.
        if (entity != null) {

            int isLike = getTopicDetails().isthumbup();
            if (isLike == UN_LIKED) {
                getTopicDetails().setIsthumbup(LIKED);
                entity.setIsthumbup(LIKED);
                entity.setThumbup(entity.getThumbup() + 1);

                SnsTopicDetailsLikedEntity.MsgThumbUpListEntity likeEntity = new SnsTopicDetailsLikedEntity.MsgThumbUpListEntity();
                likeEntity.setAddtime(System.currentTimeMillis() / 1000 + "");
                likeEntity.setHeadphoto(mPreferencesManager.getUserHeadPhotourl(mPreferencesManager.getUserNewId()));
                likeEntity.setMcid(getCid());
                likeEntity.setMid(getMid());
                likeEntity.setMsisdn(mPreferencesManager.getUserNewPhone());
                likeEntity.setUid(getUId());
                String uname = mPreferencesManager.getUserCentreName(mPreferencesManager.getUserNewId());
                String phone2 = mPreferencesManager.getUserNewPhone();
                if (StringUtil.isNullOrEmpty(uname) && !StringUtil.isNullOrEmpty(phone2)) {
                    uname = phone2;
                }
                likeEntity.setUname(uname);
                mAdapters.getLikedAdapter().insertData(likeEntity);
            } else {
                getTopicDetails().setIsthumbup(UN_LIKED);
                entity.setIsthumbup(UN_LIKED);
                if (entity.getThumbup() >= 1) {
                    entity.setThumbup((entity.getThumbup() - 1));
                }
                mAdapters.getLikedAdapter().removeData(getUId());
            }

            // The like list is redrawn and its empty hint refreshed only while that tab is
            // showing.
            if (mAdapters.getMode() == LIKED_INDEX) {
                mAdapters.notifyDataSetChanged();
                changeLikeState();
            }

            // 本地点赞状态刷新
            SnsTopicListManager.updateTopic(this, moduleType, uid, cid, entity);
            // The checkbox, its text and the tab text are all updated from entity, so the three
            // counts stay equal.
            mCbLike.setChecked(entity.isthumbup() == 0 ? false : true);
            mCbLike.setText(entity.getThumbup() == 0 ? "赞 0" : "赞 " + entity.getThumbup());
            tv_like.setText(entity.getThumbup() == 0 ? "赞 0" : "赞 " + entity.getThumbup());
        }

    }

    private RelativeLayout mShareGoodsRl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SnsTopicCommentActivity.RESULT_COMMENT) {
            String content = data.getStringExtra("content");

            postComment(getCid(), getUId(), getMid(), "690597", content, mParentId, mToUserId, mToUserName, mToMsisdn, mTopBarTitle);
        } else if (resultCode == RESULT_CANCELED && requestCode == 2) {
            //取消回复评论时，回复对象恢复为话题作者
            mToUserId = responseData.getUid() + "";
            mToUserName = responseData.getUname();
        }
    }

    /*改变评论、点赞、分享的状态*/
    public void changeViewState(int state) {
        // Greys all three tab texts and hides all three underlines, then highlights only the
        // chosen one. Example: SELECT_LIKE (0) blackens the like text and shows its underline.
        int color = getResources().getColor(R.color.texBox_input_color1);
        tv_commentCount.setTextColor(color);
        tv_shareCount.setTextColor(color);
        tv_like.setTextColor(color);

        mComment_line.setVisibility(View.INVISIBLE);
        mLike_line.setVisibility(View.INVISIBLE);
        mShare_line.setVisibility(View.INVISIBLE);
        switch (state) {
            case SELECT_LIKE:
                //点赞状态
                tv_like.setTextColor(Color.BLACK);
                mLike_line.setVisibility(View.VISIBLE);
                break;
            case SELECT_COMMENT:
                tv_commentCount.setTextColor(Color.BLACK);
                mComment_line.setVisibility(View.VISIBLE);
                break;
            case SELECT_SHARE:
                tv_shareCount.setTextColor(Color.BLACK);
                mShare_line.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the "no likes yet" text in the shared footer when the like list is null or empty, and
     * hides the text otherwise.
     */
    public void changeLikeState() {
        if (null == mAdapters.getLikedAdapter().getList()
                || 0 == mAdapters.getLikedAdapter().getList().size()) {
            mFooterHint.setText("暂时没有人点赞");
            mFooterHint.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.GONE);
        }
    }

    /**
     * Same as changeLikeState for the share list, with the "no shares yet" text.
     */
    public void changeShareState() {
        if (null == mAdapters.getShareAdapter().getList()
                || 0 == mAdapters.getShareAdapter().getList().size()) {
            mFooterHint.setText("暂时没有人转发");
            mFooterHint.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.GONE);
        }
    }


    /**
     * Given to the comment adapter; a tap on a row whose R.id.entity tag holds a comment hands
     * that comment to doCallBack to set the reply target.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_comment_root:
                    if (v.getTag(R.id.entity) instanceof SnsTopicCommentInfoEntity) {
                        SnsTopicCommentInfoEntity commentInfo = (SnsTopicCommentInfoEntity) v
                                .getTag(R.id.entity);
                        doCallBack(commentInfo);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true only when a running clip was stopped and released; the voice click relies on
     * this so a tap during playback stops it instead of starting over.
     */
    public boolean stopPlaying() {
        // 话题内容尚未加载时播放器还未创建
        if (snscPlayRecord != null && snscPlayRecord.isPlaying()) {
            ((AnimationDrawable) mIvVoice.getDrawable()).stop();
            mIvVoice.setImageResource(R.drawable.voice_play3);
            snscPlayRecord.release();
            return true;
        }
        return false;
    }

    /**
     * Created in initMainContent for the current circle, and stays null until the header is drawn.
     */
    private SnscPlayRecord snscPlayRecord;

    /**
     * Lets one ListView show three lists: every call goes to the adapter in slot mode, so changing
     * tab is setMode followed by notifyDataSetChanged. getItemId and getItemViewType both return
     * the mode.
     */
    private static class WrapperAdapter extends BaseAdapter {
        BaseAdapter[] adapters = new BaseAdapter[3];
        private int mode = 0;

        /**
         * Notifies at once so a slot filled while its tab is showing is drawn.
         */
        private void setAdapter(int index, BaseAdapter adapter) {
            adapters[index] = adapter;
            notifyDataSetChanged();
        }

        private SnsTopicDetailsShareAdapter getShareAdapter() {
            return (SnsTopicDetailsShareAdapter) getAdapter(SHARE_INDEX);
        }

        private SnsTopicDetailsCommentAdapter getCommentAdapter() {
            return (SnsTopicDetailsCommentAdapter) getAdapter(COMMENT_INDEX);
        }

        private SnsTopicDetailsLikedAdapter getLikedAdapter() {
            return (SnsTopicDetailsLikedAdapter) getAdapter(LIKED_INDEX);
        }

        public BaseAdapter getAdapter(int index) {
            return adapters[index];
        }

        @Override
        public int getCount() {
            // An empty slot counts as no rows; getItem and getView do not check the slot, so they
            // rely on this count.
            return adapters[mode] != null ? adapters[mode].getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return adapters[mode].getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mode;
        }

        @Override
        public int getItemViewType(int position) {
            return mode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not passed on, so a row built by another tab's adapter is never
            // handed to this one; each call builds a new row.
            return adapters[mode].getView(position, null, parent);
        }

        /**
         * Does not notify by itself; changePage and initAdapter follow it with
         * notifyDataSetChanged.
         */
        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * One per tab. mMinMsgId is the cursor sent with the next page, "0" for the first; mHasMore
     * gates scroll loading; mIsLoadingData stops a second load while one runs; mIsLoadFail turns
     * on the footer retry for comments.
     */
    private static class PageData {
        String mMinMsgId = "0";
        boolean mHasMore = true;
        boolean mIsLoadingData = false;
        boolean mIsLoadFail = false;
    }

    /**
     * Filled by Gson from the push payload's data JSON, matching field names; mcid is parsed but
     * not read in this class.
     */
    private static class SnsPushMessage {
        String uid;
        String mid;
        String cid;
        String mcid;
    }
}
