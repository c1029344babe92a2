/*
 * Shows news articles one per page in a pager, built from an id array and a start position passed
 * in the intent, with a sliding font-size menu, a refresh button and a share dialog.
 * initUIResource sets the layout and top bar, registers the share receiver, then wires the views
 * and the pager. The font, refresh and share actions each find the fragment on screen through the
 * tag FragmentPagerAdapter gives it, and call into it. A chosen font size is saved per module type
 * and broadcast, and a share broadcast triggers point awards.
 */
package com.evdazo.f3.android.module.newsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.NoScrollViewPager;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690597.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * class name：DetailUINew <BR>
 * class description：新闻详细页面显示，支持向前，向后滑动
 *
 */
public class DetailUINew extends ShareFragmentActivity implements View.OnClickListener {
    /**
     * Broadcast action sent by setBtnState whenever a font size is set, with the size in the
     * "fontSize" extra.
     */
    public static final String CHANGE_FONT_SIZE = "change_font_size";
    int moduleType = 0;// 模块类型
    private ImageView ivBack, ivSetFont, ivRefresh, ivShare;
    private TextView tvMiddle, tvNormal, tvExtralLarge;
    private RelativeLayout llSetFont;// 设置字体UI
    /**
     * Size code in use, as set by onClick: 2 normal, 3 middle, 4 extra large.
     */
    private int fontSize = 2;// 字体大小，默认2：普通

    private int screenWidth;// 屏幕宽度

    private NoScrollViewPager mPager;

    private int startPosition = 0;// 从第几条开始阅读，默认从0开始，跳转页面需要传值进来
    private int pagePosition;

    private String[] msgIdArray = null;// 跳转新闻详情，传递过来的新闻id数组
    private List<String> articleIdList = null;// 将新闻id数组，转化成List<String>

    ArticleFragmentAdapter articleFragmentAdapter;
    public InputMethodManager imm; // 输入法管理
    PreferencesManager manager = null;
    /**
     * Lets setBtnState skip showChangeFontState on its first call, which comes from
     * setTopBarAndAction during setup.
     */
    private boolean isFirstIn = true;

    @Override
    public void initUIResource() {
        // Must run first: it calls setContentView and creates the preferences manager that
        // setBtnState and initViews read.
        setTopBarAndAction();
        super.initUIResource();
        registerBroadcastReceiver();
        initViews();
    }

    /**
     * 初始化View时，一定要先初始化TopBar部分的数据
     */
    private void setTopBarAndAction() {
        setContentView(R.layout.module_newsb_newsdetail);
        manager = new PreferencesManager(getApplicationContext());

        tbSetButtonRightText("分享");

        tbGetButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog();
            }
        });
        // This runs before initViews reads the intent, so moduleType and fontSize still hold their
        // field values 0 and 2; the call saves under "NewsB_0_fontsize", broadcasts size 2 and
        // clears isFirstIn.
        setBtnState(fontSize);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Read before initWidget, which offsets the font menu by a quarter of this width.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        initWidget();
        // Defaults to 7 when the intent has none; it keys the saved font size and is passed to
        // every page fragment.
        moduleType = getIntent().getIntExtra("module_type", 7);// 初始化信息时，模块类型
        startPosition = getIntent().getIntExtra("position", 0);// 初始化为从第一条数据开始
        // Key example: module type 7 reads "NewsB_7_fontsize", falling back to 2 when nothing was
        // saved.
        fontSize = manager.getInt("NewsB_" + moduleType + "_fontsize",
                2);// 当前字体，用户上一次设置的，如果是第一次启动应用，则为默认普通，2。

        // 加载键盘管理类
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The intent must carry this array; a null array makes Arrays.asList throw and setup
        // stops.
        msgIdArray = getIntent().getStringArrayExtra("articleIdArray");// 拿到传递过来的，对应ListView的新闻Id数组
        // Fixed-size list backed by the array, where index i is pager position i; the adapter
        // count and the refresh lookup both use it.
        articleIdList = Arrays.asList(msgIdArray);// 把数组转换为List
        mPager = (NoScrollViewPager) findViewById(R.id.vPager);// 添加ViewPager滑动
        articleFragmentAdapter = new ArticleFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(articleFragmentAdapter);// 设置ViewPager的Adapter，对ViewPager的itme填充数据
        // Applied after the adapter is set so the pager has pages to jump to; ViewPager clamps a
        // start beyond the last index to the last page.
        mPager.setCurrentItem(startPosition);// 设置开始，默认开始Item
        mPager.setOnPageChangeListener(new ArticlePageChangeListener());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Tells other parts of the app that this screen was created, before the base class runs
        // its own post-create work.
        Intent shell_activity = new Intent(Constants.BROADCAST_CREATED_ACTIVITY);
        sendBroadcast(shell_activity);
        super.onPostCreate(savedInstanceState);
    }

    /**
     * 初始化Button和View
     */
    private void initWidget() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSetFont = (ImageView) findViewById(R.id.iv_setfont);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        llSetFont = (RelativeLayout) findViewById(R.id.ll_setfont);
        tvMiddle = (TextView) findViewById(R.id.tv_middle);
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvExtralLarge = (TextView) findViewById(R.id.tv_extralarge);

        ivBack.setOnClickListener(this);
        ivSetFont.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        llSetFont.setOnClickListener(this);
        tvMiddle.setOnClickListener(this);
        tvNormal.setOnClickListener(this);
        tvExtralLarge.setOnClickListener(this);

        // 将设置字体的另一部分View，设置位移
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) llSetFont
                .getLayoutParams();
        // Example: on a 1080-pixel-wide screen the menu gets a left margin of 1080/4 + 15 = 285
        // pixels and a bottom margin of 65.
        params.setMargins(screenWidth / 4 + 15, 0, 0, 65);
        llSetFont.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below adds this screen's own buttons.
        super.onClick(v);
        switch (v.getId()) {
        // Size codes: tv_normal sets 2, tv_middle 3, tv_extralarge 4.
        case R.id.tv_middle:
            fontSize = 3;
            setFontMenu(fontSize);
            break;
        case R.id.tv_normal:
            fontSize = 2;
            setFontMenu(fontSize);
            break;
        case R.id.tv_extralarge:
            fontSize = 4;
            setFontMenu(fontSize);
            break;
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_setfont:
            // The button toggles the menu: when hidden it slides in, otherwise it slides out.
            if (llSetFont.getVisibility() == View.GONE) {
                showSetFont();
            } else {
                dismissSetFont();
            }
            break;
        case R.id.iv_refresh:
            getCurContent();
            break;
        case R.id.iv_share:
            shareDialog();
            break;
        default:
            break;
        }
    }

    /**
     * 刷新当前Fragment的内容
     */
    private void getCurContent() {
        try {
            // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
            // id>:<position>", so this finds the page on screen; if it is not yet attached the
            // call fails and the catch swallows it.
            Fragment fragement = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
            // Page ids must parse as integers; a non-numeric id throws NumberFormatException,
            // caught below, and nothing is refreshed.
            int msgId = Integer.parseInt(articleIdList.get(mPager.getCurrentItem()));
            ((DetaiFragment) fragement).getNewsContent(msgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置字体，新闻详情，文章字体设置
     * 
     */
    private void setFontMenu(int fontSize) {
        try {
            Fragment fragement = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
            ((DetaiFragment) fragement).resetFontSize(fontSize);
            // Runs only if the page fragment accepted the new size; an exception there skips
            // saving, broadcasting and closing the menu.
            setBtnState(fontSize);
            dismissSetFont();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Button，文章字体设置
     * 
     */
    private void setBtnState(int fontsize) {
        try {
            // Also stores the size in the field, so the value read by initViews is replaced by the
            // latest choice.
            fontSize = fontsize;
            // Saved per module type, for example "NewsB_7_fontsize", so each module remembers its
            // own size.
            manager.savePreference("NewsB_" + moduleType + "_fontsize", fontSize);
            if (isFirstIn) {
                isFirstIn = false;
            } else {
                showChangeFontState(fontsize);
            }
            // The broadcast goes out on every call, including the first one during setup.
            Intent intent = new Intent(CHANGE_FONT_SIZE);
            intent.putExtra("fontSize", fontSize);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置字体粗细及文字颜色大小，暂时没有这种设置
     * 
     * @param fontsize
     */
    private void showChangeFontState(int fontsize) {
        switch (fontsize) {
        default:
            return;
        }
    }

    /**
     * Casts the page on screen to DetaiFragment with no catch here; any failure propagates to
     * shareDialog's catch.
     */
    private DetailBean getNewsbContent() {
        Fragment fragement = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
        return ((DetaiFragment) fragement).getDetail();
    }

    private void shareDialog() {
        try {
            DetailBean bean = getNewsbContent();
            // When the page has no detail yet, the share data is left as it was, but points are
            // still requested and the dialog is still shown.
            if (bean != null) {
                String title = bean.getTitle();
                String shareUrl = bean.getShareUrl();
                // Html.fromHtml below strips any HTML markup or entities in the article title,
                // leaving plain text for the share message.
                String content = "我在\"" + getString(R.string.Global_AppName)
                        + "\"手机客户端,看到一篇好文章《" + title + "》，分享给你...";
                String imageUrl = "";
                setShareData(title, Html.fromHtml(content).toString(),//
                        shareUrl, imageUrl);
            }
            getPoint();
            // shareDialog here is the field inherited from ShareFragmentActivity, not this method
            // of the same name.
            shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示设置字体的View菜单
     */
    private void showSetFont() {
        // The menu becomes visible as the slide-in starts; dismissSetFont hides it the same way
        // with the slide-out animation.
        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        llSetFont.startAnimation(alphaAnim);
        llSetFont.setVisibility(View.VISIBLE);
    }

    /**
     * 消失设置字体的View菜单
     */
    private void dismissSetFont() {
        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        llSetFont.startAnimation(alphaAnim);
        llSetFont.setVisibility(View.GONE);
    }

    /**
     * 内部类，Fragment的Adapter，为Fragment添加数据
     * 
     */
    class ArticleFragmentAdapter extends FragmentPagerAdapter {
        public ArticleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public DetaiFragment getItem(int position) {
            return DetaiFragment.newInstance(position, articleIdList.get(position), moduleType);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            // One page per id passed in the intent.
            return articleIdList.size();
        }
    }

    /**
     * 内部类，ViewPager的页面切换变化监听
     * 
     */
    public class ArticlePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            try {
                Fragment fragement = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    private String ACTION_NAME = "weixin_share";
    /**
     * On the "weixin_share" action it removes the sticky copy so it is not delivered again, then
     * for each share flag set in preferences calls shareGetPoint with that flag's code and clears
     * the flag, so one share is rewarded once.
     */
    private BroadcastReceiver WeiXinShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogManager.d("UI---->WeiXinShareReceiver action: " + action);
            if (action.equals(ACTION_NAME)) {
                removeStickyBroadcast(intent);
                if (manager != null) {
                    if (manager.getWeiXinShareStatue()) {
                        shareGetPoint(6);
                        manager.setWeiXinShareStatue(false);
                    }
                    if (manager.getWeiXinCircleShareStatue()) {
                        shareGetPoint(7);
                        manager.setWeiXinCircleShareStatue(false);
                    }
                }
            }
        }
    };

    /**
     * Called from initUIResource; onDestroy unregisters the same receiver.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NAME);
        registerReceiver(WeiXinShareReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (WeiXinShareReceiver != null) {
            unregisterReceiver(WeiXinShareReceiver);
        }
        super.onDestroy();
    }
}
