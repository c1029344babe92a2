/*
 * Shows one module's news categories as swipeable list pages under a tab strip of radio buttons
 * with a sliding cursor. onCreate creates the module's news table, builds the views, starts a
 * server fetch of categories and attaches an empty pager adapter. The fetch callback reads the
 * categories from the database into that adapter and builds the tabs. Tabs and pages drive each
 * other: checking a tab moves the cursor, scrolls the strip and switches the page, and selecting a
 * page clicks its tab. Each radio button's id is its page index, which both directions rely on.
 */
package com.evdazo.f3.android.module.newsb;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.corea.ui.NoScrollViewPager;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.udview.SyncHorizontalScrollView;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeUI extends BaseFragmentActivity {
	/**
	 * Fallback page title from the intent, used when no category names are loaded.
	 */
	private static String TITLE_NESB = "";
	private NoScrollViewPager mViewPager;
	private ListFragmentAdapter listFragmentAdapter;
	private ProgressBar mProgressBar;

	private RelativeLayout rlTab, rl_scroll;
	private RadioGroup tab_content;
	private ImageView cursor, main_iv_left, main_iv_right;

	private LayoutInflater mInflater;

	private String[] rb_pageStr;
	private List<RadioButton> rb_pages = new ArrayList<RadioButton>();

	private int mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private SyncHorizontalScrollView mhsv;

	private boolean isFirst = true;
	private int moduleType = 0;
	private int cursorWidth;
	private List<Integer> moduleTypeList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout, table and views are prepared before super.onCreate runs.
		setContentView(R.layout.module_newsb_home);
		moduleTypeList = new ArrayList<Integer>();
		// Defaults to 1; it names the news table, is matched against the tab bar's module types
		// and is passed to each list fragment.
		moduleType = getIntent().getIntExtra("module_type",
				1);
		TITLE_NESB = getIntent().getStringExtra("title");
		DataBaseHelper db = new DataBaseHelper(getApplicationContext());
		NewsbDababase.createNewsTable(moduleType, db.getWritableDatabase());// 创建新闻数据表
		initResourceUI();
		super.onCreate(savedInstanceState);
	}

	private void initResourceUI() {
		initUI();
		// The fetch starts before the adapter is created; the adapter begins with an empty
		// category list, so the pager shows no pages until initCatagoryFromDB fills it.
		initCatagoryFromServer();
		listFragmentAdapter = new ListFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(listFragmentAdapter);
		mViewPager.setCurrentItem(0);
	}

	private void initUI() {
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		rlTab = (RelativeLayout) findViewById(R.id.rl_tab);
		mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
		rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
		tab_content = (RadioGroup) findViewById(R.id.tab_content);
		cursor = (ImageView) findViewById(R.id.cursor);
		main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.main_iv_right);
		mViewPager = (NoScrollViewPager) findViewById(R.id.vPager);

		mInflater = LayoutInflater.from(this);
		// 设置一些参数以方便计算
		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);

		List<TTShellItem> ttShellTabbar = ShellController
				.getShellTabbarList(HomeUI.this);
		// If this module type appears among the tab bar items, the screen is a tab root and the
		// back button stays hidden. Otherwise, or when the tab bar list is null or empty, a back
		// button that finishes the activity is shown.
		if (ttShellTabbar != null && ttShellTabbar.size() > 0) {
			moduleTypeList.clear();
			for (int i = 0; i < ttShellTabbar.size(); i++) {
				moduleTypeList.add(ttShellTabbar.get(i).getModuleType());
			}
			if (moduleTypeList != null && moduleTypeList.size() > 0) {
				if (moduleTypeList.contains(moduleType)) {
					tbShowButtonLeft(false);
				} else {
					tbShowButtonLeft(true);
					backLeftButton();
				}
			}
		} else {
			tbShowButtonLeft(true);
			backLeftButton();
		}
	}

	private void backLeftButton() {
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从数据库获取栏目列表
	 */
	private void initCatagoryFromDB() {
		try {
			List<NewsbCatagoryBean> mCategoryList = NewsbCatagoryManager
					.getNewsCatagoryListFromDB(HomeUI.this, moduleType);
			// Replaces the adapter's list and notifies the pager, so the page count becomes the
			// category count.
			listFragmentAdapter.mCategoryList = mCategoryList;
			listFragmentAdapter.notifyDataSetChanged();
			// Tab widths split the screen by the category count, capped at 4: two categories get
			// halves, three get thirds, and five or more get quarters, with the strip scrolling.
			if (mCategoryList != null && mCategoryList.size() > 1) {
				rlTab.setVisibility(View.VISIBLE);
				if (mCategoryList.size() == 2) {
					setCategoryWidth(2);
				} else if (mCategoryList.size() == 3) {
					setCategoryWidth(3);
				} else {
					setCategoryWidth(4);
				}
				// Width must be set first because initTabContent sizes each button with
				// cursorWidth.
				initTabContent(mCategoryList);
				initTabValue(mCategoryList);
				setRadioButtonChecked();
				// Listeners are attached after the first check is made, so that initial check
				// neither animates the cursor nor moves the pager.
				tab_content
						.setOnCheckedChangeListener(tab_onCheckedChangeListener);
				mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			} else {
				// A single category shows its one page with the tab strip hidden and no toast; an
				// empty list also shows the no-data toast.
				if (mCategoryList.size() != 1)
					showShortToast(getString(R.string.global_request_nodata));
				rlTab.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 从服务器获取栏目列表数据，存入到数据库
	 */
	private void initCatagoryFromServer() {
		// The spinner stays visible until the callback hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		JSONObject request = new JSONObject();
		try {
			request.put("ecid", "690597");
			new GetNewsCatagoryFromServerTask().execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {
					// When Engine.hasInternet is false the database is not read and the pager
					// keeps its current list; the toast appears only when NetUtils also reports no
					// network.
					if (!Engine.hasInternet(getApplicationContext())) {
						if (!NetUtils.isNetworkAvailable(HomeUI.this)) {
							showShortToast(getString(R.string.global_failed_network));
						}
						hideLoading();
						mProgressBar.setVisibility(View.GONE);
					} else {
						initCatagoryFromDB();
						hideLoading();
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}, HomeUI.this, request, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTabContent(List<NewsbCatagoryBean> beans) {
		try {
			if (beans != null && beans.size() > 0) {
				rb_pageStr = new String[beans.size()];
				for (int i = 0; i < beans.size(); i++) {
					rb_pageStr[i] = String.valueOf(beans.get(i)
							.getCategoryName());
					RadioButton radioButton = (RadioButton) mInflater.inflate(
							R.layout.module_newsb_home_tabgroup_item, null);
					// The id equals the category index, so a checked id serves directly as child
					// index and pager position.
					radioButton.setId(i);
					radioButton.setText(rb_pageStr[i]);
					// Each button is as wide as the cursor, using cursorWidth from
					// setCategoryWidth.
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cursorWidth,
							ViewGroup.LayoutParams.MATCH_PARENT);
					radioButton.setLayoutParams(params);
					rb_pages.add(radioButton);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTabValue(List<NewsbCatagoryBean> beans) {
		try {
			// Clears old tabs, then adds one button per category in index order.
			tab_content.removeAllViews();
			for (int i = 0; i < beans.size(); i++) {
				rb_pages.get(i).setText(rb_pageStr[i]);
				tab_content.addView(rb_pages.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRadioButtonChecked() {
		try {
			int checkId = 0;
			// The first call checks tab 0; later calls keep whichever tab is already checked.
			if (isFirst) {
				isFirst = false;
				checkId = 0;
			} else {
				checkId = tab_content.getCheckedRadioButtonId();
			}
			if (rb_pages != null && rb_pages.size() > 0) {
				tab_content.removeView(rb_pages.get(rb_pageStr.length - 1));
				tab_content.addView(rb_pages.get(rb_pageStr.length - 1));
				// Checking is skipped when no child exists at that index.
				if (tab_content != null
						&& tab_content.getChildAt(checkId) != null) {
					((RadioButton) tab_content.getChildAt(checkId))
							.setChecked(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置栏目下各标题宽度，对cursor进行设置
	 * 
	 * @param size
	 */
	private void setCategoryWidth(int size) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: on a 1080-pixel screen with 4 tabs, the cursor and each tab are 270 pixels
			// wide.
			cursorWidth = dm.widthPixels / size;
			// cursor的宽度
			ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
			cursor_Params.width = cursorWidth;
			cursor.setLayoutParams(cursor_Params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				if (tab_content != null && tab_content.getChildCount() > 0
						&& tab_content.getChildAt(checkedId) != null) {
					// The cursor slides from the previous tab's left edge to the checked tab's
					// left edge in 100 ms; fillAfter keeps it there, and the new left edge is
					// stored as the next start.
					TranslateAnimation animation = new TranslateAnimation(
							mCurrentCheckedRadioLeft,
							((RadioButton) tab_content.getChildAt(checkedId))
									.getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					cursor.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);

					mCurrentCheckedRadioLeft = ((RadioButton) tab_content
							.getChildAt(checkedId)).getLeft();
					// Scrolls so the checked tab sits two slots from the left edge: with 270-pixel
					// tabs, checking tab 4 targets 1080 - 540 = 540. Tabs 0 and 1 give a negative
					// target, which the scroll view clamps to 0.
					mhsv.smoothScrollTo(
									(checkedId > 1 ? ((RadioButton) tab_content
											.getChildAt(checkedId)).getLeft()
											: 0)
											- ((RadioButton) tab_content
													.getChildAt(2)).getLeft(),
									0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Swiping clicks the matching tab, which checks it and runs the checked-change
			// listener; that listener's setCurrentItem targets the page already shown.
			if (rb_pages != null && rb_pages.size() > position)
				rb_pages.get(position).performClick();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + mViewPager.getId() + ":"
							+ mViewPager.getCurrentItem());
		}
	}

	class ListFragmentAdapter extends FragmentPagerAdapter {
		private List<NewsbCatagoryBean> mCategoryList = new ArrayList<NewsbCatagoryBean>();

		public ListFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public NewsbListFragment getItem(int position) {
			String title = "";
			// Titles come from the tab names when they are loaded, otherwise from the intent's
			// title.
			if (rb_pageStr != null && rb_pageStr.length > 0) {// 带栏目类型
				title = rb_pageStr[position];
			} else {// 栏目列表为0时
				title = TITLE_NESB;
			}
			// Called only for positions below getCount, the size of mCategoryList.
			return NewsbListFragment.newInstance(position,
					mCategoryList.get(position), moduleType, title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			// Zero until initCatagoryFromDB assigns the loaded list.
			return mCategoryList.size();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
