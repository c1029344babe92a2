/*
 * Shows one picture module as a row of category tabs over a swipeable pager, with one list
 * fragment per category. onCreate creates the module's table and builds the views, then asks the
 * server for categories. The request's callback rebuilds the tabs and pages from the categories
 * read back from the database. Tabs and pages share indexes: checking tab i animates the cursor
 * and moves the pager to page i, and selecting page i clicks tab i. The right title button opens
 * the collected items of a category once the user is logged in.
 */
package com.evdazo.f3.android.module.pica;

import android.content.Intent;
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
import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.SyncHorizontalScrollView;
import com.evdazo.f3.ec690597.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeUI extends BaseFragmentActivity{

	/**
	 * Static, so every instance shares the title of the most recently created screen; it is null
	 * when the intent has no "title" extra.
	 */
	public static String TITLE_PICA = "";
	private ViewPager mViewPager;
	private RadioGroup tab_content;
	private ImageView cursor;
	private SyncHorizontalScrollView mhsv;
	private ImageView main_iv_left,main_iv_right;
	private RelativeLayout rl_scroll,rlTab,title_bar;
	/**
	 * Width in pixels of each tab button and of the cursor, set by setCategoryWidth before the
	 * buttons are inflated.
	 */
	private int cursorWidth;
	private LayoutInflater mInflater;
	private String[] rb_pageStr;
	private List<RadioButton> rb_pages = null;
	/**
	 * Left edge of the last checked tab, used as the start point of the next cursor animation.
	 */
	private int mCurrentCheckedRadioLeft;
	/**
	 * True until the first setRadioButtonChecked call, which always checks tab 0.
	 */
	private boolean isFirst = true;
	private ListFragmentAdapter listFragmentAdapter;
	private ProgressBar mProgressBar;
	private PreferencesManager manager;
	/**
	 * Selects which module's table, categories and collections are used; it becomes 1 when the
	 * intent lacks "module_type".
	 */
	private int moduleType = 0;
	private boolean isFirstLevel = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_pica_home);
		super.onCreate(savedInstanceState);
		manager = new PreferencesManager(this);
		TITLE_PICA = getIntent().getStringExtra("title");
		moduleType = getIntent().getIntExtra("module_type", 1);
		tbSetBarTitleText(TITLE_PICA);
		
		DataBaseHelper db = new DataBaseHelper(getApplicationContext());
		// The table for this module type is created before any category or detail is read from the
		// database.
		PicaDababase.createPicATable(moduleType, db.getWritableDatabase());
		
		initResourceUI();
		initBack();
	}
	
	private void initBack(){
		Bundle b = null;
		if(getIntent()==null)
		{
			b = null;
		}
		else
		{
			b = getIntent().getExtras();
		}
		
		// Only an explicit activity_level of 0 marks the screen as top level; a missing extra or
		// another value keeps the exit button, which closes the screen.
		if ( b != null && b.containsKey("activity_level"))
		{
			if( b.getInt("activity_level") == 0 )
				isFirstLevel = true;
			else
				isFirstLevel = false;
		}
		else
		{
			isFirstLevel = false;
		}
		
		if( isFirstLevel  )
		{
			View vReturn = findViewById(R.id.btn_exit);
			vReturn.setVisibility(View.GONE);
		}
		else
		{
			View vReturn = findViewById(R.id.btn_exit);
			if (vReturn != null) {
				vReturn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		
		// The title bar colour comes from stored preferences, and is applied only if the layout
		// has a title bar.
		title_bar = (RelativeLayout)findViewById(R.id.title_bar);
		if( title_bar!=null )
		{
			PreferencesManager manager = new PreferencesManager( this );
			title_bar.setBackgroundColor( manager.getTitleBgColor());
		}
	}

	
	/**
	 * initUI must run first because the views it finds are used by the rest; initCatagoryFromDB
	 * reads listFragmentAdapter, so that field must be set by the time the request's callback
	 * runs.
	 */
	private void initResourceUI() {
		initUI();
		rb_pages = new ArrayList<RadioButton>();
		initCatagoryFromServer();
		listFragmentAdapter =  new ListFragmentAdapter(
				getSupportFragmentManager());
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
		mViewPager = (ViewPager) findViewById(R.id.viewpaper_home);
		mInflater = LayoutInflater.from(this);
		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);
		
		tbSetButtonRightText("我的");
		// This listener opens the collections of the first category; onPageSelected later replaces
		// it with one for the current page's category.
		tbGetButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isLogin( HomeUI.this ))
				{
					// With no categories loaded the tap does nothing, since there is no category
					// id to query.
					if ( listFragmentAdapter.mCategoryList != null && listFragmentAdapter.mCategoryList.size() > 0 )
					{
						List<DetailBean> collectList = DetailManager.getCollectListFromDB(HomeUI.this,moduleType,
								listFragmentAdapter.mCategoryList.get(0).getCategoryID());
						
						Intent intent = new Intent(HomeUI.this,CollectUI.class);
						Bundle bundle = new Bundle();
						bundle.putInt("module_type", moduleType);
						// The list is sent as a Serializable extra, so CollectUI receives it
						// without querying the database again.
						bundle.putSerializable("collectlist", (Serializable)collectList);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Shows the progress bar, then runs GetCategoryFromServerTask with this screen, the request
	 * and the module type; the callback hides the progress bar again.
	 */
	private void initCatagoryFromServer(){
		
		mProgressBar.setVisibility(View.VISIBLE);
		JSONObject request = new JSONObject();
		try {
			request.put("ECID", "690597");

			GetCategoryFromServerTask getCategoryTask = new GetCategoryFromServerTask();
			getCategoryTask.execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {
					// Without a network a toast is shown and the stored categories are read back;
					// with one, they are read back from the database, which the task has filled.
					if(!Engine.hasInternet( getApplicationContext()) )
					{
						EasyToast.showShort(R.string.global_failed_network);
						initCatagoryFromDB();
						hideLoading();
						mProgressBar.setVisibility(View.GONE);
					}
					else
					{
						initCatagoryFromDB();
						hideLoading();
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}, HomeUI.this, request,moduleType);
		} catch (Exception e) {
			// A failure while building the request is only logged, and the progress bar then stays
			// visible.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Replaces the adapter's category list, then sizes the tab strip by category count: a single
	 * category hides the strip, and none shows a no-data toast and hides it.
	 */
	private void initCatagoryFromDB(){
		
		try{
			List<CategoryBean> mCategoryList = CatagoryManager.getCategoryListFromDB(this,moduleType);
			listFragmentAdapter.mCategoryList = mCategoryList;
			listFragmentAdapter.notifyDataSetChanged();
			
			if (mCategoryList != null && mCategoryList.size() > 0) {
				if( mCategoryList.size() == 1  )
				{
					rlTab.setVisibility(View.GONE);
				}
				else
				{
					rlTab.setVisibility(View.VISIBLE);
					tbSetBarTitleText(TITLE_PICA);
					// Two or three categories split the screen width evenly; four or more make
					// each tab a quarter of the width, so with 1080 px and 5 categories each tab
					// is 270 px and the 1350 px strip scrolls.
					if( mCategoryList.size() == 2 ) {
						setCategoryWidth(2);
					} else if( mCategoryList.size() == 3 ) {
						setCategoryWidth(3);
					} else {
						setCategoryWidth(4);
					}
					initTabContent( mCategoryList );
					initTabValue( mCategoryList );
					// The first check happens before the listeners are attached, so it moves
					// neither the cursor nor the pager.
					setRadioButtonChecked();
					tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
					mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
				}
			} else {
				showShortToast(getString(R.string.global_request_nodata));
				rlTab.setVisibility(View.GONE);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one radio button per category, named from the adapter's list; cursorWidth must
	 * already be set, since each button takes it as its width.
	 */
	private void initTabContent( List<CategoryBean> pCatagoryList ) {
		try {
			if( pCatagoryList != null && pCatagoryList.size() > 0 ) {
				rb_pageStr = new String[listFragmentAdapter.mCategoryList.size()];
				for( int i = 0; i < pCatagoryList.size(); i++ ) {
					rb_pageStr[i] = String.valueOf(listFragmentAdapter.mCategoryList.get(i).getCategoryName());
					
					RadioButton radioButton = (RadioButton) mInflater.inflate(
							R.layout.module_pica_home_tabgroup_item, null);

					// The id equals the index, so a checked id also serves as the child index in
					// tab_content and as the pager page.
					radioButton.setId(i);

					radioButton.setText(rb_pageStr[i]);

					radioButton.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth,
							ViewGroup.LayoutParams.MATCH_PARENT));

					rb_pages.add(radioButton);
				}
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the radio group and adds the buttons in list order, keeping child index i equal to
	 * button id i.
	 */
	private void initTabValue( List<CategoryBean> pCatagoryList ) {
		try {
			tab_content.removeAllViews();

			for (int i = 0; i < pCatagoryList.size(); i++) {
				rb_pages.get(i).setText(rb_pageStr[i]);
				tab_content.addView(rb_pages.get(i));
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setCategoryWidth( int tabSize ) {

		try {
			DisplayMetrics dm = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Integer division drops the remainder: 1080 px over 4 tabs gives 270 px for each tab
			// and for the cursor.
			cursorWidth = dm.widthPixels / tabSize;
			ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();

			cursor_Params.width = cursorWidth;

			cursor.setLayoutParams(cursor_Params);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks tab 0 on the first call and keeps the current tab on later calls;
	 * getCheckedRadioButtonId gives -1 when nothing is checked, getChildAt(-1) is null, and then
	 * nothing is checked.
	 */
	private void setRadioButtonChecked() {
		
		try {
			int checkid = 0;
			if (isFirst) {
				isFirst = false;
				checkid = 0;
			} else {
				checkid = tab_content.getCheckedRadioButtonId();
			}

			if (rb_pages != null && rb_pages.size() > 0) {
				tab_content.removeView(rb_pages.get(rb_pageStr.length - 1));
				tab_content.addView(rb_pages.get(rb_pageStr.length - 1));

				// setChecked fires tab_onCheckedChangeListener only if that listener is already
				// attached.
				if (tab_content != null
						&& tab_content.getChildAt(checkid) != null) {
					((RadioButton) (tab_content.getChildAt(checkid)))
							.setChecked(true);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Slides the cursor from the previous tab's left edge to the new one in 100 ms and shows page
	 * checkedId. It then scrolls the strip so the chosen tab starts one tab width from the left
	 * edge.
	 */
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener =new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				if (tab_content != null && tab_content.getChildCount() > 0
						&& tab_content.getChildAt(checkedId) != null ) {
					
					TranslateAnimation _TranslateAnimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, (tab_content
									.getChildAt(checkedId)).getLeft(), 0f, 0f);
					_TranslateAnimation.setInterpolator(new LinearInterpolator());

					_TranslateAnimation.setDuration(100);

					// fillAfter keeps the cursor at the end position, because the animation does
					// not change the view's layout position.
					_TranslateAnimation.setFillAfter(true);

					cursor.startAnimation(_TranslateAnimation);

					mViewPager.setCurrentItem(checkedId);

					// Stored so that the next animation starts where this one ended.
					mCurrentCheckedRadioLeft = ((tab_content
							.getChildAt(checkedId)).getLeft());
					// getChildAt(1) needs at least two tabs, which holds because the listener is
					// only attached then. With 270 px tabs, tab 3 starts at 810 and the strip
					// scrolls to 810 - 270 = 540.
					mhsv.smoothScrollTo(((checkedId > 0) ? ((tab_content
							.getChildAt(checkedId)).getLeft()) : 0) - (tab_content.getChildAt(1)).getLeft(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
    
	/**
	 * Keeps the tab strip in step with swipes and points the right title button at the category of
	 * the page now shown.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			try {
				// performClick checks the matching tab, which runs the tab listener; its
				// setCurrentItem targets the page already shown.
				if ( rb_pages != null && rb_pages.size() > position )
					rb_pages.get(position).performClick();
				
				tbSetBarTitleText(TITLE_PICA);
				// The new listener captures position, so it opens the collections of the category
				// at that page index.
				tbGetButtonRight().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( !isLogin( HomeUI.this ))
							return;
						List<DetailBean> collectList = DetailManager.getCollectListFromDB(HomeUI.this,moduleType,
								listFragmentAdapter.mCategoryList.get(position).getCategoryID());
						Intent intent = new Intent(HomeUI.this,CollectUI.class);
						Bundle bundle = new Bundle();
						bundle.putInt("module_type", moduleType);
						bundle.putSerializable("collectlist", (Serializable)collectList);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			try {
				getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + mViewPager.getId() + ":"
								+ mViewPager.getCurrentItem());
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds one PicaListFragment per category, passing its index, category and the module type;
	 * the page count follows mCategoryList, which initCatagoryFromDB replaces.
	 */
	class ListFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Private, yet HomeUI reads and assigns it directly, since an outer class may reach
		 * private members of its inner class.
		 */
		private List<CategoryBean> mCategoryList = new ArrayList<CategoryBean>();
		
		public ListFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public PicaListFragment getItem(int position) {
			return PicaListFragment.newInstance(position, mCategoryList.get(position),moduleType);
		}

		@Override
		public int getCount() {
			
			try {
				// A null or empty list gives zero pages.
				if( mCategoryList != null && mCategoryList.size() > 0 )
					return mCategoryList.size();
				
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles stay empty because the radio group draws the tab labels.
			return "";
		}
	}
}
