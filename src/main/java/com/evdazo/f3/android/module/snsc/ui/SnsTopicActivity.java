/*
 * Shows the topic feed of one circle as a pull-to-refresh list. Rows come first from a local
 * database cache (SnsTopicListManager) and otherwise from the SNS server; scrolling pages through
 * the cache and then through the server. A topic composed in the compose screen returns through
 * onActivityResult and is shown at once under a temporary negative mid. A worker thread builds its
 * upload parameters and hands them to sendPics through the handler, and sendPics swaps in the
 * server mid once the post succeeds. At start, topics left unconfirmed in the database are checked
 * with CheckPublishStatus and the rest are resent. While the activity is resumed, a handler
 * message loop polls for the count of newer topics. Sharing and liking need a nickname first, and
 * sharingTag, mTempPosition and mTempLikeMid hold the pending action while the complete-info
 * dialog runs.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.android.corea.listener.NotifyCallBack;
import com.evdazo.f3.android.corea.listener.NotifyCallBackManager;
import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.BaseResponse;
import com.evdazo.f3.android.corea.personalcentre.InUpdateUserInfo;
import com.evdazo.f3.android.corea.personalcentre.OutUploadPic;
import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.corea.ui.DialogCompleteInfo;
import com.evdazo.f3.android.corea.ui.DialogCompleteInfoSetHeader;
import com.evdazo.f3.android.corea.ui.NewShareDialog;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.module.ecb.ShoppingSHowUI;
import com.evdazo.f3.android.module.snsc.Utils.SnscPlayRecord;
import com.evdazo.f3.android.module.snsc.YYCircle;
import com.evdazo.f3.android.module.snsc.YYCircleListManager;
import com.evdazo.f3.android.module.snsc.adapter.Bimp;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicAdapter;
import com.evdazo.f3.android.module.snsc.entity.JsonEntity.SnsListJson;
import com.evdazo.f3.android.module.snsc.entity.LocalImageEntity;
import com.evdazo.f3.android.module.snsc.entity.MessageInfoUpdateEntity;
import com.evdazo.f3.android.module.snsc.entity.MessageUpdateCountEntity;
import com.evdazo.f3.android.module.snsc.entity.ShareGoodsInfoBean;
import com.evdazo.f3.android.module.snsc.entity.SnsListEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicCommentInfoEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.module.snsc.entity.VoiceInfoBean;
import com.evdazo.f3.android.module.snsc.entity.YYNickNameBean;
import com.evdazo.f3.android.module.snsc.indexablelistview.NowContackList;
import com.evdazo.f3.android.module.snsc.manager.SnsTopicManager;
import com.evdazo.f3.android.module.snsc.ui.fragment.SnsMemberDetalisActivity;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.SNSPreferencesManager;
import com.evdazo.f3.android.util.Task_finder;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.Base64Utils;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.ActionSheet;
import com.evdazo.f3.android.util.udview.LoadingDialog;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec690597.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are given this activity as their click listener, so onClick below handles taps on list
 * rows, the top bar, the banner and the photo dialog; ActionSheet callbacks come back through
 * onOtherButtonClick.
 */
public class SnsTopicActivity extends ShareFragmentActivity implements ActionSheet.ActionSheetListener {

    /**
     * Request code for the circle centre screen; when that screen returns RESULT_OK this activity
     * also ends with RESULT_OK (see the CIRCLE_CENTRE case near the end of onActivityResult).
     */
    private static final int CIRCLE_CENTRE = 115;
    // 用于轮询取新数据
    private static int mGetTopicCountPeriod = 30000;

    /**
     * Handler subclass that keeps the activity only behind a WeakReference; the message dispatch
     * itself is written in the anonymous subclass assigned to mHandler.
     */
    private static class MyHandler extends Handler {
        WeakReference<SnsTopicActivity> weakReference;

        public MyHandler(SnsTopicActivity activity) {
            weakReference = new WeakReference<SnsTopicActivity>(activity);
        }
    }

    /**
     * Handler message: resend every topic still left in topicDetails after checkPublishStatus has
     * removed the ones the server confirmed.
     */
    private static final int SEND_ERROR = 114;
    /**
     * Handler message that carries a prepared parameter map (obj) and the row's local mid (arg1)
     * from a worker thread back to the main thread, where sendPics posts it.
     */
    private static final int SEND_PHOTOS = 113;
    /**
     * Result code from the details screen meaning a share finished; the intent carries mid and
     * allShareCount.
     */
    private static final int CODE_SHARE_SUCCESS = 107;
    /**
     * Handler message that opens the compose screen.
     */
    private static final int CODE_CHOOSE_IMAGE_DIALOG = 103;
    /**
     * Request code of the compose screen; a RESULT_OK result builds and publishes a new topic.
     */
    private static final int CODE_SEND_TOPIC = 101;
    /**
     * Request code of the details screen; its result can report a delete, a share count, a pin
     * change, a like or new comments.
     */
    private static final int CODE_NOTIFY_BOTTOM_BAR_DATA = 102;
    /**
     * currPage saved by refreshData, restored when a first-page reply is empty while rows are
     * already shown, so scroll paging goes on from the same cache page.
     */
    private int orginPage;

    private static final String TAG = "SnsTopicActivity";

    private PullToRefreshListView mPullToRefresh;

    private ListView lv_List;

    private View mFooter;

    private Intent mIntent;

    /**
     * Data part of the latest list reply; its min message id becomes mCurMessageId, the cursor for
     * the next server page.
     */
    private SnsListEntity mSnsEntity;

    private ProgressBar loading_pb;

    private TextView loading_tv;

    private ImageView ivTopBarRight; // 右侧发送话题按钮

    private SnsTopicManager mSnsManager;

    private SnsTopicAdapter mAdapter;

    private DialogMore mMoreDialog;

    /**
     * Holds the last polling Message obtained from mHandler.
     */
    private Message message;

    private LoadingDialog mLoadingDialog;

    private NotifyCallBack mCallBack;

    /**
     * Set just before the album opens, so the NotifyCallBack opens the compose screen only once
     * per pick.
     */
    private boolean isChooseImage = false;

    /**
     * Cleared in onDestroy so the polling reply stops scheduling the next poll.
     */
    private boolean isActivityRunning = true;

    /**
     * Rows read per page from the local cache.
     */
    private int pageSize = 10;

    private SNSPreferencesManager mSnsPreferencesManager;

    /**
     * Zero-based index of the next cache page to read; each page shown moves it on by one, and
     * refreshData and the publish-gap loads set it back to 0.
     */
    private int currPage;

    /**
     * Largest cached mid taken just before a publish is confirmed; a server mid more than one
     * above it means other topics were posted in between and are fetched.
     */
    private int currMaxMid;

    private PreferencesManager manager;


    private boolean isEnablePublicTopics; // 是否允许公开话题
    private ImageView ivsendTopic;
    private TextView tv_null;

    private RelativeLayout rl_circle_null;
    private TextView tv_circle_null;


    /**
     * Keeps a second pull from starting a refresh while one runs; stopPullDownRefresh clears it.
     */
    protected boolean isPullDownRefreshing;


    /**
     * True when a request starts from msgId "0", i.e. a full refresh, whose reply first wipes this
     * circle's cache.
     */
    private boolean mIsPullToRefresh;


    /**
     * Largest cached mid at the last poll or refresh; the server counts and returns the topics
     * above it.
     */
    private int max_mid;

    private SnscPlayRecord snscPlayRecord;
    public OkHttpClient okHttpClient = new OkHttpClient();


    private Dialog mSelectPhotoDialog; // 选择照片对话框

    private DialogCompleteInfo mCompleteInfoDialog; // 补全信息对话框
    private DialogCompleteInfoSetHeader mSetHeaderDialog; // 设置头像对话框


    private String moduleName = "";

    private String mHeaderImgName;// 存放头像的文件名称

    private String mHeaderTempIconUrl = ""; // 暂时保存更新回来的表情图片地址

    private Uri mUri;

    private int sharingTag = -1; // 1 ---> 表示分享 2 ----> 表示点赞

    private int mTempPosition = -1; // 用于点击分享按钮的时候，暂时保存位置

    private int mTempLikeMid = -1; // 用于点击点赞的时候，暂时保存动态id

    private TextView tv_about;

    /**
     * Number of newer topics reported by the last poll; refreshData uses it to choose a "new"
     * fetch (capped at 50) and then sets it back to 0.
     */
    private int newTopicCount;

    private View new_msg;

    private TextView new_msg_count;

    private ImageView new_msg_close;

    private YYCircle yyCircle; // 最外层传过来的圈子信息

    private int isAdmin; // 管理员身份（0,1）

    public ImageView ivCircleCenter;// 圈子中心的图片

    /**
     * Voice details returned by the compose screen for a voice topic.
     */
    private VoiceInfoBean voiceInfoBean;

    private ShareGoodsInfoBean shareGoodsInfoBean;

    /**
     * Passed through from the launching intent to the compose, details and user screens unchanged.
     */
    private int isAt;


    private int mShareMid; // 保存被分享动态id

    // 圈子类型
    private int circleType;


    /**
     * Icon of the voice item now playing; non-null means something is playing, which is what
     * stopMediaPlayer tests.
     */
    public ImageView mIvVoicePlayer;

    public AnimationDrawable mIvVoicePlayerAnimation;
    private MediaPlayer mPlayer = null;

    /**
     * A Handler built without a looper uses the creating thread's looper, and an activity is
     * created on the main thread, so every case here may touch views.
     */
    private MyHandler mHandler = new MyHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOPPULLDOWNREFRESH:
                    stopPullDownRefresh();
                    break;
                case SEND_PHOTOS:
                    // Unchecked cast; the only senders, sendTopicNew and sendTopic, always put a
                    // Map<String, String> in obj.
                    sendPics((Map<String, String>) msg.obj, msg.arg1);
                    break;
                case CODE_CHOOSE_IMAGE_DIALOG:
                    jumpToSnsSendAcitivity();
                    break;

                case REQUEST_NEW_MESSAGE:
                    pollingRequestNewMessageCount();
                    break;
                case SEND_ERROR:
                    // topicDetails holds the topics still unconfirmed after checkPublishStatus;
                    // null or empty means nothing to resend.
                    if(topicDetails==null ||topicDetails.isEmpty() ){
                        break;
                    }
                    for (int i = 0; i < topicDetails.size(); i++) {
                        SnsTopicDetailsEntity entity = topicDetails.get(i);
                        // state false: the row is not inserted again into the database or the
                        // adapter, and the entity's stored base64 image list is reused instead of
                        // the current selection.
                        sendTopicNew(entity, false);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Type of the topic just composed: case 0 sends images, 1 voice, 3 a shared product.
     */
    private int mTopicType = 0;
    /**
     * Topics the database holds as failed or unconfirmed for this user and circle;
     * checkPublishStatus removes each one the server confirms.
     */
    private List<SnsTopicDetailsEntity> topicDetails;


    @Override
    public void initUIResource() {
        // Must come first: it sets the content view and reads cur_topic into yyCircle, which the
        // view lookups and the visibility check below depend on.
        setTopBarAndAction();
        super.initUIResource();

        mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_sns_topic_list);
        lv_List = mPullToRefresh.getRefreshableView();

        mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull while a refresh is running is ignored until stopPullDownRefresh clears
                // the flag.
                if (isPullDownRefreshing == false) {
                    isPullDownRefreshing = true;
                    refreshData();
                }
            }

        });
        // Same view as ivTopBarRight; this replaces the click listener set in setTopBarAndAction.
        // It is hidden when no circle was passed or the circle is the default one
        // (getDefaultCircle() == 1).
        ivCircleCenter = (ImageView) findViewById(R.id.iv_title_bar_right);
        if (yyCircle != null) {
            if (yyCircle.getDefaultCircle() == 1) {
                ivCircleCenter.setVisibility(View.GONE);
            } else {
                ivCircleCenter.setVisibility(View.VISIBLE);
            }


        } else {
            ivCircleCenter.setVisibility(View.GONE);
        }
        ivCircleCenter.setImageResource(R.drawable.module_snsc_circle_center);

        ivCircleCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("circle", yyCircle);

                intent.setClass(SnsTopicActivity.this, SnsMemberDetalisActivity.class);
                startActivityForResult(intent, CIRCLE_CENTRE);

            }
        });
        // This icon was the send button's, whose long-press composed a topic; as the circle centre it
        // only opens the centre.
        ivCircleCenter.setOnLongClickListener(null);

        tv_null = (TextView) findViewById(R.id.tv_null);
        tv_circle_null = (TextView) findViewById(R.id.tv_circle_null);
        rl_circle_null = (RelativeLayout) findViewById(R.id.rl_circle_null);
        tv_circle_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToSnsSendAcitivity();
            }
        });

        mLoadingDialog = new LoadingDialog();

        // May be null when the extra is absent; it only shows up in the share title.
        moduleName = getIntent().getStringExtra("moduleName");

        isAdmin = getIntent().getIntExtra("isAdmin", 0);
        isAt = getIntent().getIntExtra("isAt", -1);

        isEnablePublicTopics = getIntent().getBooleanExtra("isEnablePublicTopics", false);
        circleType = getIntent().getIntExtra("circleType", 0);

        // Without public topics only an admin (isAdmin == 1) keeps the compose button and the
        // empty-state link.
        if (!isEnablePublicTopics && isAdmin != 1) {
            ivsendTopic.setVisibility(View.GONE);
            tv_circle_null.setVisibility(View.INVISIBLE);
        }

        manager = ((App) getApplicationContext()).getPreferencesManager();

        // On a successful share, the server is told which topic was shared; mShareMid is set in
        // showShareDialog before the dialog opens.
        shareDialog.setOnShareListener(new NewShareDialog.OnShareListener() {
            @Override
            public void onShareSuccess(int type) {
                tellServerShareMessage(mShareMid);
            }
        });

        // Paired with the unregisterReceiver call in onDestroy.
        registerBroadcastReceiver();

        // initViews must run before initUIData, because loading can reach new_msg, the footer and
        // changeFooter, which initViews creates.
        initViews();

        initUIData();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice playback when the screen is no longer visible.
        stopMediaPlayer();
    }

    /**
     * Sets the layout and reads the intent (mIntent backs getCid and the other getters). The right
     * title button starts hidden and routes taps to onClick and long presses to
     * mOnLongClickListener.
     */
    public void setTopBarAndAction() {
        setContentView(R.layout.module_snsc_topics_view_new);
        mSnsPreferencesManager = new SNSPreferencesManager(SnsTopicActivity.this);

        initIntent();
        ivTopBarRight = (ImageView) findViewById(R.id.iv_title_bar_right); // 用来写话题
        ivTopBarRight.setVisibility(View.GONE);
        ivTopBarRight.setOnLongClickListener(mOnLongClickListener);
        ivTopBarRight.setOnClickListener(SnsTopicActivity.this);
        ivTopBarRight.setImageResource(R.drawable.ic_sns_send_topic);

        ivsendTopic = (ImageView) findViewById(R.id.snsc_sendtopic_iv);
        ivsendTopic.setOnClickListener(this);

    }

    public static final int STOPPULLDOWNREFRESH = 4;

    // 关闭刷新对话框
    private void stopPullDownRefresh() {
        if (isPullDownRefreshing) {
            isPullDownRefreshing = false;
            mPullToRefresh.onRefreshComplete();
        }
    }

    private void initIntent() {
        mIntent = getIntent();

        // May be null; initUIResource then hides the circle centre icon.
        yyCircle = (YYCircle) getIntent().getSerializableExtra("cur_topic"); // 最外层的序列化的数据
    }

    /**
     * Returns -1 when the preferences manager has not been created yet.
     */
    private int getUId() {
        int uid = -1;
        if (mSnsPreferencesManager != null) {
            uid = mSnsPreferencesManager.getUID();
        }
        return uid;
    }

    private int getCid() {
        // -1 when the launching intent has no "cid".
        return mIntent.getIntExtra("cid", -1);
    }

    private String getFlag() {
        return mIntent.getStringExtra("get_flag");
    }

    private String getSortType() {
        return mIntent.getStringExtra("sort_type");
    }

    private String mCurMessageId = "0"; // 用于分页加载下一页中使用，默认为 0

    private boolean hasMore = true; // 是否有动态

    private boolean isNoLocalData = false; // 本地是否有缓存数据

    /**
     * The adapter must exist before SnsTopicManager receives it and before getFristPageData fills
     * it. postErrorMessage runs after that, so confirmed topics can be re-keyed in rows already
     * shown.
     */
    public void initUIData() {

        initAdapter();

        initSnsHttpManager();

        getFristPageData();

        postErrorMessage();

        snscPlayRecord = new SnscPlayRecord(getCid());
    }

    private void postErrorMessage() {
        // Reads the failed topics of this module, user and circle, then asks the server which of
        // them actually arrived.
        topicDetails = SnsTopicListManager.getErrorTopicListFromDB(SnsTopicActivity.this, moduleType, getUId(), getCid());
        checkPublishStatus(topicDetails);
    }

    /**
     * Tries cache page 0 first; an empty cache falls through to a server refresh, otherwise the
     * page is shown and currPage becomes 1.
     */
    private void getFristPageData() {
        currPage = 0;
        hasMore = true;
        List<SnsTopicDetailsEntity> topicDetailsEntityList = loadLocalData(currPage, pageSize);
        if (topicDetailsEntityList == null || topicDetailsEntityList.size() < 1) {
            refreshData();
        } else {
            setListData(true, topicDetailsEntityList);
            currPage++;
        }
    }


    private void startPollingTopicMsg() {
        // Removing any pending poll before sending keeps a single poll chain; this one fires at
        // once instead of after the period.
        message = mHandler.obtainMessage();
        message.what = REQUEST_NEW_MESSAGE;
        mHandler.removeMessages(REQUEST_NEW_MESSAGE);
        mHandler.sendMessage(message);
    }

    private void initViews() {
        initMoreDialog();
        initNewMSGPolling();
        tv_about = (TextView) findViewById(R.id.tv_about_new_message);
        initFooter();
    }

    private void initNewMSGPolling() {
        // The new-topics banner stays hidden until a poll reports newTopicCount > 0.
        new_msg = findViewById(R.id.rl_new_msg);
        new_msg.setVisibility(View.GONE);
        new_msg_count = (TextView) findViewById(R.id.tv_new_msg_count);
        new_msg_close = (ImageView) findViewById(R.id.tv_new_msg_close);
        new_msg.setOnClickListener(this);
        new_msg_close.setOnClickListener(this);
    }


    /**
     * 获取当前显示的最大MId
     */
    private int getMaxMId() {
        // The maximum comes from the local database cache for this module, user and circle, not
        // from the adapter rows.
        return SnsTopicListManager.getMaxId(SnsTopicActivity.this, moduleType, getUId(), getCid());
    }


    /**
     * 轮询请求
     */
    private void pollingRequestNewMessageCount() {
        // Polling for new topics needs a max mid. With an empty list it hides the banner and asks
        // again later, once the first page may have come.
        List<SnsTopicDetailsEntity> list = mAdapter.getList();
        if (list != null && list.size() > 0) {
            // Refreshed on every poll so the server counts only topics above what is already
            // cached.
            max_mid = getMaxMId();
            MessageUpdateCount(String.valueOf(getCid()), String.valueOf(max_mid));
        } else {
            new_msg.setVisibility(View.GONE);
            updateCountPolling(mGetTopicCountPeriod);
        }
    }


    /**
     * 轮训请求新消息
     */
    private void updateCountPolling(int dalaytime) {
        // Schedules the next poll after dalaytime ms; removing first means that restarting polling
        // never leaves two chains running.
        message = mHandler.obtainMessage();
        message.what = REQUEST_NEW_MESSAGE;
        mHandler.removeMessages(REQUEST_NEW_MESSAGE);
        mHandler.sendMessageDelayed(message, dalaytime);
    }

    private void initFooter() {
        // The footer text starts hidden and is filled in by changeFooter or the scroll listener.
        mFooter = getLayoutInflater().inflate(R.layout.framework_footer_listview_loading, null);
        mFooter.setVisibility(View.VISIBLE);
        loading_pb = (ProgressBar) mFooter.findViewById(R.id.loading_pb);
        loading_pb.setVisibility(View.INVISIBLE);
        loading_tv = (TextView) mFooter.findViewById(R.id.loading_tv);
        loading_tv.setVisibility(View.INVISIBLE);
        lv_List.addFooterView(mFooter);
        lv_List.setOnScrollListener(mOnScrollListener);


        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only after a failure (text equals load_fail), and asks for the
                // next server page at mCurMessageId; isFirstPage false means the rows are
                // appended.
                if (loading_tv.getText().toString().equals(getString(R.string.load_fail))) {
                    loading_tv.setText(R.string.loadingui);
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_pb.setVisibility(View.VISIBLE);
                    loadData(false, String.valueOf(getCid()), mCurMessageId, "690597",
                            getFlag(), getSortType(), getUId(), "10");
                }
            }
        });

    }

    private void initAdapter() {
        // The adapter reports taps on row views back to this activity's onClick.
        mAdapter = new SnsTopicAdapter(SnsTopicActivity.this, getCid(), moduleType, true);
        mAdapter.setOnClickListener(SnsTopicActivity.this);
        lv_List.setAdapter(mAdapter);
    }

    private void initSnsHttpManager() {
        // The manager receives the adapter, so likes and deletes made through it can update rows
        // directly.
        mSnsManager = new SnsTopicManager(SnsTopicActivity.this, mAdapter);
    }

    private void initMoreDialog() {
        // The more-menu reports choices through mDialogClickListener, which reads the mid back
        // from the dialog.
        mMoreDialog = new DialogMore(SnsTopicActivity.this);
        mMoreDialog.setCallBack(mDialogClickListener);
    }

    /**
     * Like getFristPageData, but it reads the database directly, so no MessageInfoUpdate call is
     * made and there is no server fallback. It is used after a pin change to show the cache in its
     * new order.
     */
    private void showFristPage() {
        currPage = 0;
        hasMore = true;
        List<SnsTopicDetailsEntity> topicList = SnsTopicListManager.getTopicPageListFromDB(SnsTopicActivity.this,
                moduleType, getUId(), getCid(), currPage, pageSize);
        if (topicList == null || topicList.size() < 1) {
            isNoLocalData = true;
        } else {
            isNoLocalData = false;
            setListData(true, topicList);
            currPage++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.take_photo:
                takePhoto(SELECT_PIC_BY_TAKE_PHOTO);
                mSelectPhotoDialog.dismiss();
                break;
            case R.id.pick_photo:
                pickPhoto();
                mSelectPhotoDialog.dismiss();
                break;
            case R.id.cancel:
                mSelectPhotoDialog.dismiss();
                break;
            case R.id.rl_share:
                // The profile counts as incomplete when the nickname is empty or equal to the
                // phone number; sharingTag 1 and the stored position let updateUserInfo open the
                // share dialog once the profile is saved.
                String currName = manager.getUserCentreName(manager.getUserNewId());

                String msisdn = manager.getUserCentreMsisdn(manager.getUserNewId());
                if (StringUtil.isNullOrEmpty(currName) || currName.equals(msisdn)) {
                    sharingTag = 1;
                    mTempPosition = (Integer) v.getTag();

                    showCompleteInfoDailog();
                } else {
                    showShareDialog((Integer) v.getTag());
                }
                new_msg.setVisibility(View.GONE);
                new_msg.setVisibility(View.GONE);
                // Polling stops while sharing and starts again in onResume.
                mHandler.removeMessages(REQUEST_NEW_MESSAGE);
                break;
            case R.id.rl_comment:
                intoTopicDetails(v, true);
                break;
            // 点赞
            case R.id.rl_like:
                String currName2 = manager.getUserCentreName(manager.getUserNewId());
                String msisdn2 = manager.getUserCentreMsisdn(manager.getUserNewId());

                // The like button's tag is the topic mid; any other tag does nothing.
                if (v.getTag() instanceof Integer) {
                    mTempLikeMid = (Integer) v.getTag();
                    if (StringUtil.isNullOrEmpty(currName2) || currName2.equals(msisdn2)) {
                        sharingTag = 2;
                        showCompleteInfoDailog();
                    } else {
                        String phone = manager.getUserNewPhone();
                        mSnsManager.postLike(getCid(), mTempLikeMid, getUId(), phone, currName2, moduleType);
                    }
                }
                break;
            // 重新发送话题
            case R.id.tv_sending_status:
                resendTopic(v);
                break;
            case R.id.d_logo_iv:
                intoUserCentreOfSns(v);
                break;
            case R.id.item_more_iv:
                // The more button's tag is the mid; the dialog offers pin, delete, report or copy
                // depending on admin status and ownership.
                int mid = (Integer) v.getTag();
                SnsTopicDetailsEntity entity = mAdapter.getItemByMid(mid);
                mMoreDialog.showDialog(isAdmin, entity.getIstop(),
                        entity.getUid(), getUId(), mid, entity.getMcontent());
                break;
            case R.id.topic_root_ll:
                intoTopicDetails(v, false);
                break;
            case R.id.voice_view: // 点击播放语音事件处理
                // A tap while any voice is playing only stops it. For example, with A playing, a
                // tap on B stops A and returns, and a second tap on B then plays B.
                if (!stopMediaPlayer()) { //当前无其他正在播放的语音
                    mIvVoicePlayer = (ImageView) v.findViewById(R.id.iv_voice);
                    // The icon's drawable is cast to an AnimationDrawable; the frames run until
                    // completion or until stopMediaPlayer resets the image.
                    mIvVoicePlayerAnimation = (AnimationDrawable) mIvVoicePlayer.getDrawable();
                    mIvVoicePlayerAnimation.start();
                    SnsTopicDetailsEntity entity2 = (SnsTopicDetailsEntity) v.getTag(R.id.entity);
                    // The entity is tagged on the icon so stopMediaPlayer can clear its
                    // isPlayingAnim flag.
                    mIvVoicePlayer.setTag(entity2);

                    if (entity2 != null) {
                        // The listener is set again before each start. Its callbacks clear
                        // mIvVoicePlayer, so the next tap is not taken as a stop.
                        snscPlayRecord.setListener(new SnscPlayRecord.RecordListener() {
                            @Override
                            public void onError() {
                                mIvVoicePlayer.setImageResource(R.drawable.module_snsc_player_animation);
                                mIvVoicePlayer = null;
                                entity2.isPlayingAnim = false;
                                EasyToast.showShort("播放错误");
                            }

                            @Override
                            public void onStart() {
                                entity2.isPlayingAnim = true;
                            }

                            @Override
                            public void onCompletion() {
                                mIvVoicePlayerAnimation.stop();
                                mIvVoicePlayer.setImageResource(R.drawable.module_snsc_player_animation);
                                mIvVoicePlayer = null;
                                entity2.isPlayingAnim = false;
                            }
                        });
                        snscPlayRecord.start(entity2);

                    }
                    // Only this path reaches super.onClick; the return below skips it after a
                    // stop.
                    break;
                }
                // 刚停止了正在播放的语音，不再继续处理点击
                return;
            case R.id.rl_new_msg:
                new_msg.setVisibility(View.GONE);
                // Tapping the banner refreshes using the polled newTopicCount, i.e. it fetches
                // only the newer topics when some were reported.
                refreshData();
                new_msg.setVisibility(View.GONE);
                mHandler.removeMessages(REQUEST_NEW_MESSAGE);

                break;
            case R.id.tv_new_msg_close:
                new_msg.setVisibility(View.GONE);
                mHandler.removeMessages(REQUEST_NEW_MESSAGE);
                break;
            case R.id.rl_share_goods:
                // The goods row's tag is the whole entity; its product_id opens the product page.
                SnsTopicDetailsEntity entity3 = (SnsTopicDetailsEntity) v.getTag();
                Intent intent = new Intent(SnsTopicActivity.this, ShoppingSHowUI.class);
                intent.putExtra("productid", entity3.product_id);
                startActivity(intent);
                break;
            case R.id.snsc_sendtopic_iv:
                // The compose screen is opened through the handler, as with
                // CODE_CHOOSE_IMAGE_DIALOG from the long press.
                Message msg=Message.obtain();
                msg.what=CODE_CHOOSE_IMAGE_DIALOG;
                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    private void showShareDialog(int position) {
        // position is an adapter index. The first image, if any, becomes the share image, and
        // mShareMid records which topic to report on success.
        SnsTopicDetailsEntity item = mAdapter.getItem(position);
        String imageUrl = null;
        if (item.getImgurl() != null && item.getImgurl().size() > 0) {
            imageUrl = item.getImgurl().get(0);
        }
        mShareMid = item.getMid();

        String origContent = item.getMcontent();
        String re = "\\[face\\d{3}\\]";
        Pattern pattern = Pattern.compile(re);
        // Strips face codes of exactly three digits, e.g. "hi[face012]!" becomes "hi!"; "[face12]"
        // stays.
        String content = pattern.matcher(origContent).replaceAll("");

        String title = getString(R.string.Global_AppName) + "-" + moduleName;
        if (shareDialog != null) {
            shareDialog.show();
        }

        setShareData(title, content, item.getTopicUrl(), imageUrl);
    }

    private void showActionSheet() {
        // The ActionSheet theme is applied before the sheet is built; index 0 and 1 of its buttons
        // are handled in onOtherButtonClick.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(getString(R.string.personal_center_take_photo),
                        getString(R.string.personal_center_pick_photo))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    private void resendTopic(View v) {
        // The status view's tag is the row position; a missing row does nothing.
        int position = (Integer) v.getTag();
        SnsTopicDetailsEntity entity = mAdapter.getCurItem(position);
        if (entity != null) {
            sendTopicNew(entity, false);
        }
    }


    private void intoUserCentreOfSns(View v) {
        // The avatar's tag is the row position.
        Integer position = (Integer) v.getTag();

        SnsTopicDetailsEntity entity = mAdapter.getCurItem(position);

        String phoneNum = entity.getMsisdn();

        int curUserId = entity.getUid();

        int curType;

        // view_type 2 opens one's own profile and 3 another user's. Only one's own is started for
        // a result, so a changed profile can reload the first page.
        if (curUserId == getUId()) {
            curType = 2;
        } else {
            curType = 3;
        }

        Intent snsUserCentreIntent = new Intent(SnsTopicActivity.this, SnsUserCentreActivity.class);

        snsUserCentreIntent.putExtra("view_type", curType);
        snsUserCentreIntent.putExtra("uid", curUserId);
        snsUserCentreIntent.putExtra("msisdn", phoneNum);
        snsUserCentreIntent.putExtra("module_type", moduleType);
        snsUserCentreIntent.putExtra("cid", getCid());
        snsUserCentreIntent.putExtra("FROM_TYPE", "isFromTopicList");
        snsUserCentreIntent.putExtra("isAdmin", isAdmin);
        snsUserCentreIntent.putExtra("moduleName", moduleName);
        snsUserCentreIntent.putExtra("isAt", isAt);
        // yyCircle must be non-null here; it comes from the "cur_topic" extra.
        snsUserCentreIntent.putExtra("hideUserInfo", yyCircle.getHideMsisdn()); // 是否取消匿名查看用户信息


        if (curType == 2) {
            startActivityForResult(snsUserCentreIntent, REQUEST_USER_INFO);
        } else {
            startActivity(snsUserCentreIntent);
        }

    }

    private void intoTopicDetails(View v, boolean flag) {

        // The row's entity is stored under the R.id.entity tag.
        SnsTopicDetailsEntity entity = (SnsTopicDetailsEntity) v.getTag(R.id.entity);

        Intent topicIntent = new Intent(SnsTopicActivity.this, SnsTopicDetailsActivityNew_New.class);
        if (flag) {
            // From the comment button (flag true) with no comments yet, the details screen is
            // asked to jump to comment input.
            if (entity.getComscount() == 0) {
                topicIntent.putExtra("jumpComscount", true);
            }
        }
        topicIntent.putExtra("view_type", 0);
        topicIntent.putExtra("cid", getCid());
        topicIntent.putExtra("uid", getUId());
        topicIntent.putExtra("mid", String.valueOf(entity.getMid()));
        // Remembered so a hasDelete result can remove this topic from the adapter and cache.
        currMid = entity.getMid();
        topicIntent.putExtra("sns_details", entity);
        topicIntent.putExtra("title", getIntent().getStringExtra("title"));
        topicIntent.putExtra("module_type", moduleType);
        topicIntent.putExtra("moduleName", moduleName);
        topicIntent.putExtra("isAdmin", isAdmin);
        topicIntent.putExtra("isAt", isAt);
        topicIntent.putExtra("hideUserInfo", yyCircle.getHideMsisdn());

        startActivityForResult(topicIntent, CODE_NOTIFY_BOTTOM_BAR_DATA);

    }


    public void refreshData() {
        // Resets paging to cache page 0; orginPage lets an empty reply restore the old position.
        orginPage = currPage;
        currPage = 0;
        new_msg.setVisibility(View.GONE);
        max_mid = getMaxMId();
        if (isNoLocalData) {
            if (mAdapter.getList() != null && mAdapter.getList().size() < 1) {
                if (newTopicCount < 50) {
                } else {
                }
            }
        }
        // With no reported new topics, a full first page of 10 is fetched from msgId "0", which
        // also replaces the cache. Otherwise only topics above max_mid are asked for, capped at
        // 50: 73 reported gives "50", 12 gives "12".
        if (newTopicCount == 0) {
            loadData(true, String.valueOf(getCid()), "0", "690597",
                    "all", getSortType(), getUId(), "10");
        } else {
            loadData(true, String.valueOf(getCid()),  String.valueOf(max_mid),"690597",
                    "new", getSortType(), getUId(), String.valueOf(Math.min(newTopicCount, 50)));
        }
        // Zeroed so the next refresh is a full one unless a poll reports new topics again.
        newTopicCount = 0;
    }

    private void loadData(final boolean isFirstPage, String cid, String msgId, String ecid, String isNew, String sortType, int uid, String pageSize) {
        // msgId "0" marks a full refresh, whose reply wipes the cache before saving the new rows.
        if ("0".equals(msgId)) {
            mIsPullToRefresh = true;
        } else {
            mIsPullToRefresh = false;
        }

        String json = new SnsListJson(cid, msgId,ecid, isNew, sortType, uid, pageSize).convert2json();

        // 30-second timeout; the callbacks below run around this request.
        HttpManager.postAsync(30000L, Constants.SNSC_SERVER_DOMAIN + "MessagesInfo", json,
                new HttpManager.ResultCallback<SnsListEntity>() {

                    @Override
                    public void onBefore(Request request) {
                        // Only a first-page load shows the loading dialog and hides the footer
                        // while it runs.
                        if (isFirstPage) {
                            showLoading();
                            loading_tv.setVisibility(View.GONE);
                            loading_pb.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure the footer reads load_fail, which makes it tappable for a
                        // retry, and the empty view shows if there are no rows.
                        stopPullDownRefresh();
                        hideLoading();
                        loading_tv.setText(R.string.load_fail);
                        loading_pb.setVisibility(View.GONE);
                        e.printStackTrace();
                        showNoContentView();
                    }

                    @Override
                    public void onResponse(SnsListEntity entity) {
                        hideLoading();
                        if (mIsPullToRefresh) {
                            // Cache wiped only on a full refresh, so a "new" or page fetch adds to
                            // it.
                            SnsTopicListManager.deleteTopicListFromCache(SnsTopicActivity.this, moduleType, getUId(), getCid());
                        }
                        if (entity.isSuccess() && entity.getData() != null) {
                            mSnsEntity = entity.getData();
                            mSnsEntity.arrangeField();

                            // Cursor for the next server page, used by the footer retry and the
                            // scroll listener.
                            mCurMessageId = mSnsEntity.getMinmsgid();
                            loading_pb.setVisibility(View.GONE);
                            // On a first-page load into an adapter with at most one row, hasMore
                            // keeps its earlier value (true after a reset).
                            if (!isFirstPage || mAdapter.getCount() > 1) {
                                hasMore = mSnsEntity.hasMore();
                            }
                            changeFooter(hasMore);

                            if (mSnsEntity.getSnsList() != null && mSnsEntity.getSnsList().size() > 0) {
                                rl_circle_null.setVisibility(View.GONE);
                                if (!isFirstPage) {
                                    // A later server page is appended to the adapter and also
                                    // cached, so the scroll listener finds it later.
                                    mAdapter.addList(isFirstPage, mSnsEntity.getSnsList());
                                    mAdapter.notifyDataSetChanged();
                                    cache(mSnsEntity.getSnsList()); // 分页加载的数据进行缓存
                                } else {
                                    // First page: the reply is cached, then the page is read back
                                    // from the database, so the list is built from the cache,
                                    // including locally stored topics.
                                    cache(mSnsEntity.getSnsList());
                                    List<SnsTopicDetailsEntity> topicDetailsEntityList = loadLocalData(currPage, 10);

                                    // Rows are ordered by istop, larger first, so pinned topics
                                    // come before the rest: istop 1 before 0.
                                    Collections.sort(topicDetailsEntityList, new Comparator<SnsTopicDetailsEntity>() {
                                        @Override
                                        public int compare(SnsTopicDetailsEntity a, SnsTopicDetailsEntity b) {
                                            Long istop1 = Long.parseLong(a.getIstop() + "");
                                            Long istop2 = Long.parseLong(b.getIstop() + "");
                                            return istop2.compareTo(istop1);
                                        }
                                    });

                                    // An empty read-back refreshes again, unless
                                    // SnsTopicListManager.sErrorCount is above 5, in which case
                                    // the empty list is passed on and shows the empty view.
                                    if (topicDetailsEntityList != null
                                            && (topicDetailsEntityList.size() >= 1 || SnsTopicListManager.sErrorCount > 5)) {
                                        setListData(true, topicDetailsEntityList);
                                        currPage++;
                                    } else {
                                        refreshData();
                                    }
                                }
                                // isNoLocalData reflects the most recent loadLocalData call.
                                if (isNoLocalData) {
                                    currPage++;
                                }
                            } else {
                                // An empty first-page reply while rows are shown leaves them in
                                // place and restores the saved page, so paging continues.
                                if (isFirstPage && mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                                    currPage = orginPage;
                                }
                                showNoContentView();
                            }
                        } else {
                            loading_tv.setText(R.string.load_fail);
                            loading_pb.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Runs after either outcome and reopens scroll-triggered loading.
                        stopPullDownRefresh();
                        hideLoading();
                        isNotRequestingData = true;
                    }

                });
    }

    /**
     * isFirstPage is passed to the adapter's addList; an empty or null list leaves the adapter
     * unchanged and shows the empty view.
     */
    private void setListData(boolean isFirstPage, List<SnsTopicDetailsEntity> entityList) {
        if (entityList != null && entityList.size() > 0) {
            rl_circle_null.setVisibility(View.GONE);
            mAdapter.addList(isFirstPage, entityList);
        } else {
            showNoContentView();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void changeFooter(boolean hasMore) {
        loading_pb.setVisibility(View.GONE);
        // hasMore true shows the loading text; false shows no_more.
        if (hasMore) {
            loading_tv.setVisibility(View.VISIBLE);
            loading_tv.setText(R.string.loadingui);
        } else {
            mFooter.setVisibility(View.VISIBLE);
            loading_tv.setVisibility(View.VISIBLE);
            loading_tv.setText(R.string.no_more);
        }
    }

    /**
     * False while a scroll-triggered load runs; it is set back after a cache page is served or in
     * loadData's onAfter.
     */
    private boolean isNotRequestingData = true;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    int viewCount = view.getCount();
                    // Loads only when idle on the last row (the footer) and more data may exist.
                    // For example, with 25 cached rows and pageSize 10, cache pages 0, 1 and 2
                    // give 10, 10 and 5 rows, and page 3 is empty and goes to the server.
                    if (view.getLastVisiblePosition() == (viewCount - 1) && hasMore) {
                        if (isNotRequestingData) {
                            if (mFooter != null) {
                                mFooter.setVisibility(View.VISIBLE);
                                loading_tv.setText(R.string.loadingui);
                                isNotRequestingData = false;
                                loading_tv.setVisibility(View.VISIBLE);
                                loading_pb.setVisibility(View.VISIBLE);
                                // Selecting past the last index moves the list to the end, so the
                                // footer's loading state shows.
                                lv_List.setSelection(view.getCount());// 状态什么的划到最后面
                            }
                            // The cache is tried first; loadLocalData also asks the server for
                            // updates to those rows.
                            List<SnsTopicDetailsEntity> topicList = loadLocalData(currPage, pageSize);
                            if (topicList != null && topicList.size() > 0) {
                                setListData(false, topicList);
                                isNotRequestingData = true;
                                currPage++;
                                mFooter.setVisibility(View.INVISIBLE);
                            } else {
                                if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                                    // Paging continues below the smallest unpinned mid in the
                                    // cache, not the last row shown, because rows can be pinned
                                    // out of mid order.
                                    mCurMessageId = String.valueOf(SnsTopicListManager.getMinId(SnsTopicActivity.this, moduleType, getUId(), getCid()));
                                }
                                loadData(false, String.valueOf(getCid()), mCurMessageId, "690597",
                                        getFlag(), getSortType(), getUId(), "10");
                            }
                        } else {
                            // A scroll to the end while a load is running only shows the loading
                            // text.
                            mFooter.setVisibility(View.VISIBLE);
                            loading_tv.setText(R.string.loadingui);
                        }
                    } else {
                        loading_tv.setText(R.string.no_more);
                    }
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    private void sendTopicNew(final SnsTopicDetailsEntity entity, final boolean state) {
        // Builds the publish parameters from the entity. Heavy file and base64 work runs on a
        // worker thread, which then posts SEND_PHOTOS so sendPics runs on the main thread. state
        // true is a new topic; false is a resend.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", String.valueOf(getUId()));
        map.put("ecid", "690597");
        map.put("content", entity.getMcontent());
        map.put("type", String.valueOf(entity.type));
        // addtime, in seconds, is sent as clientTimestamp; with the uid it forms the key
        // CheckPublishStatus uses to match this topic, and its negation is the temporary mid.
        map.put("clientTimestamp", entity.getAddtime());
        map.put("UA", android.os.Build.MODEL);
        map.put("moduleType", String.valueOf(moduleType));
        map.put("touserids", entity.at_list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (entity.type) {
                    case 0:
                        if (state) { // 重发的时候不需要
                            // The current selection is stored on the entity as base64, so a later
                            // resend can rebuild the images from it.
                            entity.setImgurl(Bimp.getUrlBase64List()); // 保存base64List
                        }
                        List<String> imgurl = entity.getImgurl();
                        // 如果上传的话题只有一张图片,则获取此图片的宽高
                        if (imgurl.size() == 1) {
                            // The single image is decoded only to send its width and height.
                            byte[] decode = Base64Utils.decode(imgurl.get(0));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            map.put("oneImgWidth", String.valueOf(bitmap.getWidth()));
                            map.put("oneImgHeight", String.valueOf(bitmap.getHeight()));
                        }

                        // Images go in as image0, image1, …, in list order.
                        getFileByBase64(imgurl, map);
                        break;
                    case 1: // 语音
                        String voice_url = entity.voice_url;
                        File voiceFile = new File(voice_url);
                        byte[] byteVoice = FileUtils.getBytesFromFile(voiceFile);
                        String base64Voice = Base64Utils.encode(byteVoice);
                        if (!TextUtils.isEmpty(base64Voice)) {
                            map.put("voice", base64Voice);
                        }
                        // voiceName is the file name between the last "/" and ".amr":
                        // "/rec/abc.amr" gives "abc". If either mark is missing it is "".
                        int startIndex = voice_url.lastIndexOf("/");
                        int endIndex = voice_url.indexOf(".amr");
                        String fileName = "";
                        if (startIndex != -1 && endIndex != -1) {
                            fileName = "" + voice_url.substring(startIndex + 1, endIndex);
                        }
                        map.put("voiceName", fileName);
                        map.put("voiceDuration", String.valueOf(entity.voice_duration));
                        // Size in whole KB, truncated: 1500 bytes gives 1, 900 bytes gives 0.
                        int voiceKB = (int) (voiceFile.length() / 1024);
                        map.put("voiceSize", String.valueOf(voiceKB));
                        break;
                    case 3: // 分享商品
                        map.put("productId", String.valueOf(entity.product_id));
                        break;
                }

                // 保存数据到adapter,显示界面同时添加数据到数据库
                if (state) {
                    // The database insert and the adapter row happen before SEND_PHOTOS is posted,
                    // so the row already exists when sendPics changes its status.
                    SnsTopicListManager.insertTopicToDB(SnsTopicActivity.this, entity, moduleType, getUId(), getCid());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int modifyPosition = mAdapter.addTopic(entity);
                            mAdapter.notifyDataSetChanged();

                            // The scroll waits 300 ms, after the list has redrawn with the new
                            // row.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lv_List.smoothScrollToPosition(modifyPosition);
                                }
                            }, 300);
                        }
                    });
                }
                Message message = Message.obtain();
                message.what = SEND_PHOTOS;
                message.arg1 = entity.getMid();
                message.obj = map;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    private void sendTopic(final String content, final int mid, final int type) {
        // Builds the same parameters as sendTopicNew, but reads the image selection and the voice
        // and goods details from shared fields, and uses a millisecond timestamp. The mid is
        // passed in.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", String.valueOf(getUId()));
        map.put("ecid", "690597");
        map.put("content", content);
        map.put("type", String.valueOf(type));
        map.put("clientTimestamp", String.valueOf(System.currentTimeMillis()));
        map.put("UA", android.os.Build.MODEL);
        map.put("moduleType", String.valueOf(moduleType));

        if (NowContackList.mNowSelectContact.size() != 0) {
            StringBuffer atList = new StringBuffer();
            // Joins the selected user ids with commas, no trailing comma: ids 5, 8, 9 give
            // "5,8,9".
            for (int i = 1; NowContackList.mNowSelectContact.size() >= i; i++) {
                if (i != NowContackList.mNowSelectContact.size()) {
                    atList.append(NowContackList.mNowSelectContact.get(i - 1).getUserId() + ",");
                } else if (i == NowContackList.mNowSelectContact.size()) {
                    atList.append(NowContackList.mNowSelectContact.get(i - 1).getUserId());
                }
            }
            map.put("touserids", atList.toString());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        // 如果上传的话题只有一张图片,则获取此图片的宽高
                        if (Bimp.tempSelectBitmap.size() == 1) {
                            LocalImageEntity imageEntity = Bimp.tempSelectBitmap.get(0);
                            Bitmap bitmap = imageEntity.getBitmap();
                            map.put("oneImgWidth", String.valueOf(bitmap.getWidth()));
                            map.put("oneImgHeight", String.valueOf(bitmap.getHeight()));
                        }

                        getFile(map);
                        break;
                    case 1: // 语音

                        if (voiceInfoBean != null) {
                            File voiceFile = new File(voiceInfoBean.voiceName);
                            byte[] byteVoice = FileUtils.getBytesFromFile(voiceFile);
                            String base64Voice = Base64Utils.encode(byteVoice);
                            if (!TextUtils.isEmpty(base64Voice)) {
                                map.put("voice", base64Voice);
                            }
                            map.put("voiceName", voiceInfoBean.fileName);
                            map.put("voiceDuration", String.valueOf(voiceInfoBean.voiceDuration));

                            int voiceKB = (int) (voiceFile.length() / 1024);
                            map.put("voiceSize", String.valueOf(voiceKB));
                        }
                        break;
                    case 3: // 分享商品
                        if (shareGoodsInfoBean != null) {
                            map.put("productId", String.valueOf(shareGoodsInfoBean.productid));
                        }
                        break;
                }
                // 添加任务到map中
                Message message = Message.obtain();
                message.what = SEND_PHOTOS;
                message.arg1 = mid;
                message.obj = map;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 将文件转换为二进制,传入map中
     */
    private void getFile(Map<String, String> map) {
        try {
            // Each selected bitmap is encoded as imageN; on an exception the images already added
            // stay in the map and the rest are skipped.
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                LocalImageEntity entity = Bimp.tempSelectBitmap.get(i);
                map.put("image" + i,
                        Base64Utils.encode(FileUtils.getBytesFromBitmap(entity.getBitmap())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFileByBase64(List<String> imgList, Map<String, String> map) {
        // The list already holds base64 strings, so they are copied as image0, image1, ….
        for (int i = 0; i < imgList.size(); i++) {
            map.put("image" + i, imgList.get(i));
        }
    }

    /**
     * 缓存数据
     */
    private void cache(final List<SnsTopicDetailsEntity> entityList) {
        // Null or empty lists are not written.
        if (entityList != null && entityList.size() > 0) {
            SnsTopicListManager.saveTopicListToDB(SnsTopicActivity.this, entityList, moduleType, getUId(), getCid());
        }
    }

    /**
     * 加载本地数据
     */
    private List<SnsTopicDetailsEntity> loadLocalData(int currPage, int pageSize) {
        // Besides reading the page, this asks the server for updates to the rows read and records
        // whether the page was empty in isNoLocalData.
        List<SnsTopicDetailsEntity> topicList = SnsTopicListManager.getTopicPageListFromDB(SnsTopicActivity.this, moduleType, getUId(), getCid(), currPage, pageSize);

        messageInfoUpdate(topicList);

        if (topicList == null || topicList.size() < 1) {
            isNoLocalData = true;
        } else {
            isNoLocalData = false;
        }
        return topicList;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Button order follows setOtherButtonTitles: 0 is take photo, 1 is pick photo.
        switch (index) {
            case 0:
                takePhoto(SELECT_PIC_BY_TAKE_PHOTO);
                break;
            case 1:
                pickPhoto();
                break;
            default:
                break;
        }
    }

    private void pickPhoto() {
        // The callback is registered before the album opens; isChooseImage makes doNotify open the
        // compose screen only once.
        chooseLocalImageCallBack();
        NotifyCallBackManager.addListener(mCallBack);
        Intent intent = new Intent();
        intent.setClass(SnsTopicActivity.this, AlbumPhotosActivity.class);
        intent.putExtra("isTopic", true);
        isChooseImage = true;
        startActivity(intent);
    }

    private void pickHeaderPhoto() {
        // Gallery pick for the header photo; the result is cropped in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, COMPLETE_INFO_HEADER_PICK_PHOTO);
    }

    private void takePhoto(int requestCode) {
        // No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the "data" extra,
        // which onActivityResult saves as a file.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, requestCode);
    }

    // 申请照相机
    private void takeHeaderIconPhoto(int requestCode) {
        // Only runs with an SD card. The photo goes to a timestamp-named .jpg under
        // TT_DOWNLOAD_ROOT, and mUri keeps its location for the crop step.
        if (Engine.hasSDCard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String strImgPath = Constants.TT_DOWNLOAD_ROOT;
            mHeaderImgName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";//要用JPEG格式
            File imageDir = new File(strImgPath);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            File imageFile = new File(strImgPath, mHeaderImgName);//根据图片名称和根目录赋值
            mUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);//输出目录
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, requestCode);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * *********************** 以下是onActivityResult相关事件处理，相关个方法会回调onActivityResult事件
     * ****************************
     */

    private void chooseLocalImageCallBack() {
        mCallBack = new NotifyCallBack() {

            @Override
            public void doNotify() {
                /**
                 * 选择图片成功后后需要回调此处，并且根据条件判断是否在此跳转到发布话题界面
                 */
                if (isChooseImage) {
                    jumpToSnsSendAcitivity();
                    isChooseImage = false;
                }
            }
        };
    }


    private void jumpToSnsSendAcitivity() {
        // The result comes back under CODE_SEND_TOPIC carrying content and TopicType.
        Intent intent = new Intent(SnsTopicActivity.this, SnsSendActivityNew.class);
        intent.putExtra("uid", getUId());
        intent.putExtra("cid", getCid());
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("isAt", isAt);

        startActivityForResult(intent, CODE_SEND_TOPIC);
    }

    private void showNoContentView() {

        // The empty-circle view shows only while the adapter has no rows.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            rl_circle_null.setVisibility(View.GONE);
        } else {
            rl_circle_null.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mid of the topic last opened in the details screen.
     */
    private int currMid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_SEND_TOPIC) {
            if (resultCode == RESULT_OK) {

                // Largest cached mid read before publishing; sendPics compares the server mid with
                // it to spot topics posted meanwhile.
                currMaxMid = getMaxMId();

                mTopicType = data.getIntExtra("TopicType", 0);
                SnsTopicDetailsEntity entity = new SnsTopicDetailsEntity();
                // Display name order: with a phone, the circle nickname (or the uid if it is
                // blank), else the user-centre name, else the phone; without a phone, the
                // user-centre name, else the uid.
                String uname = "";
                String userNewPhone = manager.getUserNewPhone();

                if (!StringUtil.isNullOrEmpty(userNewPhone)) {
                    YYNickNameBean nickNameBean = YYCircleListManager.checkNickNameBean(SnsTopicActivity.this, userNewPhone,
                            getCid(), getUId());
                    if (nickNameBean != null) {
                        String userName = nickNameBean.getUserName();
                        if (!StringUtil.isNullOrEmpty(userName)) {
                            uname = userName;
                        } else {
                            uname = "" + getUId();
                        }
                    } else {
                        String userCommonName = manager.getUserCentreName(manager.getUserNewId());
                        if (!StringUtil.isNullOrEmpty(userCommonName)) {
                            uname = userCommonName;
                        } else {
                            uname = userNewPhone;
                        }
                    }
                } else {
                    uname = manager.getUserCentreName(manager.getUserNewId());
                    if (TextUtils.isEmpty(uname)) {
                        uname = "" + getUId();
                    }
                }
                if (StringUtil.isNullOrEmpty(uname)) {
                    uname = "";
                }
                entity.setUname(uname);
                entity.setUid(getUId());
                entity.setMsisdn(manager.getUserNewPhone());
                // Seconds since the epoch as a string; the temporary mid below is its negation,
                // e.g. addtime "100" gives mid -100.
                entity.setAddtime(String.valueOf(System.currentTimeMillis() / 1000));
                entity.setMcontent(data.getStringExtra("content"));
                entity.setHeadphoto(manager.getUserHeadPhotourl(manager.getUserNewId()));
                entity.setMsgthump(new ArrayList<>());
                entity.setMgscom(new ArrayList<>());
                // 使用负数的时间戳暂时充当mid
                entity.setMid(0 - Integer.parseInt(entity.getAddtime()));

                entity.type = mTopicType;
                //上传语音
                if (mTopicType == 1) {
                    // Voice fields are copied so a resend can read them back from the entity.
                    voiceInfoBean = (VoiceInfoBean) data.getSerializableExtra("voiceInfoBean");
                    entity.voice_duration = voiceInfoBean.voiceDuration;
                    entity.voice_url = voiceInfoBean.voiceName;
                    entity.voice_size = voiceInfoBean.voiceSize;
                } else if (mTopicType == 3) {
                    // 上传 分享商品
                    shareGoodsInfoBean = (ShareGoodsInfoBean) data.getSerializableExtra("goodsInfoBean");
                    entity.product_id = shareGoodsInfoBean.productid;
                    entity.product_imgurl = shareGoodsInfoBean.imgUrl;
                    entity.product_name = shareGoodsInfoBean.productName;
                    entity.product_price = shareGoodsInfoBean.salesPrice;
                }

                // @-mentions are joined the same way as in sendTopic, e.g. "5,8,9".
                if (NowContackList.mNowSelectContact.size() != 0) {
                    StringBuffer atList = new StringBuffer();
                    for (int i = 1; NowContackList.mNowSelectContact.size() >= i; i++) {
                        if (i != NowContackList.mNowSelectContact.size()) {
                            atList.append(NowContackList.mNowSelectContact.get(i - 1).getUserId() + ",");
                        } else if (i == NowContackList.mNowSelectContact.size()) {
                            atList.append(NowContackList.mNowSelectContact.get(i - 1).getUserId());
                        }

                    }
                    entity.at_list = atList.toString();
                }

                // Hides the empty view before the new row appears.
                rl_circle_null.setVisibility(View.GONE);
                sendTopicNew(entity, true);

            }
        } else if (requestCode == CODE_NOTIFY_BOTTOM_BAR_DATA && resultCode == RESULT_OK) {
            int mid = data.getIntExtra("mid", -1);
            boolean hasDelete = data.getBooleanExtra("hasDelete", false);
            // A delete removes currMid and returns at once, so no other field of this result is
            // applied.
            if (hasDelete) {
                mAdapter.deleteCurTopic(moduleType, String.valueOf(getUId()), getCid(), currMid);
                return;
            }
            int allShareCount = data.getIntExtra("allShareCount", -1);
            // -1 means the details screen sent no share count.
            if (allShareCount != -1) {
                mAdapter.resetShareCount(mid, allShareCount);
            }

            int isStickTop = data.getIntExtra("isStickTop", -1);
            int isStickTopChanged = data.getIntExtra("isStickTopChanged", -1);
            int isLike = data.getIntExtra("isLike", -1);
            int likeCount = data.getIntExtra("LikeCount", -1);
            // Pin changes are applied only when flagged as changed (isStickTopChanged == 1); the
            // first page is then re-read from the cache in the new order and the list scrolled to
            // the top.
            if (isStickTop != -1 && isStickTopChanged == 1 && mid != -1) {
                // 置顶
                mAdapter.stick(isStickTop, mid, moduleType, getUId(), getCid());
                showFristPage();
                lv_List.setSelection(0);
            }
            SnsTopicDetailsEntity itemByMid = mAdapter.getItemByMid(mid);
            // Like data is applied when either the like flag or the count is present.
            if (isLike != -1 || likeCount != -1) {
                itemByMid.setIsthumbup(isLike);
                itemByMid.setThumbup(likeCount);
                itemByMid.isDeal = data.getIntExtra("isDeal", 0);
            }

            List<SnsTopicCommentInfoEntity> commentList = (List<SnsTopicCommentInfoEntity>) data
                    .getSerializableExtra("addComment");
            // New comments are added to the row and saved with this module, user and circle.
            if (commentList != null && commentList.size() > 0) {
                // 添加评论
                mAdapter.addComment(mid, commentList, moduleType, getUId(), getCid());
            }
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == SELECT_PIC_BY_TAKE_PHOTO) {
            // A camera shot is added only while fewer than 9 images are selected; the thumbnail is
            // saved as SDPATH + millis + ".jpg" and the compose screen opens.
            if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                String fileName = String.valueOf(System.currentTimeMillis());
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                FileUtils.saveBitmap(bm, fileName);
                LocalImageEntity takePhoto = new LocalImageEntity();
                takePhoto.setThumbnailPath(FileUtils.SDPATH + fileName + ".jpg");
                takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".jpg");
                Bimp.tempSelectBitmap.add(takePhoto);
                jumpToSnsSendAcitivity();
            }
        } else if (requestCode == REQUEST_USER_INFO) {
            if (resultCode == RESULT_OK) {
                boolean loacalUserInfoChanged = data.getBooleanExtra("loacalUserInfoChanged", false);
                // Only a changed profile reloads the first page, so rows show the new name or
                // avatar.
                if (loacalUserInfoChanged) {
                    getFristPageData();
                }
            }
        } else if (requestCode == CODE_NOTIFY_BOTTOM_BAR_DATA && resultCode == CODE_SHARE_SUCCESS) {
            int mid = data.getIntExtra("mid", -1);
            int allShareCount = data.getIntExtra("allShareCount", -1);
            if (mid != -1 && allShareCount != -1) {
                mAdapter.resetShareCount(mid, allShareCount);
            }

        } else if (requestCode == CODE_NOTIFY_BOTTOM_BAR_DATA && resultCode == SnsTopicDetailsActivityNew_New.NULLNAME) {
            // The details screen found no nickname; sharingTag 2 lets a saved profile continue
            // with a like.
            sharingTag = 2;
            showCompleteInfoDailog();
        }

        // This switch runs for every RESULT_OK regardless of the branches above, and handles the
        // header-photo steps and the circle centre.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case COMPLETE_INFO_HEADER_PICK_PHOTO: // 图库返回

                    // After a gallery pick, mUri becomes the crop output file that CROP_PHOTO
                    // reads.
                    mUri = startPhotoZoom(this, data.getData());
                    break;
                case CROP_PHOTO:
                    if (null != mUri) {
                        // The cropped file is decoded for the dialog preview; the URL returned by
                        // the upload is kept for updateHeaderIconAndNickName.
                        Bitmap bmp = decodeUriAsBitmap(this, mUri);
                        try {
                            upLoadeImg(this, manager, mCompleteInfoDialog, bmp, new CallBack() {
                                @Override
                                public void doCallBack(Object result) {
                                    mHeaderTempIconUrl = (String) result;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("上传图片失败");
                        }
                    } else {
                        showToast("上传图片失败");
                    }
                    break;
                case COMPLETE_INFO_HEADER_TAKE_PHOTO: // 照相机返回
                    // After a camera shot, the file at mUri is cropped and mUri is replaced by the
                    // crop output.
                    mUri = startPhotoZoom(this, mUri);
                    break;
                case CIRCLE_CENTRE:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while resumed; onPause removes the pending poll.
        startPollingTopicMsg();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(REQUEST_NEW_MESSAGE);
    }

    // 当界面被关闭的时候，取消正在进行的网络请求
    @Override
    protected void onDestroy() {
        if (WeiXinShareReceiver != null) {
            // Matches the registration in initUIResource.
            unregisterReceiver(WeiXinShareReceiver);
        }

        destroySnsManager();

        destroyDialog();

        // The image selection is shared through Bimp; clearing it keeps it from reaching the next
        // compose session.
        Bimp.tempSelectBitmap.clear();

        // Stops MessageUpdateCount's onAfter from scheduling another poll.
        isActivityRunning = false;

        super.onDestroy();
    }

    private void destroyDialog() {
        // The dialog is dismissed and released only when it is showing.
        if (mMoreDialog != null && mMoreDialog.isShowing()) {
            mMoreDialog.dismiss();
            mMoreDialog = null;
        }
    }

    private void destroySnsManager() {

        if (mSnsManager != null) {
            // Cancels the manager's tagged requests, then drops the manager.
            mSnsManager.cancelAllTag();
            mSnsManager = null;
        }

        if (mCallBack != null) {
            // Removes the album callback registered by pickPhoto.
            NotifyCallBackManager.removeListener(mCallBack);
        }
    }

    // 菜单点击监听
    private DialogClickListener mDialogClickListener = new DialogClickListener() {

        @Override
        public void onClick(int id) {
            // The dialog returns the mid it was opened for; a missing row means the topic is gone
            // and only a toast shows.
            int mid = mMoreDialog.getMid();
            SnsTopicDetailsEntity curItem = mAdapter.getItemByMid(mid);
            if (curItem == null) {
                EasyToast.showShort(R.string.sns_topic_not_exist);
            } else {
                switch (id) {
                    case R.id.tv_delete:
                        mSnsManager.postDelete(getCid(), curItem.getMid(), String.valueOf(getUId()), moduleType);
                        break;
                    case R.id.tv_stick:
                        // Toggles pinning: istop 1 requests unpinning (false), any other value
                        // pinning (true).
                        SnsTopicManager.postStick(getUId() + "", getCid(), mid, curItem.getIstop() == 1 ? false : true,
                                new HttpManager.ResultCallback<Response>() {

                                    @Override
                                    public void onError(Request request, Exception e) {
                                        if (!NetUtils.isNetworkAvailable(SnsTopicActivity.this)) {
                                            EasyToast.showShort(R.string.global_failed_network);
                                        }
                                    }

                                    @Override
                                    public void onResponse(Response response) {
                                        if (response != null && response.isSuccess()) {
                                            // The row is fetched again after the reply, and the
                                            // first cache page re-read, so the list shows the new
                                            // pin order.
                                            SnsTopicDetailsEntity curItem = mAdapter.getItemByMid(mid);
                                            // 置顶
                                            mAdapter.stick(curItem.getIstop(), mid, moduleType, getUId(), getCid());
                                            // 获取第一页数据
                                            showFristPage();
                                            lv_List.setSelection(0);
                                        }
                                    }

                                    @Override
                                    public void onBefore(Request request) {
                                        mLoadingDialog.show(SnsTopicActivity.this);
                                    }

                                    @Override
                                    public void onAfter() {
                                        mLoadingDialog.close();
                                    }
                                });
                        break;
                    case R.id.tv_report:
                        Intent intent = new Intent(SnsTopicActivity.this, SnsReportActivity.class);
                        intent.putExtra("cid", getCid());
                        intent.putExtra("mid", curItem.getMid());
                        intent.putExtra("uid", getUId());
                        startActivity(intent);
                        break;
                    case R.id.tv_copy:
                        // Copies the topic text to the system clipboard.
                        ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(curItem.getMcontent());
                        break;
                    default:
                        break;
                }
            }
        }

    };

    private DialogClickListener mCompleteInfoDialogClickListener = new DialogClickListener() {

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_close_complete_view:
                    // Closing the dialog drops the pending share or like and any uploaded icon
                    // URL.
                    mHeaderTempIconUrl = "";
                    sharingTag = -1;
                    break;
                case R.id.civ_complete_info_hearder:
                    showSetHeaderDailog();
                    break;
                case R.id.iv_complete_header_edit:
                    showSetHeaderDailog();
                    break;
                case R.id.tv_complete_info_comfirm:
                    String nickName = mCompleteInfoDialog.getNickNameEditTextString();
                    String tempNickName = manager.getUserCentreName(manager.getUserNewId()) + "";
                    // The confirm is rejected while the entered name equals the stored one; + ""
                    // turns a missing stored name into "null" first.
                    if (tempNickName.equals(nickName)) {
                        mCompleteInfoDialog.setNickNameInputTip(true);
                        break;
                    }
                    updateHeaderIconAndNickName(nickName);
                    break;
                default:
                    break;
            }
        }

    };

    private DialogClickListener mSetHeaderDialogClickListener = new DialogClickListener() {

        @Override
        public void onClick(int id) {
            switch (id) {
                // Each choice closes the header dialog; camera and gallery results go through the
                // crop step in onActivityResult.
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
     * Request codes must stay distinct from one another and from the other request codes, so
     * onActivityResult can tell the results apart.
     */
    private static final int SELECT_PIC_BY_TAKE_PHOTO = 116;

    private static final int SELECT_PIC_BY_PICK_PHOTO = 109;

    private static final int REQUEST_USER_INFO = 106;

    /**
     * Handler message code for one poll; it is removed and resent so that only one is pending at a
     * time.
     */
    private static final int REQUEST_NEW_MESSAGE = 105;


    private static final int COMPLETE_INFO_HEADER_TAKE_PHOTO = 110;

    private static final int COMPLETE_INFO_HEADER_PICK_PHOTO = 111;

    private static final int CROP_PHOTO = 112;


    private View.OnClickListener mNewAboutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The about-me tip slides out first; the new-messages screen opens 300 ms later so the
            // animation can play.
            Animation anim = AnimationUtils.loadAnimation(SnsTopicActivity.this, R.anim.slide_right_out);
            tv_about.startAnimation(anim);
            tv_about.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SnsTopicActivity.this, SnsNewMsgActivity.class);
                    intent.putExtra("module_type", moduleType);
                    intent.putExtra("cid", getCid());
                    intent.putExtra("uid", getUId());
                    startActivity(intent);

                }
            }, 300);
        }
    };

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Installed on iv_title_bar_right in setTopBarAndAction; initUIResource later removes
            // it from that view.
            switch (v.getId()) {
                case R.id.iv_title_bar_right:
                    Message msg = new Message();
                    msg.what = CODE_CHOOSE_IMAGE_DIALOG;
                    mHandler.sendMessage(msg);
                    break;

                default:
                    break;
            }
            return false;
        }

    };


    /**
     * Broadcast action watched by WeiXinShareReceiver.
     */
    private String ACTION_NAME = "weixin_share";

    private BroadcastReceiver WeiXinShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogManager.d("UI---->WeiXinShareReceiver action: " + action);
            if (action.equals(ACTION_NAME)) {
                // Removing the sticky broadcast keeps a later registration from receiving the same
                // event again.
                removeStickyBroadcast(intent);
                if (manager != null) {
                    // Each status flag awards points once (6 for one share type, 7 for the other)
                    // and is then cleared, so a repeated broadcast does not count it again.
                    if (manager.getWeiXinShareStatue()) {
                        // 表示用户向微信分享一次
                        shareGetPoint(6);
                        manager.setWeiXinShareStatue(false);

                    }
                    if (manager.getWeiXinCircleShareStatue()) {
                        // 表示用户向微信朋友圈分享一次
                        shareGetPoint(7);
                        manager.setWeiXinCircleShareStatue(false);
                    }
                }
            }

        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NAME);
        registerReceiver(WeiXinShareReceiver, intentFilter);
    }

    /**
     * 分享成功，把mid传到给服务器
     */
    private void tellServerShareMessage(final int mid) {
        // Reports the shared topic and applies the server's new total share count to its row.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(getCid()));
        map.put("uid", String.valueOf(getUId()));
        map.put("mid", String.valueOf(mid));
        map.put("username", manager.getUserCentreName(manager.getUserNewId()));
        map.put("userphoto", manager.getUserHeadPhotourl(manager.getUserNewId()));
        final String json = new Gson().toJson(map);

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

                                // A missing or non-numeric allShareCount throws here and is
                                // caught, leaving the row unchanged.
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


    private void MessageUpdateCount(final String cid, final String max_mid) {
        // Asks how many topics are newer than max_mid, how often to poll, and how many about-me
        // messages are waiting.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("cid", cid);
        map.put("mid", max_mid);
        map.put("uid", String.valueOf(getUId()));
        final String json = new Gson().toJson(map);
        HttpManager.postAsync(30000L, Constants.SNSC_SERVER_DOMAIN + "MessageUpdateCountInfo", json,
                new HttpManager.ResultCallback<MessageUpdateCountEntity>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(MessageUpdateCountEntity response) {
                        if (response != null && response.isResult() &&
                                response.getData() != null) {
                            // pollTime is in seconds: 30 gives 30000 ms; 0 gives 0, which stops
                            // rescheduling in onAfter.
                            mGetTopicCountPeriod = response.getData().getPollTime() * 1000;
                            newTopicCount = response.getData().getUpdateCount();
                            // The banner shows with the count when newer topics exist and hides
                            // otherwise.
                            if (newTopicCount > 0) {
                                new_msg.setVisibility(View.VISIBLE);
                                new_msg_count.setText("有" + newTopicCount + "条新话题等待更新...");
                            } else {
                                new_msg.setVisibility(View.GONE);
                            }
                            int count = response.getData().getAboutMeCount();
                            // The about-me tip animates in only when not already visible, so
                            // repeated polls do not restart it.
                            if (count > 0 && !tv_about.isShown()) {
                                tv_about.setText(String.format(getString(R.string.sns_about_me_new_message), count));
                                Animation animation = AnimationUtils.loadAnimation(SnsTopicActivity.this, R.anim.slide_right_in);
                                tv_about.startAnimation(animation);
                                tv_about.setVisibility(View.VISIBLE);
                                tv_about.setOnClickListener(mNewAboutOnClickListener);
                            }
                        } else {
                            new_msg.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAfter() {
                        // The next poll is scheduled here rather than in onResponse, so only a
                        // positive period while the activity is alive keeps the loop going.
                        if (isActivityRunning && mGetTopicCountPeriod > 0) {
                            updateCountPolling(mGetTopicCountPeriod);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                    }
                });
    }

    private void messageInfoUpdate(final List<SnsTopicDetailsEntity> topicDetails) {
        // Sends the mids of the rows just read so the server can report their current state; an
        // empty or null list sends nothing.
        if (topicDetails != null && !topicDetails.isEmpty()) {
            JSONObject json = new JSONObject();
            try {
                json.put("ecid", "690597");
                json.put("moduleType", String.valueOf(moduleType));
                JSONArray mids = new JSONArray();
                for (SnsTopicDetailsEntity entity : topicDetails) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mid", entity.getMid());
                    mids.put(jsonObject);
                }
                json.put("info", mids);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            HttpManager.postAsync(30000L, Constants.SNSC_SERVER_DOMAIN + "MessageInfoUpdate", json.toString(),
                    new HttpManager.ResultCallback<MessageInfoUpdateEntity>() {

                        @Override
                        public void onBefore(Request request) {
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(MessageInfoUpdateEntity response) {
                            if (response != null && response.isResult()) {
                                // The adapter merges the server data into these rows and returns
                                // the ones it changed.
                                List<SnsTopicDetailsEntity> dataModified = mAdapter.updateList(response.getData(), topicDetails);
                                // Changed rows are ordered by istop ascending before being written
                                // back to the database.
                                Collections.sort(dataModified, new Comparator<SnsTopicDetailsEntity>() {
                                    @Override
                                    public int compare(SnsTopicDetailsEntity a, SnsTopicDetailsEntity b) {
                                        int compareTo;
                                        if (!StringUtil.isNullOrEmpty("" + a.getIstop())
                                                && !StringUtil.isNullOrEmpty("" + b.getIstop())) {
                                            Long istop1 = Long.parseLong("" + a.getIstop());
                                            Long istop2 = Long.parseLong("" + b.getIstop());
                                            compareTo = istop1.compareTo(istop2);
                                        } else {
                                            compareTo = 1;
                                        }
                                        return compareTo;
                                    }
                                });
                                // Each changed row is written back to the cache, so later pages
                                // read from it are current.
                                if (dataModified != null && !dataModified.isEmpty()) {
                                    for (SnsTopicDetailsEntity entity : dataModified) {
                                        SnsTopicListManager.updateTopic(SnsTopicActivity.this, moduleType, getUId(), getCid(), entity);
                                    }
                                }
                                // 服务器标记为非正常状态的话题从本地删除
                                if (response.getData() != null && response.getData().getMInfo() != null
                                        && !response.getData().getMInfo().isEmpty()) {
                                    for (MessageInfoUpdateEntity.MInfoEntity mInfoEntity : response.getData().getMInfo()) {
                                        // Any state other than 0 removes that topic from the local
                                        // cache.
                                        if (mInfoEntity.getState() != 0) {
                                            SnsTopicListManager.deleteTopic(SnsTopicActivity.this, moduleType,
                                                    String.valueOf(getUId()), getCid(), Integer.valueOf(mInfoEntity.getMid()));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                        }
                    });
        }
    }

    // 补全资料相关
    private void showCompleteInfoDailog() {
        // A new dialog is built each time with the current avatar; the confirm button goes to
        // updateHeaderIconAndNickName.
        mCompleteInfoDialog = new DialogCompleteInfo(this);
        mCompleteInfoDialog.setUserHeaderIcon(manager.getUserHeadPhotourl(manager.getUserNewId()));
        mCompleteInfoDialog.setCallBack(mCompleteInfoDialogClickListener);
        mCompleteInfoDialog.showDialog();
    }

    private void showSetHeaderDailog() {
        // Choices are handled by mSetHeaderDialogClickListener.
        mSetHeaderDialog = new DialogCompleteInfoSetHeader(this);
        mSetHeaderDialog.setCallBack(mSetHeaderDialogClickListener);
        mSetHeaderDialog.showDialog();
    }

    /** Starts cropping a header photo (CROP_PHOTO); answers the file the crop goes to. */
    public static Uri startPhotoZoom(Activity activity, Uri uriInput) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriInput, "image/*");
        intent.putExtra("crop", "true");
        // Square crop scaled to 640 × 640, written to a file rather than returned in the intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Fixed output file temp.jpg under TT_DOWNLOAD_ROOT; upLoadeImg uploads the same file.
        Uri uri = Uri.parse("file://" + Constants.TT_DOWNLOAD_ROOT + "temp.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, CROP_PHOTO);
        return uri;
    }


    static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // Returns null if the file cannot be opened.
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // 更新用户头像或者昵称
    private void updateHeaderIconAndNickName(String nickName) {
        InUpdateUserInfo updateInfo = new InUpdateUserInfo();
        updateInfo.setECID("690597");
        updateInfo.setMsisdn(manager.getUserNewPhone());
        updateInfo.setUserId(manager.getUserNewId());
        // The icon is sent only when an upload returned a URL; the name is always sent.
        if (!StringUtil.isNullOrEmpty(mHeaderTempIconUrl)) {
            updateInfo.setIcon(mHeaderTempIconUrl);
        }
        updateInfo.setName(nickName);
        updateInfo.setPlatform(5);
        updateUserInfo(updateInfo, nickName);
    }

    protected void updateUserInfo(InUpdateUserInfo in,
                                  final String nickName) {
        // Posts the profile update; onStart and onFinish bracket it with the loading dialog.
        APIClient.post("app/app_terminal_user!updateUserInfo.action", in,
                new AsyncHttpResponseHandler() {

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
                            BaseResponse response = JSON
                                    .parseObject(content, BaseResponse.class);
                            if (response.isSuccess()) {
                                mCompleteInfoDialog.dismiss();
                                // A saved profile resumes the pending action: sharingTag 1 opens
                                // the share dialog for mTempPosition, and 2 likes mTempLikeMid
                                // with the new name.
                                if (sharingTag == 1) {
                                    if (mTempPosition != -1) {
                                        showShareDialog(mTempPosition);
                                    }
                                } else if (sharingTag == 2) {
                                    String phone = manager.getUserNewPhone();
                                    mSnsManager.postLike(getCid(), mTempLikeMid, getUId(), phone, nickName, moduleType);


                                }
                                // The new avatar and name are stored locally, so the next share or
                                // like check finds a complete profile; sharingTag is then cleared.
                                if (!StringUtil.isNullOrEmpty(mHeaderTempIconUrl)) {
                                    manager.setUserHeadPhotourl(manager.getUserNewId(), mHeaderTempIconUrl);
                                }
                                manager.saveUserCentreName(manager.getUserNewId(), nickName);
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
                        if (!NetUtils
                                .isNetworkAvailable(SnsTopicActivity.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    }
                });
    }

    /** Uploads the cropped header photo and shows it in the dialog; iconUrl gets its URL, "" if none. */
    static void upLoadeImg(final BaseFragmentActivity activity, PreferencesManager manager,
                           final DialogCompleteInfo dialog, final Bitmap bmp, final CallBack iconUrl) {
        // Query tail carrying the user's phone and id; the request uploads the cropped temp.jpg
        // file, while bmp is used only for the dialog preview.
        String urlEnd = "ECID=690597&Msisdn=" + manager.getUserNewPhone()
                + "&UserId=" + manager.getUserNewId() + "&Platform=5";
        Task_finder mFLPTask = new Task_finder(
                Constants.Usercentre.WEWAP_HOST_URL + "app/upload!index.action?", urlEnd, new File(
                Constants.TT_DOWNLOAD_ROOT, "temp.jpg"), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                activity.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                activity.hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                try {
                    OutUploadPic uploadResult = JSON.parseObject(content, OutUploadPic.class);
                    if (uploadResult.isSuccess()) {
                        // iconUrl always receives a value after a reply: the URL, or "" on an
                        // empty URL, a failure notice or a parse error.
                        if (!TextUtils.isEmpty(uploadResult.getBean().getIcon())) {
                            dialog.setUserHeaderBitmapIcon(bmp);
                            iconUrl.doCallBack(uploadResult.getBean().getIcon());
                        } else {
                            iconUrl.doCallBack("");
                        }
                    } else {
                        activity.showToast(uploadResult.getNotice());
                        iconUrl.doCallBack("");
                    }
                } catch (Exception e) {
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        EasyToast.showShort(R.string.global_failed_network);
                    }
                    iconUrl.doCallBack("");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (!NetUtils
                        .isNetworkAvailable(activity)) {
                    EasyToast.showShort(R.string.global_failed_network);
                }
            }
        });
        // Runs the upload task; results arrive in the handler above.
        mFLPTask.execute(new Void[0]);
    }


    public void sendPics(final Map<String, String> map, final int mid) {
        // Status codes passed to the adapter here: 1 while sending, 2 sent, 3 failed. mid is the
        // row's temporary negative mid.
        final String json = new Gson().toJson(map);

        // 180-second timeout, to allow for image and voice payloads.
        HttpManager.postAsync(180000L, Constants.SNSC_SERVER_DOMAIN + "publishmessage", json,
                new HttpManager.ResultCallback<Response<Map<String, String>>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        mAdapter.changedSendStatusNew(mid, 3);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response<Map<String, String>> response) {
                        if (response.isSuccess() && response.getData() != null) {

                            mAdapter.changedSendStatusNew(mid, 2);
                            // A successful post clears the shared image and contact selections.
                            Bimp.tempSelectBitmap.clear();
                            NowContackList.mNowSelectContact.clear();
                            Map<String, String> data = response.getData();

                            String newMid = data.get("mid");
                            String topicUrl = "" + data.get("topicUrl");
                            String voiceUrl = data.get("voiceurl");
                            String imgurl = data.get("imgurl");
                            String phomeModel = data.get("phoneModel");
                            if (StringUtil.isNullOrEmpty(voiceUrl)) {
                                voiceUrl = "";
                            }


                            // Re-keys the row from the temporary mid to the server mid and fills
                            // in its image, topic, voice and phone model data; the database row is
                            // updated to match.
                            mAdapter.resetMidNew(getUId(), Integer.valueOf(newMid) ,String.valueOf(mid),imgurl,topicUrl,voiceUrl,phomeModel);

                            SnsTopicListManager.updateTopicStatus(
                                    SnsTopicActivity.this, moduleType, getUId(), getCid(), Integer.parseInt(newMid), mid);

                            // A gap above the pre-publish maximum fetches the topics posted in
                            // between: currMaxMid 100 and newMid 104 give size 3, asking for 3
                            // topics after mid 100. Nothing is fetched when currMaxMid is 0.
                            if (Integer.valueOf(newMid) - currMaxMid > 1 && currMaxMid != 0) {
                               int size = Integer.valueOf(newMid) -currMaxMid -1;
                                currPage = 0;
                                loadData(true, String.valueOf(getCid()), String.valueOf(currMaxMid), "690597",
                                        "new", getSortType(), getUId(), String.valueOf(size));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.changedSendStatusNew(mid, 3);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        mAdapter.changedSendStatusNew(mid, 1);
                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    public void checkPublishStatus(List<SnsTopicDetailsEntity> pendingArray) {
        // Keeps the list so the SEND_ERROR handler can resend whatever is left in it.
        topicDetails=pendingArray;

        if (topicDetails == null || topicDetails.isEmpty()) {
            return;
        }

        // 查询各个消息的状态
        JSONObject json = new JSONObject();
        try {
            json.put("ecid", "690597");

            JSONArray mids = new JSONArray();
            for (SnsTopicDetailsEntity entity : topicDetails) {
                JSONObject jsonObject = new JSONObject();
                // Each topic is identified by uid and clientTimestamp, the same pair sendTopicNew
                // sent when publishing.
                jsonObject.put("uid", entity.getUid());
                jsonObject.put("clientTimestamp", entity.getAddtime());
                mids.put(jsonObject);
            }
            json.put("info", mids);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        HttpManager.postAsync(120000L, Constants.SNSC_SERVER_DOMAIN + "CheckPublishStatus", json.toString(),
                new HttpManager.ResultCallback<Response<Map<String, Object>>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response<Map<String, Object>> response) {

                        // Reply keys have the form "uid_timestamp" and map to the confirmed mid
                        // and its URLs; a topic absent from the reply stays pending.
                        if (response.isSuccess() && response.getData() != null) {

                            Map<String, Object> data = response.getData();
                            Set<String> mapSet = data.keySet();
                            Iterator<String> tempIterator = mapSet.iterator();

                            int currentMaxMid = 0;
                            // The cached maximum is read before the re-keying below, so the topics
                            // confirmed now are not yet counted in it.
                            currMaxMid=getMaxMId();

                            while (tempIterator.hasNext()) {

                                String key = tempIterator.next();
                                LinkedTreeMap itemData = (LinkedTreeMap) data.get(key);

                                if (!itemData.isEmpty()) {
                                    // Gson parses JSON numbers as Double; DecimalFormat("0") turns
                                    // 123.0 into "123".
                                    Double midDouble = (Double) itemData.get("mid");
                                    DecimalFormat df = new DecimalFormat("0");//格式化
                                    int mid = Integer.parseInt(df.format(midDouble));

                                    // Tracks the largest confirmed mid for the gap fetch after the
                                    // loop.
                                    if (currentMaxMid < mid) {
                                        currentMaxMid = mid;
                                    }

                                    String imgurl = itemData.get("imgurl") + "";
                                    String topicUrl = itemData.get("topicUrl") + "";
                                    String voiceurl = itemData.get("voiceurl") + "";
                                    String phomeModel = itemData.get("phoneModel") + "";


                                    // Key "12_1000" gives uid 12 and clientTimestamp "1000"; a uid
                                    // that fails to parse falls back to the current user.
                                    String[] keyArray = key.split("_");

                                    int uid = -1;
                                    String clientTimestamp = "";
                                    if (keyArray.length == 2) {
                                        if (!StringUtil.isNullOrEmpty(keyArray[0])) {
                                            try {
                                                uid = Integer.parseInt(keyArray[0]);
                                            } catch (Exception e) {
                                                uid = getUId();
                                            }
                                        }
                                        clientTimestamp = keyArray[1];
                                    }

                                    mAdapter.resetMidNew(uid, mid, clientTimestamp, imgurl, topicUrl, voiceurl, phomeModel);
                                    // Rebuilds the temporary mid as the negated timestamp,
                                    // matching the entity.setMid(0 - addtime) rule in
                                    // onActivityResult, so the cache row is found.
                                    int tempMid = 0 - Integer.parseInt(clientTimestamp);
                                    SnsTopicListManager.updateTopicStatus(SnsTopicActivity.this,
                                            moduleType, getUId(), getCid(), mid, tempMid);



                                    // Walks backwards so removing an element does not shift the
                                    // ones not yet visited.
                                    for (int i = topicDetails.size() - 1; i >= 0; i--) {
                                        SnsTopicDetailsEntity entity = topicDetails.get(i);
                                        if (uid == entity.getUid() &&
                                                clientTimestamp.equals(entity.getAddtime())) {
                                            topicDetails.remove(i);
                                        }
                                    }
                                }
                            }
                            // Same gap rule as in sendPics, using the largest confirmed mid.
                            if (currentMaxMid - currMaxMid > 1 && currMaxMid != 0) {
                                int size = currentMaxMid -currMaxMid -1;
                                currPage = 0;
                                loadData(true, String.valueOf(getCid()), String.valueOf(currMaxMid), "690597",
                                        "new", getSortType(), getUId(), String.valueOf(size));
                            }
                            // Posted after all confirmed topics are removed, so only unconfirmed
                            // ones are resent.
                            Message message = Message.obtain();
                            message.what = SEND_ERROR;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }


    /**
     * 停止语音播放
     *
     * @return 是否停止了正在播放的语音
     */
    public boolean stopMediaPlayer() {
        boolean isPlaying = false;
        if (mIvVoicePlayer != null) {
            // Releases playback, clears the entity's playing flag, resets the icon and drops the
            // reference, so the next tap starts fresh.
            snscPlayRecord.release();
            SnsTopicDetailsEntity tag = (SnsTopicDetailsEntity) mIvVoicePlayer.getTag();
            tag.isPlayingAnim=false;
            mIvVoicePlayer.setImageResource(R.drawable.module_snsc_player_animation);
            mIvVoicePlayer = null;
            isPlaying = true;
        }
        return isPlaying;
    }

}
