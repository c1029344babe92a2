/*
 * Runs a customer-service chat screen with one tab per service agent, the chat history with the
 * chosen agent, and sending and receiving of that agent's messages. The agent list comes first
 * from a cached JSON file and then from the server. initCustomerService builds the tab strip
 * through prepareServiceKindsLayout and opens a tab with setTab, which reloads history from the
 * local database and may start polling. A background LongConnectionTask posts to the push endpoint
 * in a loop, stores each batch in the database and hands it to a weak-reference Handler, which
 * appends the open agent's messages on the UI thread. Outgoing text or pictures are stored first
 * under a time-based guid and then sent, and the server reply replaces the guid with the server
 * msgId and sets a status in both the database and mDataArrays.
 */
package com.evdazo.f3.android.module.csa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.evdazo.f3.android.corea.entity.push.base.BaseReceiverEntity;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.corea.ui.MsgInput.MsgInputFragment;
import com.evdazo.f3.android.corea.ui.MsgInput.OnMsgListener;
import com.evdazo.f3.android.module.csa.bean.SendMsgResultBean;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.Utils;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec690597.android.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the message-input listener through the two onSend methods and the pull-to-refresh
 * listener through onRefresh. It is also the click listener of every tab button, through onClick.
 */
public class CsMainUI extends BaseFragmentActivity implements OnMsgListener, PullToRefreshBaseNew.OnRefreshListener {

    private PullToRefreshListView mPullToRefreshListView;

    /**
     * These are the what codes the polling thread posts to the handler. Only
     * MAKE_LONG_CONNECTION_SUCCESS has a case in handleMessage, so the fail code arrives but
     * triggers nothing.
     */
    private static final int MAKE_LONG_CONNECTION_SUCCESS = 6;
    private static final int MAKE_LONG_CONNECTION_FAIL    = 9;
    /**
     * Page size for every database read of messages, both the first load of a tab and each
     * pull-to-refresh page.
     */
    private static final int MESSAGE_SIZE_PICK            = 10;

    /**
     * Request code for the image chooser started by pickPic, matched again in onActivityResult.
     */
    private static final int REQUEST_PICK_PICTURE = 101;
    private String           imgUrl;

    /*** 客户服务分类栏的背景 */
    private ImageView            ivBannerBg;
    private LinearLayout         linearLayout;
    /**
     * Tab buttons, added in the same order as customerServices, so index j of one matches index j
     * of the other. The message parsers and setTab rely on that match to find an agent's name and
     * icon.
     */
    private List<Button>         layoutList;
    private HorizontalScrollView scrollView;
    /**
     * Tab the underline last slid to. It is null until the first changeTab, which then slides from
     * x 0 instead of from a previous tab.
     */
    private Button               lastButton;
    /**
     * Width given to every tab and to the underline image. prepareServiceKindsLayout recomputes it
     * on each rebuild.
     */
    private int                  buttonWidth;
    /**
     * Window x positions of the previous and the new tab, filled by changeTab just before the
     * underline animation.
     */
    private int                  startX, toX;
    /**
     * Last button passed to setTab, compared by identity. After a rebuild the new buttons never
     * equal it, so the first setTab on the new strip always runs.
     */
    private Button               curButton;
    /**
     * Agent id of the open tab, which is also the id of its button. It is 0 before any choice and
     * -1 from a push with no readable csid. The polling thread reads it on every round.
     */
    private int                  curCsId;

    /**
     * Messages shown in the list, oldest first. It is passed to every ChatMsgViewAdapter built
     * here and edited in place, and each edit is followed by a notify call on mAdapter.
     */
    private List<ChatMsgItem>     mDataArrays                = new ArrayList<ChatMsgItem>();
    private ChatMsgViewAdapter    mAdapter;
    private ListView              listView;
    /**
     * Static loop flag of the polling task. It is set true when a task begins and false in
     * onDestroy, and because it is static every task in the process checks the same flag.
     */
    private static boolean        isRunning                  = false;
    /**
     * Last guid handed out by createNewMsg. Being static, it keeps guids rising across instances
     * of this screen in one process.
     */
    private static long           lastGuid;
    /**
     * Pause between poll rounds in milliseconds. parseComeMessage overwrites it from the server's
     * pollTime, and a value of 0 or less ends the loop after the current round.
     */
    private static int            mLongConnectPeriodTime     = 1000;
    private PreferencesManager    manager;
    /**
     * Path of the cached agent-list file, set in initUIData and kept per module type.
     */
    private String                sell_service_cache_path    = "";
    /**
     * In-memory copy of the cache file text, filled the first time getLocalSellService finds it
     * empty.
     */
    private String                sell_service_local         = "";
    /**
     * Last parsed server reply. It is shared by the agent-list callback and the confirm callback.
     */
    protected JSONObject          jsonResult;
    /**
     * Raw body of the last poll reply, written from the polling thread.
     */
    public String                 line;

    /**
     * Menu info of the row last long-pressed. It is set in onCreateContextMenu and read in
     * onContextItemSelected.
     */
    AdapterView.AdapterContextMenuInfo info;
    /**
     * Index of the open tab in layoutList and customerServices. setTab sets it before
     * addMessageToChatList uses it for the agent icon.
     */
    private int                        position;

    /**
     * Parsed agent list. It stays null until the first initCustomerService, so the parsers' name
     * lookup and addMessageToChatList need that call first.
     */
    private List<CustomerService> customerServices = null;

    /**
     * Created during field setup, so the Handler binds to the thread that builds the activity and
     * its messages run on that thread.
     */
    private Handler handler = new WeakReferenceHandler(this);
    /**
     * Module type from the intent, default 0. It keys the message table, the cache file name and
     * the server URLs.
     */
    private int moduleType;

    private View mMsgEtView;
    private MsgInputFragment mMsgInputFragment;

    /**
     * Keeps only a weak reference to the activity, so a message still queued from the polling
     * thread does not hold a closed screen in memory. Messages that arrive after the activity is
     * gone or finishing are dropped.
     */
    private static class WeakReferenceHandler extends Handler {

        WeakReference<CsMainUI> mWeakReference;

        WeakReferenceHandler(CsMainUI activity) {
            mWeakReference = new WeakReference<CsMainUI>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MAKE_LONG_CONNECTION_SUCCESS:
                CsMainUI activity = mWeakReference.get();
                if ((activity != null) && !activity.isFinishing()) {
                    // msg.obj is the list that parseComeMessage produced on the polling thread.
                    // Only the success code carries it, which is why the cast is done inside this
                    // case.
                    @SuppressWarnings("unchecked")
                    List<ChatMsgItem> comeItem = (List<ChatMsgItem>) msg.obj;
                    activity.addMessageToChatList(comeItem);
                }
                break;
            }
        }
    }

    /**
     * Controls whether the no-more toast may still show. It is reset to true on data setup and on
     * each tab change, and cleared after the toast has shown once.
     */
    private boolean isShowMore = true;

    /**
     * Finds the views and wires the list listeners and the input fragment. It then takes the agent
     * id from a push intent and the title from the intent, loads the data, and calls super last.
     */
    @Override
    public void initUIResource() {

        setContentView(R.layout.module_csa_csalist);
        moduleType = getIntent().getIntExtra("module_type", 0);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.csa_listview);
        mPullToRefreshListView.setOnRefreshListener(this);

        listView = mPullToRefreshListView.getRefreshableView();

        mMsgEtView = findViewById(R.id.msg_et);
        mMsgInputFragment = (MsgInputFragment) getSupportFragmentManager()
            .findFragmentById(R.id.msg_fragment);

        // A ListView keeps only one scroll listener, so initUIData replaces this one when there is
        // no cached agent list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Utils.hideSoftKeybord(CsMainUI.this, mMsgEtView);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // Returning false leaves the touch to the list, so it still scrolls while the panels
        // close.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CsMainUI.this.mMsgInputFragment.hideFaceAndKeyBoard();
                return false;
            }
        });

        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalview);
        ivBannerBg = (ImageView) findViewById(R.id.imageView_banner_bg);

        // Only a push launch preselects an agent. Otherwise curCsId stays 0 and
        // initCustomerService falls back to the first tab unless an agent has csid 0.
        if (isFromPushMessage()) {
            curCsId = getCsidFromIntent();
        }

        // The title is set only when the extra is present. A null or empty value sets an empty
        // title.
        if (getIntent().hasExtra("title")){
            String title = getIntent().getStringExtra("title");
            if ( StringUtil.isNullOrEmpty(title)) {
                title = "";
            }
            tbSetBarTitleText(title);
        }

        initUIData();

        super.initUIResource();
    }
    
    /**
     * Reads the push from the key_message extra, parses its content JSON with Gson, then parses
     * the nested data string again to get csid. It returns -1 when the extra, content or data is
     * missing or empty. Any cast or parse failure, including a missing custom content object, is
     * caught and also gives -1. For example, a data string of {"csid":5} yields 5.
     */
    private int getCsidFromIntent(){
        int csid = -1;
        try {
            /** 获取消息设置 */
            MiPushMessage miPushMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
            if (miPushMessage != null) {
                String msgContent = miPushMessage.getContent();
                if (!StringUtil.isStringEmpty(msgContent)) {
                    BaseReceiverEntity baseReceiverEntity = new Gson().fromJson(msgContent, BaseReceiverEntity.class);
                    BaseReceiverEntity.CustomMessage customContent = baseReceiverEntity.getCustom_content();
                    String data = customContent.getData();
                    if (!StringUtil.isStringEmpty(data)) {
                        CsPushMessage message = new Gson().fromJson(data, CsPushMessage.class);
                        csid = message.getCsid();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return csid;
    }

    /**
     * A push launch is recognised only by the presence of the extra, not by its contents.
     */
    private boolean isFromPushMessage(){
        return getIntent().hasExtra("key_message");
    }

    /**
     * When the screen was opened from a push, the app home screen is started before this activity
     * finishes.
     */
    @Override
    public void finish() {
        if ( isFromPushMessage()){
            Engine.showAppHome(this);
        }
        super.finish();
    }

    /**
     * Prepares the message table and the adapter, shows the cached agent list at once when there
     * is one, and then always asks the server. A server reply that differs from the cache rebuilds
     * the tabs a second time. Any exception here is only logged, which can leave the screen partly
     * set up.
     */
    public void initUIData() {
        isShowMore = true;

        try {
            DataBaseHelper db = new DataBaseHelper(getApplicationContext());

            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager = new PreferencesManager(CsMainUI.this);
            // The last argument is true only until the preference below is set, so whatever the
            // flag triggers in createMessageTable happens once per install.
            CsaDatabase.createMessageTable(moduleType,
                                           "" + manager.getUserNewId(),
                                           db.getWritableDatabase(),
                                           !manager.getIsCsaDbTableUpdateed());
            manager.setIsCsaDbTableUpdateed(true);
            
            // Each module type gets its own cache file because moduleType is part of the hashed
            // text. For example, module type 2 hashes "getcustomerservice2".
            sell_service_cache_path = Constants.TT_IMG_CACHE_FOLDE
                    + StringUtil.toMD5("getcustomerservice" + moduleType);
            // This first adapter shows an empty list until setTab builds a new adapter with the
            // chosen agent's history.
            mAdapter = new ChatMsgViewAdapter(CsMainUI.this, mDataArrays);
            listView.setAdapter(mAdapter);
            
            // getLocalSellService reads the file only once. The second call here returns the copy
            // it kept in memory.
            if (!StringUtil.isNullOrEmpty(getLocalSellService())) {
                JSONObject cachedServices = new JSONObject(getLocalSellService());
                initCustomerService(cachedServices);
            } else {
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        hideInputMethod();
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });
            }
            // The server is asked in both branches, so a cached list is shown first and replaced
            // only if the reply differs.
            getCustomerServiceFromServer();

            // Long-pressing a row opens the delete, copy and resend menu built in
            // onCreateContextMenu.
            registerForContextMenu(listView);
        } catch (Exception e) {
            LogManager.logEx(e);
        }
    }

    /**
     * Parses the agent list, builds the tabs, and opens the tab whose csid equals curCsId, or the
     * first tab when none matches because index stays 0. It then starts a poll task. An empty list
     * only shows a toast and leaves the tabs and polling unchanged. For example, with curCsId 7
     * and agents 3, 7 and 9, index becomes 1.
     */
    private void initCustomerService(JSONObject jsonResult) {
        customerServices = getSellServiceKinds(jsonResult);

        if (customerServices.size() == 0) {
            showToast("暂无新信息");
        } else {

            prepareServiceKindsLayout(customerServices);
            int index = 0;
            for (int i = 0; i < customerServices.size(); i++) {
                if (curCsId == customerServices.get(i).getCsId()) {
                    index = i;
                    break;
                }
            }
            setTab(layoutList.get(index));
            makeLongConnection();
        }
    }

    /**
     * Appends only items whose csId is the open agent's, since a poll batch can carry other
     * agents' messages. Those other messages are already in the database and appear when their tab
     * is opened. The list is then scrolled to its last row.
     */
    protected void addMessageToChatList(List<ChatMsgItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCsId() == curCsId) {
                mDataArrays.add(list.get(i));
            }
        }

        // Invalidating before the change notice makes the list rebuild its rows instead of reusing
        // their current state.
        mAdapter.notifyDataSetInvalidated();

        mAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);

    }

    /**
     * Replaces the shown messages with the newest page for curCsId from the database and sets a
     * new adapter that carries the icon of the agent at position. position must already index the
     * tab for curCsId, which setTab ensures before calling this.
     */
    protected void addMessageToChatList() {
        mDataArrays.clear();
        mDataArrays.addAll(getLocalMessageFromDB(curCsId));
        mAdapter = new ChatMsgViewAdapter(CsMainUI.this, mDataArrays);
        mAdapter.setIconUrl(customerServices.get(position).getIconUrl());
        listView.setAdapter(mAdapter);
        listView.setSelection(listView.getCount() - 1);

    }

    /**
     * Looks up the highest msgId stored for this agent and user and reads up to MESSAGE_SIZE_PICK
     * messages from it. It passes false where loadMore passes true for older pages.
     */
    protected List<ChatMsgItem> getLocalMessageFromDB(int curCsId) {
        int maxMsgId = MessageManager.getMaxMsgId(this, moduleType, curCsId, "" + manager.getUserNewId());

        return MessageManager.getMessageListFromDB(this,
                                                   moduleType,
                                                   curCsId,
                                                   maxMsgId,
                                                   MESSAGE_SIZE_PICK,
                                                   false,
                                                   ""+manager.getUserNewId());
    }

    /**
     * Requests the agent list for this user and module type. A result-true reply that differs,
     * ignoring case, from the cached text rebuilds the tabs and is written to the cache file,
     * while an equal reply changes nothing. A result-false reply shows a network toast only when
     * no network is present. A transport failure shows a failure toast.
     */
    private void getCustomerServiceFromServer() {
        try {
            JSONObject request = new JSONObject();
            request.put("ECID", "690597");
            request.put("IMEI", Constants.imei);
            request.put("Msisdn", manager.getUserId(""));

            NetController.getCustomerServiceFromServer(manager.getUserId(""), Integer.toString(moduleType), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        jsonResult = new JSONObject(content);
                        if ((jsonResult != null) && jsonResult.getBoolean("result")) {
                            // The cache file is written from this same toString form, so the
                            // comparison is between texts produced the same way.
                            if (!jsonResult.toString().equalsIgnoreCase(getLocalSellService())) {
                                LogManager.d("更新本地");
                                // The tabs are rebuilt before the file is written, so a failed
                                // write still leaves the new tabs on screen.
                                initCustomerService(jsonResult);
                                FileUtils.writeFile(jsonResult.toString(), sell_service_cache_path, "utf-8");
                            } else {
                                LogManager.d("本地与服务器一致，不需要更新");
                            }
                        } else if (!NetUtils.isNetworkAvailable(CsMainUI.this)) {
                            EasyToast.showShort(R.string.global_failed_network);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showToast("获取客服人员失败");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Turns each entry of the info array into a CustomerService. csid, ecid, eccid, duty, name and
     * ordernum are required, while status and iconurl default to 0 and an empty string. A missing
     * info array or a missing required key stops the loop, and the entries read so far are
     * returned. The result can therefore be shorter than the array or empty, but it is never null.
     */
    protected List<CustomerService> getSellServiceKinds(JSONObject jsonObject) {
        List<CustomerService> customerServiceKindsList = new ArrayList<CustomerService>();

        try {
            JSONArray infoArray = jsonObject.getJSONArray("info");
            if (infoArray.length() > 0) {
                for (int i = 0; i < infoArray.length(); i++) {
                    JSONObject service = infoArray.getJSONObject(i);
                    int csid = service.getInt("csid");
                    String ecid = service.getString("ecid");
                    String eccid = service.getString("eccid");
                    String duty = service.getString("duty");
                    String name = service.getString("name");
                    int orderNum = service.getInt("ordernum");
                    int status = service.optInt("status");
                    String iconUrl = service.optString("iconurl");

                    customerServiceKindsList.add(new CustomerService(csid,
                                                                     ecid,
                                                                     eccid,
                                                                     duty,
                                                                     name,
                                                                     orderNum,
                                                                     status,
                                                                     iconUrl));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerServiceKindsList;
    }

    /**
     * Slides the tab underline. Any running animation is cleared first so the new slide starts
     * from startX instead of fighting the old one.
     */
    static class MoveBg {
        public static void moveBackBg(View v, int startX, int toX, int startY, int toY) {
            try {
                if (v.getAnimation() != null) {
                    v.clearAnimation();
                }
                TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
                // The slide lasts 200 milliseconds.
                anim.setDuration(200);
                // 动画终止时停留在最后一帧~不然会回到没有执行前的状态
                anim.setFillAfter(true);
                v.startAnimation(anim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void search(View view) {
        }
    }

    /**
     * Returns the cached agent-list text and reads the file only while the in-memory copy is
     * empty. Once read, the text is kept for the life of this instance. The result stays empty
     * when the file does not exist, and a read exception is caught.
     */
    private String getLocalSellService() {
        try {
            if (StringUtil.isNullOrEmpty(sell_service_local)) {
                File f = new File(sell_service_cache_path);
                if (f.exists()) {
                    sell_service_local = FileUtils.readFile(sell_service_cache_path, "utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sell_service_local;
    }

    /**
     * Set in initUIData. hideInputMethod assumes that has happened.
     */
    InputMethodManager imm;

    /**
     * Hides the soft keyboard only when some view has focus and is attached to a window. Otherwise
     * there is no token to pass.
     */
    private void hideInputMethod() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Offers delete, copy and resend for the pressed row, with item ids 0, 1 and 2 that
     * onContextItemSelected switches on. If the menu info is not adapter info, the method returns
     * before adding items, so no menu is shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        menu.setHeaderTitle(getString(R.string.plz_select));
        menu.add(0, 0, 0, "删除消息");
        menu.add(0, 1, 0, "复制内容");
        menu.add(0, 2, 0, "重新发送");

    }

    /**
     * Maps the pressed row to mDataArrays as info.position minus 1. For example, adapter position
     * 3 becomes index 2. An index outside the list throws, which is caught, and false is returned.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {

            int position = info.position - 1;
            ChatMsgItem chatItem;

            switch (item.getItemId()) {
            case 0:
                String id = mDataArrays.get(position).getId();
                // The row is removed from the list only after the database delete reports success,
                // so a failed delete leaves both in step.
                boolean result = MessageManager.deleteMsgFromDBById(this, id, moduleType, ""+manager.getUserNewId());
                if (result) {
                    mDataArrays.remove(position);
                    mAdapter.notifyDataSetChanged();
                    showToast("删除消息成功");
                } else {
                    showToast("删除消息失败");
                }
                return true;
            case 1:
                String str = mDataArrays.get(position).getMsgStr();
                // 得到剪贴板管理器
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(str);
                showToast("复制成功");
                return true;
            case 2:
                // Resend works for both failed and sent messages, because the menu does not check
                // the status.
                chatItem = mDataArrays.get(position);
                resendMessageToServer(chatItem);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets status 0, the same value createNewMsg gives a new message, so the row shows as sending
     * again until the reply calls updateMsgIdAndStatusByGuid.
     */
    private void resendMessageToServer(ChatMsgItem chatItem) {
        chatItem.setStatus(0);
        mAdapter.notifyDataSetChanged();

        // The current msgId is sent as the guid, so updateMsgIdInList finds the item again by that
        // id when the reply comes. A picture is sent again as a picture.
        if (TextUtils.isEmpty(chatItem.getImgurl())) {
            sendMsgToServer(chatItem.getMsgStr(), String.valueOf(chatItem.getMsgId()));
        } else {
            sendImgMsgToServer(chatItem.getImgurl(), String.valueOf(chatItem.getMsgId()));
        }

    }

    /**
     * Returns true when the view's id equals the id of any tab button, and those ids are agent
     * csids. It returns false while no tabs exist.
     */
    private boolean isClickTopBarView(View v) {

        if ((layoutList != null) && (layoutList.size() > 0)) {
            for (int i = 0; i < layoutList.size(); i++) {
                if (layoutList.get(i).getId() == v.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Most recent polling task. setTab cancels it on an agent change and onDestroy cancels it on
     * exit.
     */
    private LongConnectionTask longTask = null;

    /**
     * Builds the poll request body and runs a new LongConnectionTask on the thread-pool executor.
     * This keeps the never-ending loop from blocking other AsyncTasks on the default serial
     * executor. The csid here is only a first value, since the task refreshes it every round.
     * Exceptions while building are swallowed, and no task starts.
     */
    private void makeLongConnection() {
        try {
            JSONObject request = new JSONObject();
            request.put("conid", 1);
            request.put("ecid", "690597");
            request.put("imei", Constants.imei);
            request.put("msisdn", manager.getUserId(""));
            request.put("csid", curCsId);
            LogManager.d("GG", "长连接请求数据：" + request.toString());
            longTask = new LongConnectionTask();

            longTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

        } catch (Exception e) {
        }
    }

    /**
     * Sends a command of the given type through NotifyTransTask. For "confirm" with a non-empty
     * list, the message field holds the msgIds joined by commas in list order, so ids 12, 15 and
     * 20 give "12,15,20". A reply with result true is passed to parseConfirmMessage, and anything
     * else shows a failure toast.
     */
    protected void notifyServer(final List<ChatMsgItem> itemList, String type) {
        try {

            JSONObject request = new JSONObject();
            request.put("ECID", "690597");
            request.put("IMEI", Constants.imei);
            request.put("Msisdn", manager.getUserId(""));
            request.put("cmd", type);

            if (itemList != null && itemList.size() > 0) {
                if (type.equals("confirm")) {
                    String str = "";
                    if (itemList.size() > 1) {
                        for (int i = 0; i < itemList.size()-1; i++) {
                            str += itemList.get(i).getMsgId() + ",";
                        }
                        str += itemList.get(itemList.size()-1).getMsgId();
                    } else {
                        str += itemList.get(0).getMsgId();
                    }

                    request.put("message", str);
                }
            }

            LogManager.d("GG", "接收消息确认："+request.toString() );
            
            new NotifyTransTask().execute(new CallBack() {

                @Override
                public void doCallBack(Object result) {
                    try {
                        jsonResult = (JSONObject) result;
                        if ((jsonResult != null) && jsonResult.getBoolean("result")) {
                            LogManager.d("GG", "消息确认返回结果："+ result.toString() );
                            parseConfirmMessage(jsonResult);
                        } else {
                            showToast("确认消息失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, request, moduleType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tab buttons react. Other views that use this listener are ignored.
     */
    @Override
    public void onClick(View v) {

        if (isClickTopBarView(v)) {
            setTab((Button) v);
        }
    }

    /**
     * The chooser wraps the pick intent. The picked image comes back in onActivityResult under
     * REQUEST_PICK_PICTURE.
     */
    private void pickPic() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        intent.setAction(Intent.ACTION_PICK);
        Intent wrapperIntent = Intent.createChooser(intent, null);
        startActivityForResult(wrapperIntent, REQUEST_PICK_PICTURE);
    }

    /**
     * Polls the push endpoint on a background thread until isRunning turns false, the thread is
     * interrupted during its sleep, or the server's pause is 0 or less. Each round builds a new
     * HTTP client with 60-second connect and read timeouts, signs the JSON body into an Md5Verify
     * query value, posts it, reads the whole body, stores the parsed messages and posts them to
     * the handler. Every exception inside a round is swallowed, so the loop simply tries again
     * after the pause.
     */
    private class LongConnectionTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            HttpResponse httpResponse;
            JSONObject requestJson = (JSONObject) params[0];
            // Setting the static flag here also re-enables an older task still in its loop.
            isRunning = true;
            while (isRunning) {
                try {

                    requestJson.put("csid", curCsId);
                    BasicHttpParams httpParams = new BasicHttpParams();
                    int timeoutConnection = 60000;
                    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                    int timeoutSocket = 60000;
                    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                    final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                    // The signature is taken after csid is updated, so it is computed over the
                    // exact body that is posted.
                    String verify = "Md5Verify=" + Response.getVerify(requestJson);
                    String strUrl = Constants.GetCsaUrl("pushmessage", moduleType);
                    // Adds the signature as a new query parameter, using "&" when the URL already
                    // has a query and "?" otherwise.
                    if (strUrl.contains("?")) {
                        strUrl += "&" + verify;
                    } else {
                        strUrl += "?" + verify;
                    }

                    // sendPost returns null on any failure, and the reading below is then skipped
                    // for this round.
                    httpResponse = sendPost(httpClient, strUrl, requestJson.toString());

                    if (httpResponse != null) {

                        InputStream is = httpResponse.getEntity().getContent();
                        try {
                            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                            StringBuilder sb = new StringBuilder();
                            String s = rd.readLine();
                            while (s != null) {
                                sb.append(s);
                                s = rd.readLine();
                            }
                            // Lines are joined without separators, which is harmless for a JSON
                            // body.
                            CsMainUI.this.line = sb.toString();

                            // An empty body posts the fail code and skips parsing, so the pause
                            // stays as it was.
                            if (!CsMainUI.this.line.equals("")) {
                                List<ChatMsgItem> comeItem = parseComeMessage(CsMainUI.this.line);
                                
                                // Messages are stored before the UI sees them, so those for other
                                // agents, which addMessageToChatList drops, are still kept.
                                MessageManager.saveMessageToDB(CsMainUI.this, comeItem, moduleType, manager.getUserNewId()+"");
                                
                                if (comeItem != null && comeItem.size() > 0) {
                                    Message message = handler.obtainMessage();
                                    message.what = MAKE_LONG_CONNECTION_SUCCESS;
                                    message.obj = comeItem;
                                    message.sendToTarget();
                                }
                            } else {
                                handler.sendEmptyMessage(MAKE_LONG_CONNECTION_FAIL);
                            }
                        } catch (IOException ex) {
                        } finally {
                            // The stream is closed even when reading fails. A close failure is
                            // caught by the outer handler.
                            is.close();
                        }
                    }
                    // A new client is made each round, so its connections are shut down here
                    // rather than reused.
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                }

                // cancel(true) interrupts this thread. An interrupt caught in the sleep ends
                // doInBackground at once.
                try {
                    if (mLongConnectPeriodTime > 0) {
                        Thread.sleep(mLongConnectPeriodTime);
                    } else {
                        // A pause of 0 or less ends the loop after this round instead of polling
                        // without a break.
                        isRunning = false;
                    }

                } catch (InterruptedException e) {
                    return null;
                }
            }
            return null;
        }
    };

    /**
     * Parses a poll reply. pollTime is read before the result check, so even a result-false reply
     * changes the pause, and pollTime 3 gives 3000 ms. Each info entry becomes an incoming item
     * with msgType 0, named after the tab whose id equals its csid. A missing key or a non-numeric
     * msgid ends parsing with the items read so far, and a missing pollTime ends it before any
     * item. Runs on the polling thread.
     */
    @SuppressWarnings("unchecked")
    protected List<ChatMsgItem> parseComeMessage(String line) {
        List<ChatMsgItem> itemList = new ArrayList<ChatMsgItem>();

        if (line != null) {
            try {
                JSONObject object = new JSONObject(line);
                mLongConnectPeriodTime = object.getInt("pollTime") * 1000;

                if ((object != null) && object.getBoolean("result")) {
                    JSONArray infoArray = object.getJSONArray("info");

                    if (infoArray.length() > 0) {

                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject itemObject = infoArray.getJSONObject(i);
                            int conid = itemObject.getInt("conid");
                            String message = itemObject.getString("message");
                            int csid = itemObject.getInt("csid");
                            String messageid = itemObject.getString("msgid");
                            String addTime = itemObject.getString("addtime");
                            String imgurl = itemObject.getString("imgurl");

                            ChatMsgItem item = new ChatMsgItem();
                            item.setComMeg(true);
                            item.setConId(conid);
                            item.setCsId(csid);
                            item.setMsgId(Integer.valueOf(messageid));
                            item.setMsgStr(message);
                            item.setMsgType(0);
                            item.setAddTime(addTime);
                            item.setImgurl(imgurl);

                            // Relies on layoutList and customerServices sharing an order. With no
                            // matching tab, the item keeps no name.
                            for (int j = 0; j < layoutList.size(); j++) {
                                if (layoutList.get(j).getId() == csid) {
                                    item.setName(customerServices.get(j).getName());
                                    break;
                                }
                            }

                            itemList.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Shows the notice text from a confirm reply. A reply without notice is caught and shows
     * nothing.
     */
    protected void parseConfirmMessage(JSONObject jsonResult) {
        try {
            String notice = jsonResult.getString("notice");
            showToast(notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the text as milliseconds since the epoch and formats it in the device's default time
     * zone. Non-numeric text throws NumberFormatException to the caller.
     */
    @SuppressWarnings("static-access")
    private String getDate(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(Long.parseLong(time));
        return formatter.format(curDate);
    }

    /**
     * Works like parseComeMessage, but for a reply whose info may be absent, which then gives an
     * empty list. conid is always 0, msgType is not set, and pollTime is not read, so the poll
     * pause is untouched. A missing key in an entry stops the loop and returns the items read so
     * far.
     */
    protected List<ChatMsgItem> parseLeaveMessage(JSONObject jsonResult) {
        JSONArray infoArray;
        List<ChatMsgItem> itemList = null;
        try {
            infoArray = jsonResult.optJSONArray("info");
            itemList = new ArrayList<ChatMsgItem>();
            if ((infoArray != null) && (infoArray.length() > 0)) {
                for (int i = 0; i < infoArray.length(); i++) {
                    JSONObject object = infoArray.getJSONObject(i);
                    String msgStr = object.getString("message");
                    int csid = object.getInt("csid");
                    String addTime = object.getString("addtime");
                    String msgid = object.getString("msgid");
                    String msgPicUrl = object.getString("imgurl");
                    int conid = 0;
                    ChatMsgItem item = new ChatMsgItem();
                    item.setComMeg(true);
                    item.setConId(conid);
                    item.setCsId(csid);
                    item.setMsgId(Integer.valueOf(msgid));
                    item.setMsgStr(msgStr);
                    item.setAddTime(addTime);
                    item.setImgurl(msgPicUrl);

                    for (int j = 0; j < layoutList.size(); j++) {
                        if (layoutList.get(j).getId() == csid) {
                            item.setName(customerServices.get(j).getName());
                            break;
                        }
                    }
                    itemList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Rebuilds the tab strip from a non-empty list. get(0) assumes at least one agent, which
     * initCustomerService guarantees. The strip and underline show only with two or more agents.
     * All tabs share one width: if tabs sized for the longest duty text fit the screen, the screen
     * width is split evenly, and otherwise each gets that text width and the strip scrolls.
     */
    protected void prepareServiceKindsLayout(List<CustomerService> serviceKinds) {
        if (serviceKinds != null && serviceKinds.size() > 1) {
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
        }

        // These widths are kept for setTab, which compares a tab's screen position against
        // screenWidth.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        linearLayout = (LinearLayout) findViewById(R.id.service_kind_bg);
        // Old buttons are removed and layoutList is replaced, so ids and order come only from this
        // list.
        linearLayout.removeAllViews();
        layoutList = new ArrayList<Button>();
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                               ScreenUtils.dip2px(this,
                                                                                                  45));
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        int maxLength = serviceKinds.get(0).getDuty().length();

        if (serviceKinds.size() > 1) {
            ivBannerBg.setVisibility(View.VISIBLE);
        } else {
            ivBannerBg.setVisibility(View.GONE);
        }

        for (int i = 1; i < serviceKinds.size(); i++) {
            if ((serviceKinds.get(i).getDuty().length()) > maxLength) {
                maxLength = serviceKinds.get(i).getDuty().length();
            }
        }

        final int singleTextWidth = ScreenUtils.dip2px(this, 20);
        // One extra character of room is added to the longest duty text.
        maxLength = maxLength + 1;

        // For example, 3 agents, a longest duty of 4 characters and 20 dp per character give 3 × 5
        // × 20 dp = 300 dp in pixels. On a wider screen each tab gets screenWidth / 3, and
        // otherwise 100 dp each.
        int width = serviceKinds.size() * maxLength * singleTextWidth;

        for (int i = 0; i < serviceKinds.size(); i++) {
            Button button = new Button(this);

            // The button id is the agent's csid. setTab, changeTab and the parsers find agents
            // through this id.
            button.setId(serviceKinds.get(i).getCsId());
            button.setTextColor(getResources().getColor(R.color.global_dark_gray));
            button.setTextSize(14.0f);
            button.setSingleLine(true);
            button.setLayoutParams(textParam);
            button.setText(serviceKinds.get(i).getDuty());
            button.setLayoutParams(linearParams);

            // setBackground exists from API 16. Older versions use the older setter with the same
            // effect.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackground(null);
            } else {
                button.setBackgroundDrawable(null);
            }

            button.setOnClickListener(this);
            if (width < screenWidth) {
                buttonWidth = screenWidth / serviceKinds.size();
            } else {
                buttonWidth = maxLength * singleTextWidth;
            }
            // The underline takes the tab's width so it covers exactly one tab when it slides.
            setDwonLineWidth(buttonWidth);

            // This final layout params object replaces the earlier ones and fixes the tab at
            // buttonWidth by 45 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, linearParams.height);
            button.setLayoutParams(lp);

            linearLayout.addView(button);

            layoutList.add(button);
        }

        linearLayout.invalidate();
    }

    /**
     * Saves the given items under this module type and user, the same keys every other database
     * call here uses.
     */
    protected boolean saveMessageToDB(List<ChatMsgItem> item) {
        return MessageManager.saveMessageToDB(this, item, moduleType, manager.getUserNewId()+"");
    }


    /**
     * Sets the underline image width. It is applied per button, but every tab gets the same value.
     */
    private void setDwonLineWidth(int width) {
        ViewGroup.LayoutParams ivBannerBgPar = ivBannerBg.getLayoutParams();
        ivBannerBgPar.width = width;
        ivBannerBg.setLayoutParams(ivBannerBgPar);
    }

    /**
     * Stores an outgoing message first, with status 0, reads back a row id for deleting it later,
     * shows it, and then sends text or a picture depending on whether imgUrl is empty. Any failure
     * before or during the send call shows a toast, and the row may already be saved by then.
     */
    private void createNewMsg(String msgStr, String imgUrl) {
        // The guid is the current time in seconds, one more than the last guid when a message of the
        // same second had that. It also stands in as the msgId until the server sends the real one.
        lastGuid = Math.max(lastGuid + 1, System.currentTimeMillis() / 1000);
        String guid = String.valueOf(lastGuid);
        try {

            ChatMsgItem messageItem = new ChatMsgItem();
            messageItem.setCsId(curCsId);
            messageItem.setMsgType(0);
            messageItem.setMsgStr(msgStr);
            messageItem.setName("我");
            messageItem.setComMeg(false);

            messageItem.setAddTime(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm"));

            // Integer.valueOf throws for a guid above Integer.MAX_VALUE. That exception is caught
            // below, and the message is neither saved nor sent.
            messageItem.setMsgId(Integer.valueOf(guid));
            messageItem.setConId(0);
            messageItem.setStatus(0);
            messageItem.setImgurl(imgUrl);

            List<ChatMsgItem> sendChatList = new ArrayList<ChatMsgItem>();
            sendChatList.add(messageItem);

            saveMessageToDB(sendChatList);
            // The highest row id for this agent, read right after the save, is taken as the new
            // message's row. The delete menu uses it.
            String maxId = MessageManager.getMaxId(this, moduleType, curCsId, "" + manager.getUserNewId());
            messageItem.setId(maxId);
            // curCsId was set on the item above, so this list never filters it out.
            addMessageToChatList(sendChatList);

            if (TextUtils.isEmpty(imgUrl)) {
                sendMsgToServer(msgStr, guid);
            } else {
                sendImgMsgToServer(imgUrl, guid);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("发送消息失败, 请稍后重试");
        }
    }

    /**
     * Sends text with its guid. A result-true reply replaces the guid with the server msgid and
     * sets status 1. A false result, an unparsable reply or a transport failure keeps the guid as
     * msgId and sets status -1, and the resend menu can then retry.
     */
    private void sendMsgToServer(String msgStr, final String guid) {
        LogManager.d("GG", "send msg to server:" + msgStr);
        NetController.sendMsgToServer(manager.getUserId(""),
                                      Integer.toString(curCsId),
                                      msgStr, guid,
                                      Integer.toString(moduleType), new AsyncHttpResponseHandler() {

                                          @Override
                                          public void onSuccess(String result) {
                                              super.onSuccess(result);
                                              LogManager.d("SendMsgToServer", "result: " + result);
                                              try {
                                                  SendMsgResultBean bean = JSON.parseObject(result, SendMsgResultBean.class);
                                                  if (bean.result) {
                                                      updateMsgIdAndStatusByGuid(Integer.valueOf(bean.msgid),
                                                               guid, 1);
                                                  } else {
                                                      updateMsgIdAndStatusByGuid(Integer.valueOf(guid),
                                                               guid, -1);
                                                  }
                                              } catch (Exception e) {
                                                  updateMsgIdAndStatusByGuid(Integer.valueOf(guid), guid, -1);
                                                  e.printStackTrace();
                                              }
                                          }

                                          @Override
                                          public void onFailure(Throwable error, String content) {
                                              super.onFailure(error, content);
                                              updateMsgIdAndStatusByGuid(Integer.valueOf(guid), guid, -1);
                                          }

                                      });
    }

    private void sendImgMsgToServer(String path, final String guid) {

        Bitmap bitmap = ImageUtils.decode(path.substring(7), 720, 720);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 压缩位图
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);


        JsonRequestParams request = new JsonRequestParams();
        request.put("ECID", "690597");
        request.put("Msisdn", manager.getUserId(""));
        request.put("CSID", String.valueOf(curCsId));
        request.put("IMEI", Constants.imei);
        request.put("ConID", "0");
        request.put("Message", "");
        request.put("MsgType", "0");
        request.put("guid", guid);
        request.put("Description", "");
        request.put("imgurl", new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));

        NetController.post(Constants.GetCsaUrl("SendMessageImage", moduleType),
                            request,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    LogManager.d("sendImgMsgToServer", "result: " + result);
                                    try {
                                        SendMsgResultBean bean = JSON.parseObject(result, SendMsgResultBean.class);
                                        if (bean.result) {
                                            updateMsgIdAndStatusByGuid(Integer.valueOf(bean.msgid), guid, 1);
                                        } else {
                                            updateMsgIdAndStatusByGuid(Integer.valueOf(guid), guid, -1);
                                        }
                                    } catch (Exception e) {
                                        updateMsgIdAndStatusByGuid(Integer.valueOf(guid), guid, -1);
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    updateMsgIdAndStatusByGuid(Integer.valueOf(guid), guid, -1);
                                    super.onFailure(error, content);
                                }

                            });
    }

    /**
     * Selects a tab. It updates tab colours, records the tab's index in position, scrolls the
     * strip so the tab is on screen, slides the underline, reloads this agent's history and, when
     * allowed, restarts polling.
     */
    private void setTab(Button button) {
        // Clicking the tab already chosen does nothing; a rebuilt strip's new button of the same
        // agent is still set up.
        if (curButton == button) {
            return;
        } else {
            curButton = button;
        }

        // On an agent change, a new poll starts only if the old task could be cancelled. Otherwise
        // the old task keeps polling and picks up the new curCsId itself. The new poll starts once
        // this tab's messages are read from the database below, so a message it stores is not
        // shown twice.
        boolean startNewPoll = false;
        if (curCsId != button.getId()) {
            if ((longTask != null) && longTask.cancel(true)) {
                LogManager.d("cacel old task success, start new ");
                startNewPoll = true;
            } else {
                LogManager.d("cacel old task fail");
            }
        }

        curCsId = button.getId();
        position = 0;

        // Every tab loses its background. Only the chosen tab turns black, while the others stay
        // dark gray.
        for (int i = 0; i < layoutList.size(); i++) {
            if (layoutList.get(i) == button) {
                layoutList.get(i).setBackgroundDrawable(null);
                layoutList.get(i).setTextColor(getResources().getColor(R.color.global_black));
                position = i;
            } else {
                layoutList.get(i).setBackgroundDrawable(null);
                layoutList.get(i).setTextColor(getResources().getColor(R.color.global_dark_gray));
            }
        }

        int[] location = new int[2];
        button.getLocationOnScreen(location);
        int button_x = location[0];
        location = new int[2];
        scrollView.getLocationOnScreen(location);
        int scroll_y = location[1];

        // A tab running past the right edge scrolls the strip by the overflow. For example, with
        // screenWidth 1080, a tab at x 1000 and width 200, the overflow is 120 and the strip
        // scrolls to scrollX + 120.
        if ((button.getWidth() + button_x) > screenWidth) {
            scrollView.scrollTo(scrollView.getScrollX()
                                        - (screenWidth - button.getWidth() - button_x),
                                scroll_y);
        } else if (button_x < 10) {
            scrollView.scrollTo(scrollView.getScrollX() - button.getWidth(), scroll_y);
        }

        // changeTab slides the underline before addMessageToChatList swaps the adapter, and both
        // use the curCsId set above.
        changeTab(curCsId);
        addMessageToChatList();
        if (startNewPoll) {
            makeLongConnection();
        }
    }

    /***
     * 根据目标滑动
     * 
     * @param categoryID
     */
    private void changeTab(int categoryID) {
        isShowMore = true;

        try {
            curCsId = categoryID;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                Button button = (Button) linearLayout.getChildAt(i);
                if (button.getId() == categoryID) {
                    int[] location = new int[2];
                    if (lastButton != null) {
                        button.getLocationInWindow(location);
                        toX = location[0];
                        location = new int[2];
                        lastButton.getLocationInWindow(location);
                        startX = location[0];
                        Log.d("touch", "startX:" + startX + "   toX:" + toX);
                        MoveBg.moveBackBg(ivBannerBg, startX + scrollView.getScrollX(), toX
                                + scrollView.getScrollX(), 0, 0);
                    } else {
                        button.getLocationInWindow(location);
                        toX = location[0];
                        MoveBg.moveBackBg(ivBannerBg, 0, toX, 0, 0);
                    }
                    lastButton = button;
                    scrollView.invalidate();

                    break;
                }
            }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Cancels this screen's task and clears the static loop flag. Because the flag is static, this
     * also ends the loop of any other task still polling.
     */
    @Override
    protected void onDestroy() {
        if (longTask != null) {
            longTask.cancel(true);
        }
        isRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PICK_PICTURE: /* 选择图片返回 */
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);

                        createNewMsg(null, "file://" + path);
                    } catch (OutOfMemoryError err) {
                        showToast("图片太大，请选择小图片");
                        err.printStackTrace();
                    } catch (Exception e) {
                        showToast("载入图片失败，请重新选择");
                        e.printStackTrace();
                    }
                }
                break;
            default:
                LogManager.d(CsMainUI.class,
                             "onActivity result: un handler request code " + requestCode);
                break;
            }
        }
    }

    /**
     * Plain text goes straight to createNewMsg with no picture.
     */
    @Override
    public void onSend(String msg) {
        createNewMsg(msg, null);
    }

    /**
     * The text and picture arguments are not used. This only opens the image chooser, and the send
     * happens in onActivityResult.
     */
    @Override
    public void onSend(String msg, String[] pictures) {
        pickPic();
    }
    
    
    /**
     * A thread that uploads raw bytes with pictype=jpg and stores the reply's FileKey in imgUrl.
     * onPostExecute is called from run, so it runs on this same background thread and not on the
     * UI thread.
     */
    private class UploadImgTask extends Thread {
        byte[] data;

        UploadImgTask(byte[] filedata) {
            data = filedata;
        }

        protected void onPreExecute() {

        }

        @Override
        public void run() {
            JSONObject jResult = null;
            String uploadURL;
            try {
                uploadURL = "http://upload.example/csa/";
                String preAuthStr = "pictype=jpg";

                uploadURL = uploadURL + "SendMessageImage?" + preAuthStr;
                Response response = new Response();
                jResult = response.execute(uploadURL, data);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // jResult is still null when the upload throws, and onPostExecute then does nothing.
            onPostExecute(jResult);

        }

        protected void onPostExecute(Object result) {
            if (result != null) {
                JSONObject res = (JSONObject) result;
                try {
                    imgUrl = res.getString("FileKey");

                    LogManager.d(CsMainUI.class, "upload pic finish, Img url= " + imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A pull on the list loads older messages from the database, not from the server.
     */
    @Override
    public void onRefresh() {
        loadMore();
    }

    /**
     * Finds the smallest msgId shown, or 0 when the list is empty, and reads a page with the
     * older-page flag set. For example, shown ids 40, 35 and 50 give 35. A non-empty page goes in
     * front of the list. An empty page shows the toast only once until isShowMore is reset. The
     * refresh indicator is closed in finally, even after an exception.
     */
    private void loadMore() {
        try {
            int minMsgId = 0;
            if ((mDataArrays != null) && (mDataArrays.size() > 0)) {
                minMsgId = mDataArrays.get(0).getMsgId();
                for (int i = 1; i < mDataArrays.size(); i++) {
                    if (minMsgId > mDataArrays.get(i).getMsgId()) {
                        minMsgId = mDataArrays.get(i).getMsgId();
                    }
                }
            }
            List<ChatMsgItem> moreChatList = MessageManager.getMessageListFromDB(this,
                                                                                  moduleType,
                                                                                  curCsId,
                                                                                  minMsgId,
                                                                                  MESSAGE_SIZE_PICK,
                                                                                  true,
                                                                                  ""+manager.getUserNewId());

            if ((moreChatList == null) || (moreChatList.size() == 0)) {

                if (isShowMore) {
                    showToast(getString(R.string.no_more));
                    isShowMore = false;
                }
            } else {
                mDataArrays.addAll(0, moreChatList);
                mAdapter.notifyDataSetChanged();
            }
            // Selecting the row at the page size keeps the previously first message at the top.
            // For example, a page of 10 selects row 10.
            listView.setSelection(moreChatList.size());
        } catch (Exception e) {
        	e.printStackTrace();
        }finally {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Applies a send reply to the guid's database row and to the in-memory item. The list is
     * updated even when the database update returns false.
     */
    private boolean updateMsgIdAndStatusByGuid(int msgId, String guid, int status) {
        boolean result = MessageManager.updateMsgIdAndStatusByGuid(this,
                                                                   moduleType,
                                                                   msgId,
                                                                   guid,
                                                                   status,
                                                                   "" + manager.getUserNewId());
        
        updateMsgIdInList(msgId, guid, status);
        return result;
    }

    /**
     * Searches from the newest item for one whose msgId still equals the guid and replaces its
     * msgId and status. Only that last match changes. Nothing changes if the item is not shown,
     * for example after switching tabs. For example, guid "1700" with server id 88 turns the
     * item's msgId from 1700 into 88.
     */
    private void updateMsgIdInList(int msgId, String guid, int status) {
        for (int i = mDataArrays.size() - 1; i >= 0; i--) {
            if (mDataArrays.get(i).getMsgId() == Integer.valueOf(guid).intValue()) {
                mDataArrays.get(i).setMsgId(msgId);
                mDataArrays.get(i).setStatus(status);
                LogManager.d("YY", guid + " 替换为 " + mDataArrays.get(i).getMsgId());
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }


    /**
     * Posts the body as UTF-8 and returns the response, or null on any exception. The poll loop
     * treats a null as a round with no data.
     */
    private static HttpResponse sendPost(DefaultHttpClient httpClient,
                                        String url, String outString) {
        HttpResponse result = null;
        try {
            HttpPost request = new HttpPost(url);
            // The header carries only a charset parameter, not a media type.
            request.setHeader("Content-Type", "charset=UTF-8");
            StringEntity se;
            se = new StringEntity(outString, "UTF-8");
            request.setEntity(se);
            result = httpClient.execute(request);
        } catch (Exception e) {
        }

        return result;
    }
    
    /**
     * Gson target for the push data string. Only csid is read from it.
     */
    private static class CsPushMessage{
        private int csid;

        public int getCsid() {
            return csid;
        }

        public void setCsid(int csid) {
            this.csid = csid;
        }
    }
}
