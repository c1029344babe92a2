/*
 * Shows one community topic: a header with the author, text, images and counters, and one ListView
 * below it that switches between three paged lists (shares, comments and likes). Topic keys come
 * from the intent, or from a JSON push payload when launched by a push. All server calls post
 * Gson-built JSON through HttpManager and update the views in their callbacks. Each list keeps its
 * paging cursor and loading flags in a PageData slot, and WrapperAdapter forwards the ListView to
 * the child adapter for the current tab. A posted comment is shown at once and the first comment
 * page is then reloaded; finish() reports stick-top, deletion and new comments back to the caller.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.MsgInput.FaceTextView;
import com.evdazo.f3.android.corea.ui.MsgInput.MsgInputFragment;
import com.evdazo.f3.android.corea.ui.MsgInput.OnMsgListener;
import com.evdazo.f3.android.corea.ui.NewShareDialog;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.module.snsc.SnsMsgListManager;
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

public class SnsTopicDetailsActivityNew extends ShareFragmentActivity implements OnMsgListener, CallBack {

    /**
     * Read from the "uid" intent extra, default -1. It is sent as the uid for the delete and stick
     * requests; getUId(), which reads SNSPreferencesManager, is used for everything else.
     */
    private int uid;
    /**
     * Captured in initHeaderData; finish() compares it with the current istop to report whether
     * the stick state changed during this visit.
     */
    private int originStickTop;// 进入页面时的置顶状态

    /**
     * Holds three slots built by initPageData and indexed by SHARE_INDEX, COMMENT_INDEX and
     * LIKED_INDEX.
     */
    private PageData[] mPageData; // 转发、评论和赞的分页数据
    private static final int UN_LIKED = 0;// 未赞
    /**
     * Set by showShareDialog when the dialog opens, so the share-success callback reports the
     * topic that was shown even though the callback runs later.
     */
    private int mShareMid; // 被分享的话题id(用于分享成功后回调时调用)

    private DialogMore mMoreDialog;// 更多弹框

    /**
     * These three values are array positions in both mPageData and WrapperAdapter.adapters. They
     * are also the values mCurrentPage and WrapperAdapter.mode take.
     */
    private static final int SHARE_INDEX = 0;
    private static final int COMMENT_INDEX = 1;
    private static final int LIKED_INDEX = 2;

    /**
     * Sent as the "pagesize" string on every share, comment and like request, so each page holds
     * up to five rows.
     */
    private static final String PAGE_SIZE = "5";

    /**
     * Stays null until initMainContent stores the topic, which is why the dialog listener,
     * showShareDialog, intoUserCentre and finish() check it first.
     */
    private SnsTopicDetailsEntity entity;// 详情实体类

    private PreferencesManager manager;

    private boolean mIsFromPushMessage;
    private SnsPushMessage mPushMessage;

    private LoadingDialog mLoadingDialog;
    private Intent mIntent;

    private TextView tv_stick;
    private PreferencesManager mPreferencesManager;
    private SNSPreferencesManager snsPreferencesManager;
    /**
     * "0" posts the comment on the topic itself. doCallBack replaces it with the tapped comment's
     * mcid, and resetParams sets it back to "0".
     */
    private String mParentId = "0";// 父评论的mcId
    private String topicUId = "";
    /**
     * Set from the topic's msisdn in initHeaderData and passed to postComment.
     */
    private String mToMsisdn = "0";// 被回复人的手机号
    /**
     * Defaults to the topic author (initMainContent, resetParams) and becomes the tapped comment's
     * user when replying.
     */
    private String mToUserId = "0";// 被回复人uid
    private String mToUserName;// 被回复人昵称

    private DisplayImageOptions headOptions = ImageLoaderOptions.headerImageOptions();
    /**
     * -1 means no tab has been chosen yet, so the first changePage call always runs. resetFooter,
     * the footer click and the scroll listener index mPageData with it, so they expect a value
     * from 0 to 2.
     */
    private int mCurrentPage = -1;

    private Button mTopRightButton;
    private ListView mListView;
    /**
     * The only adapter ever set on mListView; the three tab adapters are plugged into it.
     */
    private WrapperAdapter mAdapters = new WrapperAdapter();

    private View mFooter;
    private TextView mFooterHint;
    private ProgressBar mFooterPb;
    private int currMid = -1;// 当前话题的mid
    /**
     * Set true only after a successful delete, just before finish(), so the result intent can
     * carry it.
     */
    boolean hasDelete = false;
    private MsgInputFragment fm_msg;

    private int mScreenWidth;
    private ImageView iv_arrow;
    /** 回复框总布局 **/
    private RelativeLayout rl_input;
    private TextView tv_commentCount;
    /**
     * Starts from the topic's comscount in initBottomBar and rises by one for each comment posted
     * here, through doCallBack.
     */
    private int commentCount;

    /**
     * From the "isAdmin" intent extra, default 0, and passed unchanged to the more dialog when it
     * opens.
     */
    private int isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ((App) getApplicationContext()).getPreferencesManager();

    }

    @Override
    public void initUIResource() {

        // The preferences managers must exist before initIntent and setData run, because getUId()
        // and the request builders read them.
        mPreferencesManager = ((App) getApplication()).getPreferencesManager();
        snsPreferencesManager = new SNSPreferencesManager(SnsTopicDetailsActivityNew.this);

        setContentView(R.layout.module_snsc_topics_details_view_new);
        super.initUIResource();
        mLoadingDialog = new LoadingDialog();
        isAdmin = getIntent().getIntExtra("isAdmin", 0);
        uid = getIntent().getIntExtra("uid", -1);
        // Must precede setData: setData reaches showComment through changePage, and showComment
        // reads mPageData[COMMENT_INDEX].
        initPageData();
        // Must run before anything that calls getType, getCid or getMid, since those read mIntent
        // and mPushMessage.
        initIntent();
        // The about-me sync runs only for a push launch whose payload parsed, because getCid()
        // then returns the push cid.
        if (mIsFromPushMessage && mPushMessage != null) {
            saveDataToDB();
        }
        // initView builds the list, header, arrow and footer before setData. initHeaderData ends
        // in changePage, which moves iv_arrow, shows rl_input and fills mAdapters.
        initView();
        initDialogMore();
        setData();

        // Any touch on the list hides the emoji panel and keyboard. Returning false leaves the
        // event to the list, so scrolling and row clicks still work.
        findViewById(R.id.list_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fm_msg.hideFaceAndKeyBoard();
                return false;
            }
        });
        // 分享成功回调
        shareDialog.setOnShareListener(new NewShareDialog.OnShareListener() {

            @Override
            public void onShareSuccess(int type) {
                // Uses mShareMid, captured when the dialog opened, rather than reading entity at
                // callback time.
                SnsTopicDetailsActivityNew.this.tellServerShareMessage(mShareMid);
            }
        });
    }

    private void initDialogMore() {
        // The dialog reports the tapped option's view id to mDialogClickListener.
        mMoreDialog = new DialogMore(this);
        mMoreDialog.setCallBack(mDialogClickListener);
    }

    /**
     * Dispatches the option ids from the more dialog. Every action needs the topic, so with a null
     * entity the click only shows a not-exist toast.
     */
    private DialogClickListener mDialogClickListener = new DialogClickListener() {

        @Override
        public void onClick(int id) {
            if (entity == null) {
                EasyToast.showShort(R.string.sns_topic_not_exist);
            } else {
                switch (id) {
                    case R.id.tv_delete:
                        // Integer.valueOf needs getCid() and getMid() to be numeric strings; a
                        // missing extra (null) or non-numeric text throws NumberFormatException
                        // here.
                        postDelete(Integer.valueOf(getCid()), Integer.valueOf(getMid()), uid + "");
                        break;
                    case R.id.tv_stick:
                        // 1 - istop requests the opposite state: istop 1 sends "0" and istop 0
                        // sends "1".
                        postStick(Integer.valueOf(getCid()), Integer.valueOf(getMid()), uid + "",
                                (1 - entity.getIstop()) + "");
                        break;
                    case R.id.tv_report:// 举报
                        Intent intent = new Intent(SnsTopicDetailsActivityNew.this, SnsReportActivity.class);
                        intent.putExtra("cid", Integer.valueOf(getCid()));
                        intent.putExtra("mid", entity.getMid());
                        intent.putExtra("uid", Integer.valueOf(getUId()));
                        startActivity(intent);
                        break;
                    case R.id.tv_copy:// 复制
                        // Copies the topic's raw content to the system clipboard through the
                        // plain-text setter, so face tokens are copied as they are stored.
                        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        cmb.setText(entity.getMcontent());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Posts cid, mid, uid and the requested istop. On success it flips the local flag instead of
     * reading state back, then refreshes the badge through notifyIsTopView.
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
                mLoadingDialog.show(SnsTopicDetailsActivityNew.this);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Errors are reported only when the device has no network; other failures leave
                // the screen unchanged and show no message.
                if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                    EasyToast.showShort(R.string.global_failed_network);
            }

            @Override
            public void onResponse(Response response) {
                if (response != null && response.isSuccess()) {
                    // The local toggle matches the request because the caller sent 1 - istop; if
                    // both ran twice quickly, each success would flip the flag again.
                    if (entity.getIstop() == 1) {
                        entity.setIstop(0);
                        EasyToast.showShort("\u53d6\u6d88\u7f6e\u9876\u6210\u529f");
                    } else {
                        entity.setIstop(1);
                        EasyToast.showShort("\u7f6e\u9876\u6210\u529f");
                    }
                    notifyIsTopView();
                }
            }

            @Override
            public void onAfter() {
                // onAfter closes the loading dialog on both success and error paths, pairing with
                // the show() in onBefore.
                mLoadingDialog.close();
            }
        });
    }

    /**
     * Keeps the stick badge in sync with entity.istop after a stick request; the badge is shown
     * only for the value 1.
     */
    private void notifyIsTopView() {
        tv_stick.setVisibility(entity.getIstop() == 1 ? View.VISIBLE : View.GONE);
    }

    /***
     * 执行删除
     * @param cid
     * @param mid
     * @param uid
     */
    public void postDelete(int cid, int mid, String uid) {
        // Posts cid, mid and uid to the delete endpoint. A successful reply closes the screen, and
        // a rejected one shows the server's notice text.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(cid));
        map.put("mid", String.valueOf(mid));
        map.put("uid", uid);
        String json = new Gson().toJson(map);

        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageDelete", json,
                new HttpManager.ResultCallback<Response>() {

            @Override
            public void onBefore(Request request) {
                mLoadingDialog.show(SnsTopicDetailsActivityNew.this);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                    EasyToast.showShort(R.string.global_failed_network);
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    // hasDelete must be set before finish(), because finish() copies it into the
                    // result intent.
                    hasDelete = true;
                    finish();
                } else {
                    EasyToast.showShort(response.getNotice());
                }
            }

            @Override
            public void onAfter() {
                mLoadingDialog.close();
            }
        });

    }

    private void initPageData() {
        // Three slots, one per tab. Each starts with cursor "0", more pages assumed, not loading
        // and not failed.
        mPageData = new PageData[3];
        for (int i = 0; i < 3; i++) {
            mPageData[i] = new PageData();
        }
    }

    @Override
    public void finish() {
        // Reads the extra again instead of using mIsFromPushMessage, so the check does not depend
        // on initIntent having run.
        boolean isFromPushMessage = getIntent().getBooleanExtra("is_from_push_message", false);
        if (isFromPushMessage) {
            // A push launch goes to the app's home screen and sets no result, since no list screen
            // is waiting for one.
            Engine.showAppHome(this);
        } else {
            // With no topic loaded, no result is set, so the caller gets the default result.
            if (entity != null) {
                Intent intent = new Intent();
                // 0 when istop equals the value seen on entry and 1 when it changed, e.g. entering
                // at 0 and ending at 1 gives 1.
                intent.putExtra("isStickTopChanged", entity.getIstop() == originStickTop ? 0 : 1);// 是否置顶状态改变
                // Written as given: istop 1 yields 0 and any other istop yields 1.
                intent.putExtra("isStickTop", entity.getIstop() == 1 ? 0 : 1);
                intent.putExtra("hasDelete", hasDelete);
                // Carries only the comments posted during this visit, gathered by doCallBack;
                // ArrayList is Serializable, so the cast holds.
                intent.putExtra("addComment", (Serializable) commentList);
                intent.putExtra("mid", entity.getMid());
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.finish();
    }

    private void setData() {
        // View type 0 means the caller passed the full topic in "sns_details", so the header is
        // drawn at once. For any other type the header waits for getData's reply.
        if (getType() == 0) {
            initHeaderData(getTopicDetails());
        }
        // The detail request is always sent; for type 0 its reply only refreshes the like count.
        getData(getMid(), "690597");
    }

    /**
     * Only the comment tab shows footer states; the share and like tabs hide the hint and spinner.
     * The checks run in order: loading, then no more pages, then failure.
     */
    private void resetFooter() {
        // The footer is clickable only in the failure branch below, so a tap means retry.
        mFooter.setClickable(false);
        if (mCurrentPage != SHARE_INDEX && mCurrentPage != LIKED_INDEX) {
            PageData pageData = mPageData[mCurrentPage];
            if (pageData.mIsLoadingData) {
                mFooterPb.setVisibility(View.VISIBLE);
                mFooterHint.setVisibility(View.VISIBLE);
                mFooterHint.setText(R.string.loadingui);
            } else if (!pageData.mHasMore) {
                mFooterPb.setVisibility(View.GONE);
                mFooterHint.setVisibility(View.VISIBLE);
                mFooterHint.setText(R.string.no_more);
            } else if (pageData.mIsLoadFail) {
                mFooterPb.setVisibility(View.GONE);
                mFooterHint.setVisibility(View.VISIBLE);
                mFooterHint.setText(R.string.load_fail);
                mFooter.setClickable(true);
            }
        } else {
            mFooterHint.setVisibility(View.GONE);
            mFooterPb.setVisibility(View.GONE);
        }
    }

    private void initFooter() {
        // The footer is inflated without a parent and added to the list in this same method.
        mFooter = getLayoutInflater().inflate(R.layout.framework_footer_listview_loading, null);
        mFooterHint = (TextView) mFooter.findViewById(R.id.loading_tv);
        mFooterPb = (ProgressBar) mFooter.findViewById(R.id.loading_pb);
        mFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries the current tab from its stored cursor; resetFooter makes the footer
                // clickable only after a failure.
                PageData pageData = mPageData[mCurrentPage];
                loadData(pageData);
            }
        });
        // Added before initView calls setAdapter, the order older ListView versions require for
        // footers.
        mListView.addFooterView(mFooter);
        mListView.setOnScrollListener(mOnScrollListener);
    }

    /**
     * 获取从上个页面传过来的Intent数据。
     */
    private void initIntent() {
        mIntent = getIntent();
        mIsFromPushMessage = mIntent.getBooleanExtra("is_from_push_message", false);
        if (mIsFromPushMessage) {
            try {
                String data = getIntent().getStringExtra("push_data");
                mPushMessage = new Gson().fromJson(data, SnsPushMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化发布消息的框
     */
    private void initMsgFragment() {
        // initFragmentManager must run first because the lookup below reads mFragmentManager.
        initFragmentManager();
        fm_msg = (MsgInputFragment) mFragmentManager.findFragmentById(R.id.msg_fragment);
        // When the input fragment is missing, fm_msg stays null and no hint is set.
        if (fm_msg != null) {
            setDefaultHint();
            fm_msg.showSendPicBtn(false);
        }
    }

    /**
     * Selecting the tab that is already shown does nothing. Otherwise the arrow moves to the
     * centre of its third of the screen and the tab's adapter is shown.
     */
    private void changePage(int page) {
        if (mCurrentPage != page) {
            mCurrentPage = page;
            switch (page) {
                case SHARE_INDEX:
                    // On a 1080-pixel-wide screen, 1080 / 3 / 2 = 180, the centre of the left
                    // third.
                    iv_arrow.setX(mScreenWidth / 3 / 2);
                    showShare();
                    break;
                case COMMENT_INDEX:
                    iv_arrow.setX(mScreenWidth / 2);
                    // Only this branch changes the input bar's visibility, so it stays visible
                    // after switching away from comments.
                    rl_input.setVisibility(View.VISIBLE);
                    showComment();
                    break;
                case LIKED_INDEX:
                    // 1080 - 180 = 900, the centre of the right third on a 1080-pixel screen.
                    iv_arrow.setX(mScreenWidth - mScreenWidth / 3 / 2);
                    showLiked();
                    break;
            }
            // Redraws the rows for the new mode, then shows the footer state of the new tab.
            mAdapters.notifyDataSetChanged();
            resetFooter();
        }
    }

    /**
     * The first visit creates the share adapter and requests the first page with cursor "0"; later
     * visits only switch the mode.
     */
    private void showShare() {
        if (mAdapters.getShareAdapter() == null) {
            SnsTopicDetailsShareAdapter mShareAdapter = new SnsTopicDetailsShareAdapter(this);
            loadShareData(getCid(), getUId(), getMid(), "690597", "0", PAGE_SIZE);
            mAdapters.setAdapter(SHARE_INDEX, mShareAdapter);
        }
        mAdapters.setMode(SHARE_INDEX);
    }

    /**
     * The first visit requests the page at the stored cursor, "0" at start. A later visit clears
     * the loading flag and redraws the footer before switching.
     */
    private void showComment() {
        if (mAdapters.getCommentAdapter() == null) {
            SnsTopicDetailsCommentAdapter mCommentAdapter = new SnsTopicDetailsCommentAdapter(this);
            mCommentAdapter.setOnClick(mOnClick);
            loadCommentData(String.valueOf(getCid()), getUId(), getMid(), "690597",
                    mPageData[COMMENT_INDEX].mMinMsgId, PAGE_SIZE);
            mAdapters.setAdapter(COMMENT_INDEX, mCommentAdapter);
        } else {
            mPageData[COMMENT_INDEX].mIsLoadingData = false;
            resetFooter();
        }
        mAdapters.setMode(COMMENT_INDEX);
    }

    /**
     * Same lazy pattern as showShare: the like adapter is created and its first page requested
     * only once.
     */
    private void showLiked() {
        if (mAdapters.getLikedAdapter() == null) {
            SnsTopicDetailsLikedAdapter mLikedAdapter = new SnsTopicDetailsLikedAdapter(this);
            loadLikedData(String.valueOf(getCid()), getUId(), getMid(), "690597",
                    mPageData[LIKED_INDEX].mMinMsgId, PAGE_SIZE);
            mAdapters.setAdapter(LIKED_INDEX, mLikedAdapter);
        }
        mAdapters.setMode(LIKED_INDEX);
    }

    /**
     * 返回首页面传输过来的数据对象。
     * @return
     */
    private SnsTopicDetailsEntity getTopicDetails() {
        return (SnsTopicDetailsEntity) mIntent.getSerializableExtra("sns_details");
    }

    /**
     * 初始化布局视图。
     */
    private void initView() {
        tbSetBarTitleText("\u8bdd\u9898\u8be6\u60c5");
        mScreenWidth = ScreenUtils.getScreenWidth(SnsTopicDetailsActivityNew.this);
        mListView = (ListView) findViewById(R.id.list_view);
        rl_input = (RelativeLayout) findViewById(R.id.rl_bottom);

        mTopRightButton = (Button) findViewById(R.id.btn_top_right);
        View listViewHeader = LayoutInflater.from(this).inflate(R.layout.module_snsc_topics_details_view_header, null);
        listViewHeader.findViewById(R.id.rl_share).setOnClickListener(SnsTopicDetailsActivityNew.this);
        listViewHeader.findViewById(R.id.rl_comment).setOnClickListener(SnsTopicDetailsActivityNew.this);
        listViewHeader.findViewById(R.id.rl_like).setOnClickListener(SnsTopicDetailsActivityNew.this);
        iv_arrow = (ImageView) listViewHeader.findViewById(R.id.iv_arrow);

        // isSelectable false keeps the header from acting as a list item. It takes position 0, so
        // tab rows start at position 1.
        mListView.addHeaderView(listViewHeader, null, false);
        mTopRightButton.setVisibility(View.VISIBLE);
        mTopRightButton.setText("\u5206\u4eab");
        mTopRightButton.setOnClickListener(this);
        // initFooter must run before setAdapter on the next line so the footer is in place when
        // the adapter is set.
        initFooter();
        mListView.setAdapter(mAdapters);
    }

    /**
     * 初始化item头部数据
     * @param entity
     */
    private void initHeaderData(SnsTopicDetailsEntity entity) {

        findViewById(R.id.item_more_iv).setVisibility(View.GONE);
        // Replies to the topic default to the author's phone number until a comment is tapped.
        mToMsisdn = entity.getMsisdn();

        initMainContent(entity);// 初始化item内容
        initBottomBar(entity);// 初始化item底部栏
        ifShowCenterBar();// 是否需要展示分享赞评按钮
        initGridImage(entity);// 初始化图片显示
        // The input fragment is set up only here, so fm_msg is null until the header data has
        // arrived.
        initMsgFragment();// 初始化发布评论

        View iv_more = findViewById(R.id.item_more_iv);
        // The more icon hidden at the start of the method is shown again once the header is
        // filled.
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(SnsTopicDetailsActivityNew.this);
        findViewById(R.id.d_logo_iv).setOnClickListener(SnsTopicDetailsActivityNew.this);
        originStickTop = entity.getIstop();// 保存原来置顶标识
        // Comments are the default tab; the first call always runs because mCurrentPage starts at
        // -1.
        changePage(COMMENT_INDEX);
    }

    /**
     * Each counter shows its label alone when the count is zero; otherwise it shows the label, a
     * space and the count, e.g. comscount 3 gives the label followed by " 3".
     */
    private void initBottomBar(SnsTopicDetailsEntity entity) {
        TextView tv_shareCount = (TextView) findViewById(R.id.tv_share);
        tv_commentCount = (TextView) findViewById(R.id.tv_comment);
        CheckBox cb_like = (CheckBox) findViewById(R.id.like_cb);

        // Stored in a field so doCallBack can bump it when a comment is posted.
        commentCount = entity.getComscount();
        tv_shareCount.setText(entity.getSharecount() == 0 ? "\u8f6c" : ("\u8f6c " + entity
                .getSharecount()));
        tv_commentCount.setText(commentCount == 0 ? "\u8bc4" : ("\u8bc4 " + commentCount));
        cb_like.setText(entity.getThumbup() == 0 ? "\u8d5e" : ("\u8d5e " + entity.getThumbup()));
    }

    /**
     * 初始化item内容
     * @param entity
     */
    private void initMainContent(SnsTopicDetailsEntity entity) {

        this.entity = entity;
        initLogo(entity);// 初始化头像

        topicUId = entity.getUid() + "";
        mToUserId = topicUId;
        mToUserName = entity.getUname();

        TextView tv_nickName = (TextView) findViewById(R.id.user_name_tv);
        TextView tv_date = (TextView) findViewById(R.id.date_tv);
        tv_stick = (TextView) findViewById(R.id.tv_stick);
        FaceTextView tv_content = (FaceTextView) findViewById(R.id.tv_content);

        String uname = entity.getUname();
        // Name fallback order: nickname, then phone number, then a fixed prefix plus the uid when
        // both are empty.
        if (TextUtils.isEmpty(uname)) {
            if (!StringUtil.isNullOrEmpty(entity.getMsisdn()))
                uname = entity.getMsisdn();
            else
                uname = "\u4f5a\u540d_" + entity.getUid();
        }

        tv_nickName.setText(uname);// 显示昵称
        // addtime is in seconds, so it is multiplied by 1000 for milliseconds, e.g. 1,500,000,000
        // becomes 1,500,000,000,000.
        tv_date.setText(DateTimeUtil.getFriendlyDate(Long.valueOf(entity.getAddtime()) * 1000));// 显示时间
        tv_stick.setVisibility(entity.getIstop() == 1 ? View.VISIBLE : View.GONE);// 是否置顶

        // 内容显示
        tv_content.setText(entity.getMcontent());
        // Empty content hides the text view, so a picture-only topic leaves no blank line.
        tv_content.setVisibility(TextUtils.isEmpty(entity.getMcontent()) ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化item图片显示
     * @param entity
     */
    private void initGridImage(final SnsTopicDetailsEntity entity) {
        if (entity.getImgurl() != null && entity.getImgurl().size() != 0) {
            NoScrollGridView ns_gv = (NoScrollGridView) findViewById(R.id.gv_image);
            ns_gv.setVisibility(View.VISIBLE);
            // One or four images use two columns (four makes a 2x2 block), and any other count
            // uses three; e.g. five images give three columns.
            ns_gv.setNumColumns(entity.getImgurl().size() == 1 || entity.getImgurl().size() == 4 ? 2 : 3);
            ns_gv.setAdapter(new GridIvAdapter(this, entity.getImgurl()));

            ns_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The viewer gets the cleaned URLs and the tapped index. The index only lines
                    // up if splitUrls keeps one entry per image.
                    ArrayList<String> imgUrls = splitUrls(entity);
                    Engine.viewImage(SnsTopicDetailsActivityNew.this, imgUrls, i);
                }
            });
        }

    }

    /**
     * 对解压前的图片进行处理
     * @param entity
     * @return
     */
    public ArrayList<String> splitUrls(SnsTopicDetailsEntity entity) {
        List<String> imgUrls = entity.getImgurl();
        ArrayList<String> al = new ArrayList<String>();

        for (String imgUrl : imgUrls) {
            if (imgUrl.contains(".zip")) {
                String[] split = imgUrl.split(".zip");
                // A URL that is only ".zip" splits into an empty array and is dropped, which makes
                // the list one shorter than the grid.
                if (split.length > 0) {
                    al.add(split[0]);
                    Log.d("ddd", split[0]);
                }
            } else {
                al.add(imgUrl);
                Log.d("ddd", imgUrl);
            }
        }
        return al;
    }

    /**
     * 初始化头像
     * @param entity
     */
    private void initLogo(SnsTopicDetailsEntity entity) {
        // The avatar is loaded through Universal Image Loader with the shared header-image options
        // held in headOptions.
        ImageView iv_logo = (ImageView) findViewById(R.id.d_logo_iv);

        ImageLoader.getInstance().displayImage(entity.getHeadphoto(), iv_logo, headOptions);

    }

    /**
     * 请求话题详情数据。
     * @param mid
     * @param eCid
     */
    private void getData(String mid, final String eCid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", mid);
        params.put("ecid", eCid);
        String jsonStr = new Gson().toJson(params);

        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessagesInfoByMid", jsonStr,
                new HttpManager.ResultCallback<SnsTopicDetailsEntity>() {
                    @Override
                    public void onBefore(Request request) {
                        mLoadingDialog.show(SnsTopicDetailsActivityNew.this);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                            EasyToast.showShort(R.string.global_failed_network);
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsEntity response) {

                        // A failed or empty reply closes the screen after a toast; a network error
                        // only toasts when offline and leaves the screen open.
                        if (response.isSuccess() && response.getData() != null) {

                            SnsTopicDetailsEntity entity = response.getData();
                            // arrangeField is applied before any field of the reply is read.
                            entity.arrangeField();

                            // For type 0 the header already came from the intent, so only the like
                            // count is refreshed from the server copy.
                            if (getType() == 0) {
                                CheckBox cb_like = (CheckBox) findViewById(R.id.like_cb);
                                cb_like.setText(entity.getThumbup() == 0 ? "\u8d5e" :
                                        ("\u8d5e " + entity.getThumbup()));
                            } else {
                                initHeaderData(entity);
                            }
                        } else {
                            showToast("\u67e5\u770b\u8bdd\u9898\u8be6\u60c5\u5931\u8d25\uff0c\u8be5\u8bdd\u9898\u53ef\u80fd\u5df2\u88ab\u53d1\u5e03\u8005\u5220\u9664");
                            finish();
                        }
                    }

                    @Override
                    public void onAfter() {
                        mLoadingDialog.close();
                    }
                });
    }

    /**
     * Always hides the centre bar; the tabs in the list header take its place.
     */
    private void ifShowCenterBar() {

        findViewById(R.id.rl_center_bar_root).setVisibility(View.GONE);

    }

    @Override
    public void onSend(String msg) {
        postComment(String.valueOf(getCid()), getUId(), getMid(), "690597", msg.trim(), mParentId, mToUserId,
                mToUserName, mToMsisdn, mTopBarTitle);
    }

    @Override
    public void onSend(String msg, String[] pictures) {

    }

    @Override
    public void onClick(View v) {
        // The superclass handles its own shared clicks first, then this switch handles this
        // screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_top_right:
                showShareDialog();
                break;
            case R.id.rl_share:
                changePage(SHARE_INDEX);
                break;
            case R.id.rl_comment:
                changePage(COMMENT_INDEX);
                break;
            case R.id.rl_like:
                changePage(LIKED_INDEX);
                break;
            case R.id.d_logo_iv:
                intoUserCentre(v);
                break;

            case R.id.item_more_iv:
                // The dialog receives admin flag, stick state, author uid, the viewer's uid, mid
                // and content to decide which options it offers. entity must be set by now.
                mMoreDialog.showDialog(isAdmin, entity.getIstop(),
                        entity.getUid(), Integer.valueOf(getUId()), entity.getMid(), entity.getMcontent());
                break;
        }
    }

    /**
     * 点击了头像，进入个人中心页面。
     * @param v
     */
    private void intoUserCentre(View v) {
        SnsTopicDetailsEntity topicDetails = entity;
        int curType;
        Intent snsUserCentreIntent = new Intent(this, SnsUserCentreActivity.class);
        if (topicDetails != null) {
            // view_type 2 marks the viewer's own profile and 3 someone else's; the author's uid is
            // compared with getUId() parsed as an int.
            curType = topicDetails.getUid() == Integer.valueOf(getUId()) ? 2 : 3;
            snsUserCentreIntent.putExtra("uid", topicDetails.getUid());
            snsUserCentreIntent.putExtra("msisdn", topicDetails.getMsisdn());
        } else {
            curType = 2;
            snsUserCentreIntent.putExtra("uid", Integer.valueOf(getUId()));
            snsUserCentreIntent.putExtra("msisdn", mPreferencesManager.getUserNewPhone());
        }
        snsUserCentreIntent.putExtra("view_type", curType);
        snsUserCentreIntent.putExtra("module_type", getModuleType());
        startActivity(snsUserCentreIntent);
    }

    @Override
    public void onBackPressed() {
        if (fm_msg != null && fm_msg.isFaceShowing()) {
            fm_msg.hideFaceDetailView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent to onBackPressed; the method returns false for every key, including
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Comments posted during this visit, appended by doCallBack and handed to the caller in
     * finish().
     */
    List<SnsTopicCommentInfoEntity> commentList = new ArrayList<SnsTopicCommentInfoEntity>();

    @Override
    public void doCallBack(Object result) {
        if (result != null && result instanceof SnsTopicCommentInfoEntity) {

            // 点击某一条评论的回调

            SnsTopicCommentInfoEntity commentInfo = (SnsTopicCommentInfoEntity) result;
            // Uid values are compared as strings with getUId(), e.g. "-1" when the SNS preferences
            // manager is missing.
            if (!commentInfo.getUid().equals(getUId())) {
                mParentId = commentInfo.getMcid();
                mToUserId = commentInfo.getUid();
                mToUserName = commentInfo.getUname();
                fm_msg.setInputHint("\u56de\u590d" + mToUserName);
                fm_msg.requestFocus();
            } else if (commentInfo.getUid().equals(getUId()) && !"0".equals(commentInfo.getParentid())) {
                mParentId = commentInfo.getMcid();
                mToUserId = commentInfo.getTouserid();
                mToUserName = commentInfo.getTousername();
                fm_msg.setInputHint("\u56de\u590d" + mToUserName);
                fm_msg.requestFocus();
            } else {
                // Tapping one's own top-level comment goes back to commenting on the topic; the
                // name is blanked here because resetParams does not touch it.
                mToUserName = "";
                resetParams();
                setDefaultHint();
            }
        } else if (result instanceof Boolean) {

        } else if (result instanceof Map) {
            // 添加完数据之后的回调方法

            Map<String, SnsTopicCommentInfoEntity> map = (Map<String, SnsTopicCommentInfoEntity>) result;
            // Counts this visit's posts on top of the topic's stored count, e.g. 3 becomes 4 after
            // one post.
            commentCount++;// 更新评论数量
            tv_commentCount.setText(commentCount == 0 ? "\u8bc4" : ("\u8bc4 " + commentCount));

            if (map.get("addComment") != null) {
                SnsTopicCommentInfoEntity msgcomtsInfo = map.get("addComment");

                commentList.add(msgcomtsInfo);
            }
        }
    }

    /***
     * 设置输入框默认提示
     */
    private void setDefaultHint() {
        fm_msg.setInputHint("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
    }

    /**
     * 重置输入参数
     */
    private void resetParams() {
        mParentId = "0";
        mToUserId = topicUId;
    }

    /**
     * Does nothing without a topic. Otherwise it records the mid for the success callback, strips
     * face tokens from the text and shares it with the first image, if any.
     */
    private void showShareDialog() {

        String imageUrl = null;
        if (entity != null) {
            if (entity.getImgurl() != null && entity.getImgurl().size() > 0) {
                imageUrl = entity.getImgurl().get(0);
            }
            mShareMid = entity.getMid();
            String origContent = entity.getMcontent();
            // 去掉表情标记
            String re = "\\[face\\d{3}\\]";
            Pattern p = Pattern.compile(re);
            String content = p.matcher(origContent).replaceAll("");

            // The title is the app name, a dash, and the caller's "moduleName" extra; a missing
            // extra appends the text null.
            String title = getString(R.string.Global_AppName) + "-" + getIntent().getStringExtra("moduleName");

            if (shareDialog != null) {
                shareDialog.show();
            }
            setShareData(title, content, entity.getTopicUrl(), imageUrl);
        }
    }

    /**
     * 分享成功之后，上传分享信息到服务器
     */
    private void tellServerShareMessage(int mid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", String.valueOf(getUId()));
        map.put("mid", String.valueOf(mid));
        map.put("username", mPreferencesManager.getUserCentreName(mPreferencesManager.getUserNewId()));
        map.put("userphoto", mPreferencesManager.getUserHeadPhotourl(mPreferencesManager.getUserNewId()));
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
                                // A missing or non-numeric allShareCount throws here and is caught
                                // below, so no result is set.
                                int allShareCount = Integer.valueOf(response.getData().get("allShareCount"));
                                Intent intent = new Intent();
                                intent.putExtra("mid", mid);
                                intent.putExtra("allShareCount", allShareCount);
                                setResult(107, intent);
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

    /**
     * 获取进入页面类型
     * @return 推送进入时为1，否则为传入的view_type
     */
    private int getType() {
        return mIsFromPushMessage && mPushMessage != null ? 1
                : mIntent.getIntExtra("view_type", -1);
    }

    /**
     * 获取社群cid值
     * @return
     */
    private String getCid() {
        return mIsFromPushMessage && mPushMessage != null ? mPushMessage.cid : mIntent.getStringExtra("cid");
    }

    /**
     * 获取自己的uid
     * @return
     */
    private String getUId() {
        int uid = -1;
        if (snsPreferencesManager != null)
            uid = snsPreferencesManager.getUID();
        return uid + "";
    }

    /**
     * 获取模块的值
     * @return
     */
    private int getModuleType() {
        return mIntent.getIntExtra("module_type", -1);
    }

    /**
     * 获取当前话题的mid
     * @return
     */
    private String getMid() {
        return mIsFromPushMessage && mPushMessage != null ? mPushMessage.mid : mIntent.getStringExtra("mid");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests one page of likes after the cursor. It prefers the server's minmcid and otherwise
     * takes the mcid of the last row when more pages remain.
     */
    private void loadLikedData(final String cid, String uid, String mid, String ecid, final String curMsgId,
                               final String pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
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
                        // The loading flag stops the scroll listener from sending a second request
                        // for the same page.
                        mPageData[LIKED_INDEX].mIsLoadingData = true;
                        resetFooter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        mPageData[LIKED_INDEX].mIsLoadFail = true;
                        resetFooter();
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                            EasyToast.showShort(R.string.global_failed_network);
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsLikedEntity entity) {
                        if (entity.isSuccess()) {
                            SnsTopicDetailsLikedEntity data = entity.getData();
                            mPageData[LIKED_INDEX].mHasMore = data.getHasmore();
                            if (data.getMinmcid() != null) {
                                mPageData[LIKED_INDEX].mMinMsgId = data.getMinmcid();
                            } else {
                                // E.g. five likes, no minmcid and hasmore true: the cursor becomes
                                // the fifth row's mcid, so the next request starts after it.
                                if (mPageData[LIKED_INDEX].mHasMore && data.getMsgthumbup() != null && data
                                        .getMsgthumbup().size() > 0) {
                                    int size = data.getMsgthumbup().size();
                                    mPageData[LIKED_INDEX].mMinMsgId = data.getMsgthumbup().get(size - 1).getMcid();
                                }
                            }
                            // New rows are appended to the like adapter; an empty page changes
                            // only the cursor and the more flag.
                            if (data.getMsgthumbup() != null && data.getMsgthumbup().size() > 0) {
                                mAdapters.getLikedAdapter().addList(data.getMsgthumbup());
                                mAdapters.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Cleared on success and error alike, so the next scroll can request
                        // again.
                        mPageData[LIKED_INDEX].mIsLoadingData = false;
                        resetFooter();
                    }
                });
    }

    /**
     * Requests one page of comments after curMsgId and appends it to the comment adapter. The
     * cursor moves only when the server returns minmcid.
     */
    private void loadCommentData(String cid, String uid, String mid, String ecid, String curMsgId,
                                 String pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ecid", ecid);
        map.put("pagesize", pageSize);
        map.put("cid", cid);
        map.put("mid", mid);
        map.put("curmsgid", curMsgId);
        map.put("uid", uid);
        String json = new Gson().toJson(map);
        Log.d("jsonfcc", "json==<" + json);

        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "GetMessageComments", json,
                new HttpManager.ResultCallback<SnsTopicDetailsCommentEntity>() {

                    @Override
                    public void onBefore(Request request) {
                        mPageData[COMMENT_INDEX].mIsLoadingData = true;
                        // Clearing the failure flag lets resetFooter show loading instead of the
                        // retry state when a retry starts.
                        mPageData[COMMENT_INDEX].mIsLoadFail = false;
                        resetFooter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        mPageData[COMMENT_INDEX].mIsLoadFail = true;
                        resetFooter();
                        Log.d("onError", "getMessage==>" + e.getMessage());
                        Log.d("onError", "getCause==>" + e.getCause());
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                            EasyToast.showShort(R.string.global_failed_network);
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsCommentEntity entity) {

                        if (entity.isSuccess()) {
                            SnsTopicDetailsCommentEntity data = entity.getData();
                            if (data.getMinmcid() != null) {
                                mPageData[COMMENT_INDEX].mMinMsgId = data.getMinmcid();
                            }

                            // When hasMore turns false, the scroll listener stops paging and
                            // resetFooter shows the no-more text.
                            mPageData[COMMENT_INDEX].mHasMore = data.hasMore();

                            if (data.getMsgcomtsInfo() != null && data.getMsgcomtsInfo().size() > 0) {

                                mAdapters.getCommentAdapter().addList(data.getMsgcomtsInfo());
                                mAdapters.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        mPageData[COMMENT_INDEX].mIsLoadingData = false;
                        resetFooter();
                    }
                });
    }

    /**
     * Same paging as the other loaders, but the cursor key is "cursid" and no uid is sent.
     */
    private void loadShareData(String cid, String uid, String mid, String ecid, String cursid,
                               String pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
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
                    public void onError(Request request, Exception e) {
                        mPageData[SHARE_INDEX].mIsLoadFail = true;
                        resetFooter();
                        Log.d("onError", "getMessage==>" + e.getMessage());
                        Log.d("onError", "getCause==>" + e.getCause());

                        e.printStackTrace();
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                            EasyToast.showShort(R.string.global_failed_network);
                    }

                    @Override
                    public void onResponse(SnsTopicDetailsShareEntity entity) {

                        if (entity.isSuccess()) {
                            SnsTopicDetailsShareEntity data = entity.getData();
                            if (data.getMinmcid() != null) {
                                mPageData[SHARE_INDEX].mMinMsgId = data.getMinmcid();
                            }

                            // Updated on every successful reply, even when the page is empty.
                            mPageData[SHARE_INDEX].mHasMore = data.isHasmore();

                            if (data.getMsgshareInfo() != null && data.getMsgshareInfo().size() > 0) {
                                mAdapters.getShareAdapter().addList(data.getMsgshareInfo());
                                mAdapters.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        mPageData[SHARE_INDEX].mIsLoadingData = false;
                        resetFooter();
                    }
                });
    }

    // 发布评论
    public void postComment(final String cid, final String uid, final String mid, String ecid,
                            final String content, final String parentid, final String toUserId,
                            final String toUserName, String toMsisdn, final String topBarTitle) {

        // The request carries the poster's phone and module type; the fixed module id is set as
        // given.
        SendCommentEntity entity = new SendCommentEntity(cid, uid, mid, ecid, content, parentid, toUserId);
        entity.setMsisdn(mPreferencesManager.getUserNewPhone());
        entity.setModuleId(55);
        entity.setModuleType(getModuleType());

        String json = new Gson().toJson(entity);
        Log.d("postComment", "==>" + json);

        HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageComments", json,
                new HttpManager.ResultCallback<Response>() {

            @Override
            public void onBefore(Request request) {
                mLoadingDialog.show(SnsTopicDetailsActivityNew.this);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                    EasyToast.showShort(R.string.global_failed_network);
            }

            @Override
            public void onResponse(Response response) {

                if (response.isSuccess()) {
                    // The reply's data is taken as the new comment's id, as text.
                    String mCid = String.valueOf(response.getData());// 获取添加进数据库id

                    String uname = mPreferencesManager.getUserCentreName(mPreferencesManager.getUserNewId());
                    String phone = mPreferencesManager.getUserNewPhone();
                    // Uses the phone number as the display name when the profile name is empty.
                    if (StringUtil.isNullOrEmpty(uname) && !StringUtil.isNullOrEmpty(phone)) {
                        uname = phone;
                    }
                    final SnsTopicCommentInfoEntity msgcomtsInfo = new SnsTopicCommentInfoEntity();

                    msgcomtsInfo.setMcid(mCid);
                    msgcomtsInfo.setMid(mid);
                    msgcomtsInfo.setUid(uid);
                    msgcomtsInfo.setUname(uname);
                    msgcomtsInfo.setComments(content);
                    msgcomtsInfo.setParentid(parentid);
                    // Seconds, the same unit as the addtime values shown elsewhere.
                    msgcomtsInfo.setAddtime(System.currentTimeMillis() / 1000);
                    msgcomtsInfo.setHeadphoto(mPreferencesManager
                            .getUserHeadPhotourl(mPreferencesManager.getUserNewId()));
                    msgcomtsInfo.setTouserid(toUserId);
                    msgcomtsInfo.setTomsisdn("tomisidn");
                    msgcomtsInfo.setTousername(toUserName);
                    msgcomtsInfo.setTouserphoto("toUserPhoto");

                    mAdapters.getCommentAdapter().setCommentData(msgcomtsInfo);
                    // The list is redrawn only when comments are showing; position 1 is the first
                    // row below the header.
                    if (mAdapters.getMode() == COMMENT_INDEX) {
                        mAdapters.notifyDataSetChanged();
                        mListView.smoothScrollToPosition(1);
                    }
                    Map<String, SnsTopicCommentInfoEntity> map = new HashMap<String, SnsTopicCommentInfoEntity>();
                    map.put("addComment", msgcomtsInfo);
                    // Goes through doCallBack so the counter and the commentList returned by
                    // finish() are both updated.
                    doCallBack(map);
                    // Clearing the rows and setting the cursor back to "0" makes the reload below
                    // fill page one from scratch instead of appending after old rows.
                    mAdapters.getCommentAdapter().getCommentList().clear();
                    mPageData[COMMENT_INDEX].mMinMsgId = "0";
                    loadCommentData(String.valueOf(getCid()), getUId(), getMid(), "690597",
                            mPageData[COMMENT_INDEX].mMinMsgId,
                            PAGE_SIZE);
                    mAdapters.notifyDataSetChanged();
                    mAdapters.getCommentAdapter().notifyDataSetChanged();
                } else {
                    EasyToast.showShort("\u8bc4\u8bba\u5931\u8d25");
                }
            }

            @Override
            public void onAfter() {
                mLoadingDialog.close();
            }
        });
    }

    /**
     * Presents one of three child adapters to the ListView according to mode. A slot stays null
     * until its tab is first opened.
     */
    private static class WrapperAdapter extends BaseAdapter {

        BaseAdapter[] adapters = new BaseAdapter[3];
        private int mode = SHARE_INDEX;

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
            // Reports zero rows while the current tab has no adapter yet, so a null slot is never
            // asked for rows.
            return adapters[mode] != null ? adapters[mode].getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return adapters[mode].getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the current mode as its id.
            return mode;
        }

        @Override
        public int getItemViewType(int position) {
            return mode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passes null instead of convertView, so a child never receives a row view built for
            // another mode.
            return adapters[mode].getView(position, null, parent);
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * When scrolling stops with the last position in view, the next page of the current tab is
     * loaded if it is not already loading and has more.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    // view.getCount() includes the header and footer; e.g. header, five rows and
                    // footer make 7, so last visible position 6 triggers a load.
                    int viewCount = view.getCount();
                    PageData pageData = mPageData[mCurrentPage];
                    if (view.getLastVisiblePosition() == viewCount - 1 && !pageData.mIsLoadingData && pageData.mHasMore) {
                        loadData(pageData);
                    }
                }
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Comment rows carry their entity as a tag under R.id.entity. Only clicks on a comment row's
     * root are handled, and they go to doCallBack.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_comment_root: {
                    if (v.getTag(R.id.entity) instanceof SnsTopicCommentInfoEntity) {
                        SnsTopicCommentInfoEntity commentInfo =
                                (SnsTopicCommentInfoEntity) v.getTag(R.id.entity);
                        Log.d("commentInfo", "getComments==>" + commentInfo.getComments());
                        Log.d("commentInfo", "getTousername==>" + commentInfo.getTousername());
                        Log.d("commentInfo", "getTouserid==>" + commentInfo.getTouserid());
                        Log.d("commentInfo", "getUid==>" + commentInfo.getUid());
                        Log.d("commentInfo", "getParentid==>" + commentInfo.getParentid());
                        Log.d("commentInfo", "getUname==>" + commentInfo.getUname());
                        Log.d("commentInfo", "getMsisdn==>" + commentInfo.getMsisdn());
                        doCallBack(commentInfo);
                    }
                }
                break;
            }
        }
    };

    /**
     * Paging state for one tab: cursor text ("0" for the first page), whether more pages exist,
     * whether a request is in flight, and whether the last one failed.
     */
    private static class PageData {
        String mMinMsgId = "0";
        boolean mHasMore = true;
        boolean mIsLoadingData = false;
        boolean mIsLoadFail = false;
    }

    /**
     * Filled by Gson from the push_data JSON, so field names must match its keys; this class reads
     * only cid and mid.
     */
    private static class SnsPushMessage {
        String cid;
        String mid;
        String mcid;
        String uid;
    }

    /**
     * 加载数据
     * @param pageData
     */
    private void loadData(PageData pageData) {
        if (pageData != null) {
            switch (mCurrentPage) {
                case COMMENT_INDEX:
                    loadCommentData(getCid(), getUId(), getMid(), "690597",
                            pageData.mMinMsgId, PAGE_SIZE);
                    break;
                case LIKED_INDEX:
                    loadLikedData(getCid(), getUId(), getMid(), "690597",
                            pageData.mMinMsgId,
                            PAGE_SIZE);
                    break;
                case SHARE_INDEX:
                    loadShareData(getCid(), getUId(), getMid(), "690597", pageData.mMinMsgId,
                            PAGE_SIZE);
                    break;
            }

        }
    }

    /***
     * 获取关于我的消息并存入数据库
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
                    public void onError(Request request, Exception e) {
                        if (!NetUtils.isNetworkAvailable(SnsTopicDetailsActivityNew.this))
                            EasyToast.showShort(R.string.global_failed_network);
                    }

                    @Override
                    public void onResponse(Response<List<SnsNewMsgEntity>> response) {
                        if (response.isSuccess()) {
                            // The read mark is sent before the list is saved and does not wait for
                            // the save.
                            markMessageIsRead();// 标记关于我已读
                            List<SnsNewMsgEntity> list = response.getData();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setCid(String.valueOf(getCid()));
                                }

                                // The user id from preferences must be numeric here, or
                                // Integer.valueOf throws inside the callback.
                                SnsMsgListManager.saveMsgListToDB(SnsTopicDetailsActivityNew.this, list, moduleType,
                                        Integer.valueOf(mPreferencesManager.getUserNewId()));
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /***
     * 将关于我未读消息已读
     */
    private void markMessageIsRead() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", mPreferencesManager.getUserNewId());
        map.put("ecid", "690597");
        String json = new Gson().toJson(map);

        HttpManager.postAsync(3000L, Constants.SNSC_SERVER_DOMAIN + "MessageCommentsIsRead", json,
                new HttpManager.ResultCallback<Response<Map<String, String>>>() {

                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response<Map<String, String>> response) {
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

}
