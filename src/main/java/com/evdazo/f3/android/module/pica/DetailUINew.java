/*
 * Displays an album of images in a swiping pager, with a title, a page counter, a per-page
 * description, an optional link button and a bottom menu for favouriting, saving to the gallery
 * and sharing. isFromPicList(className) chooses the data source. One source is a server fetch
 * through GetDetailFromServerTask, which fills detailBean and contents. The other is the local
 * favourites store through DetailManager, which fills detailBean and imgUrls. The adapter, the
 * page listener and setDetailToUI all read the same source-dependent list, so their indices line
 * up. Results from background work reach the views through mHandler's message codes, and a
 * receiver registered in onCreate and unregistered in onDestroy awards share points.
 */
package com.evdazo.f3.android.module.pica;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tauth.Tencent;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.pica.util.MyViewPager;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.ShareDialogNew;
import com.evdazo.f3.android.util.udview.photoview.PhotoView;
import com.evdazo.f3.ec690597.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class DetailUINew extends UI implements View.OnClickListener {

	/**
	 * URL of the page being saved, chosen in onClick for the load button from the zero-based
	 * curPage.
	 */
	private String imgUrl;
	private ImagePageAdapter mAdapter;
	
	private MyViewPager mViewPager;
	private Matrix mDefaultMatrix;
	
	/**
	 * Message codes dispatched by mHandler; each value is distinct, and a code without a case is
	 * ignored.
	 */
	public static final int HANDLER_SAVE_PIC_SUCCESS = 2;
	public static final int HANDLER_SAVE_PIC_FAIL = 3;
	public static final int HANDLER_PIC_CACLE_COLLECT_SUCESS = 4;
	public static final int HANDLER_PIC_CACLE_COLLECT_FAIL = 5;
	public static final int HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR = 6;
	public static final int HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR = 7;
	public static final int HANDLER_SAVE_PIC_SUCCESS_MESSAGE = 9;
	public static final int HANDLER_SAVE_PIC_FAIL_MESSAGE = 10;
	/**
	 * Gallery destination built fresh for each save from a timestamped file name.
	 */
	private String imgPath;
	
	private View btnExit ;
	private TextView tvTopTitle;
	private Button btnFavorite, btnLoad, btnShare;
	private RelativeLayout rlFavorite,rlLoad,rlShare;
	private TextView tvTitle, tvPage, tvDetail;
	private Button btnLink;
	private ShareDialogNew mShareDialog;

	private ProgressBar mProgressBar;

	/**
	 * These are filled from the launching Intent in onCreate and used as keys for the favourites
	 * lookups and the server tasks.
	 */
	private int moduleType = 0;
	private String className;
	private int categoryId = 0;
	private String categoryName;
	private int startPosition = 0;
	private int msgId = 0;
	private String time;
	private int imgHeight = 0;

	/**
	 * Action the share receiver filters on; registerBroadcastReceiver and onReceive both compare
	 * against this value.
	 */
	private String ACTION_NAME = "weixin_share";
	private PreferencesManager manager;

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	/**
	 * Album currently shown; while it is null, setDetailToUI leaves every view untouched.
	 */
	DetailBean detailBean = null;
	/**
	 * Pages for the server source; imgUrls holds the pages for the favourites source.
	 */
	private List<Content> contents = null;
	private List<ImgUrl> imgUrls = null;
	private View menuBottom;
	/**
	 * Zero-based pager index, updated in onPageSelected and read by the save action.
	 */
	private int curPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_pica_detail);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText(HomeUI.TITLE_PICA);
	
		// Registered before anything else so the share callback is live for the whole screen;
		// onDestroy unregisters it.
		registerBroadcastReceiver();
		manager = new PreferencesManager(this);
		moduleType = getIntent().getIntExtra("moduleType", 7);
		categoryId = getIntent().getIntExtra("categoryId", 0);
		categoryName = getIntent().getStringExtra("categoryName");
		startPosition = getIntent().getIntExtra("position", 0);
		msgId = getIntent().getIntExtra("msgId", 0);
		time = getIntent().getStringExtra("time");
		imgHeight = getIntent().getIntExtra("imgHeight", 0);
		imageUrl = getIntent().getStringExtra("imgUrl");
		className = getIntent().getStringExtra("className");
		// Runs after the extras are read, because it queries the favourites store with moduleType,
		// categoryId and msgId and shows categoryName.
		initUI();
		mShareDialog = new ShareDialogNew(this, new ShareDialogNew.OnShareListener() {
			
			@Override
			public void onShareSuccess(int type) {	
				Log.d("DetailUINew","分享对话框创建成功");
			}
		});
		// The lists start empty before initViewPager so getCount returns 0 instead of failing
		// until data arrives.
		contents = new ArrayList<Content>();
		imgUrls = new ArrayList<ImgUrl>();
		detailBean = new DetailBean();
		
		initViewPager();
		
		// The server path is asynchronous and fills the views from its callback; the favourites
		// path is synchronous and shows page 1 at once. With an empty favourites list, the counter
		// reads "1/0" and the description is skipped.
		if(isFromPicList(className)){
			getDetailFromServer(msgId, false);
		}else{
			detailBean = DetailManager.getCollectDetailFromDB(this, moduleType, categoryId, msgId);
			imgUrls = DetailManager.getCollectImgFromDB(this, moduleType, categoryId, msgId);
			setDetailToUI(1, imgUrls.size());

		}
		
		
	}

	protected void onResume() {

		super.onResume();
	}

	protected void onPause() {
	
		super.onPause();
	}

	/**
	 * Binds views, wires click handlers, tints the title bar from preferences and sets the
	 * favourite icon from whether msgId is already stored.
	 */
	private void initUI() {
		tbGetButtonRight().setVisibility(View.GONE);
		menuBottom = findViewById(R.id.menu_bottom);
		menuBottom.setVisibility(View.VISIBLE);
		btnExit = this.findViewById(R.id.btn_exit);
		tvTopTitle = (TextView) findViewById(R.id.tv_title);
		btnFavorite = (Button) findViewById(R.id.btn_favorite);
		btnLoad = (Button) findViewById(R.id.btn_load);
		btnShare = (Button) findViewById(R.id.btn_share);
		
		rlFavorite = (RelativeLayout) findViewById(R.id.rl_favorite);
		rlLoad = (RelativeLayout) findViewById(R.id.rl_load);
		rlShare = (RelativeLayout) findViewById(R.id.rl_share);
		
		// tvTopTitle and tvTitle are looked up by the same id and so resolve to the same view; the
		// category name set in initUI is replaced by the album title once setDetailToUI runs.
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPage = (TextView) findViewById(R.id.tv_page);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		btnLink = (Button) findViewById(R.id.btn_link);

		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);

		View vRoot = findViewById(R.id.title_bar);
		if (vRoot != null) {
			PreferencesManager manager = new PreferencesManager(this);
			vRoot.setBackgroundColor(manager.getTitleBgColor());
		}

		btnExit.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
		// Share is wired on the rl_share container rather than btnShare, which is why onClick
		// matches R.id.rl_share.
		rlShare.setOnClickListener(this);
		btnLink.setOnClickListener(this);

		boolean flag = DetailManager.isHaveMsgId(this, moduleType, categoryId,	msgId);
		if (flag)
			btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_p);
		else
			btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_n);
		tvTopTitle.setText(categoryName);

	}
	
	
	private void initViewPager() {
		
		mViewPager = (MyViewPager) findViewById(R.id.viewPager);
		
		mAdapter = new ImagePageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new DetailPageChangeListener());

	}
	
	private String imageUrl;
	/**
	 * Only onPageSelected acts; it keeps curPage and the text views in step with the pager.
	 */
	public class DetailPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
	
			
		}

		@Override
		public void onPageSelected(int position) {
		
			try {
				mViewPager.setCurrentIndex(position);
				curPage = position;
				
				if( isFromPicList(className)){
					// position is zero-based while the counter is one-based: selecting position 2
					// of 5 pages shows "3/5".
					setDetailToUI(position + 1, contents.size());
				}else{
					setDetailToUI(position + 1, imgUrls.size());
				}
			} catch (Exception e) {
			
				e.printStackTrace();
			}

		}
		

	}

	
	/**
	 * Builds pages from one item layout. instantiateItem reuses a view from mPageViews when the
	 * stack is non-empty and inflates one otherwise; the page view itself is the key handed back
	 * to the pager.
	 */
	public class ImagePageAdapter extends PagerAdapter {
		private Stack<View> mPageViews = new Stack<View>();

		protected ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Empty or failing URLs show the default drawable. cacheOnDisc keeps downloaded files
		 * where GetPictureTask later looks for them, and RGB_565 halves bitmap memory compared
		 * with ARGB_8888.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.module_pica_detail_default)
				.showImageOnFail(R.drawable.module_pica_detail_default)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.build();
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view as its key
			// object.
			return (arg0 == arg1);
		}

		@Override
		public int getCount() {
			
			int size = 0 ; 
			// Uses the same source switch as instantiateItem and onPageSelected, so the count
			// matches the list each index is read from.
			if(isFromPicList(className)){
				size = contents.size();
			}else{
				size = imgUrls.size();
			}
			return size;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = null;
			
			if (mPageViews.size() > 0) {
				pageView = mPageViews.pop();
			}
			
			// 判断是否有缓存, 避免重复创建
			if (pageView == null) {
				try {
					pageView = getPageView(container);
				} catch (Exception e) {
					
					e.printStackTrace();
					// If inflation throws, null is returned as the page key and no view is added.
					return pageView;
				}
			}
			
			try {
				
				container.addView(pageView);
				pageView.setVisibility(View.VISIBLE);
	
				// The holder was attached as the tag in getPageView, so the tag cast always has
				// that holder available.
				ViewHolder viewHolder = (ViewHolder) pageView.getTag();
				String imageUrl = "";
				
				if(isFromPicList(className)){
					imageUrl = contents.get(position).getImageUrl();
				}else{
					imageUrl = imgUrls.get(position).getImgUrl();
				}
				
				// Each page shows its own progress bar from load start and hides it on cancel,
				// failure or completion.
				imageLoader.displayImage(
						imageUrl, viewHolder.bgImageView, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
								viewHolder.mProgressBar.setVisibility(View.VISIBLE);
								
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
												
								viewHolder.mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							
								viewHolder.mProgressBar.setVisibility(View.GONE);
								
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
					
								
								viewHolder.mProgressBar.setVisibility(View.GONE);
							}

						});
				
			} catch (Exception e) {
		
				e.printStackTrace();
				
			}

			return pageView;
		}

		// 生成页面的方法
		private View getPageView(ViewGroup parentView) {
			// Inflated with attachToRoot false; instantiateItem adds it to the container itself.
			View view = LayoutInflater.from(DetailUINew.this).inflate(R.layout.module_pica_detail_item, parentView, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.contentView = view;
			viewHolder.bgImageView = (PhotoView) view.findViewById(R.id.iv_pic);
			viewHolder.mProgressBar = (ProgressBar) view
					.findViewById(R.id.mProgressBar);
			view.setTag(viewHolder);

			return view;
		}
		
		class ViewHolder {
			View contentView;
			PhotoView bgImageView;
			ProgressBar mProgressBar;
		}
	}
	
	
	

	/**
	 * Shows the progress bar, sends msgid to GetDetailFromServerTask and handles the result in the
	 * callback. With isCollectToLocal true (the favourite button), the result is not applied to
	 * the views.
	 */
	public void getDetailFromServer(int msgId, final boolean isCollectToLocal ) {
		mHandler.sendEmptyMessage(HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR);

		JSONObject request = new JSONObject();
		try {

			request.put("msgid", msgId);
		
			new GetDetailFromServerTask().execute(new CallBack() {

				@Override
				public void doCallBack(Object result) {
					try {
						// A display fetch replaces detailBean even when it is null; setDetailToUI then
						// does nothing until a later non-null result arrives. A favourite fetch only
						// stores the album and leaves the shown one alone.
						if( !isCollectToLocal){
							detailBean = null;
							detailBean = (DetailBean) result ;
						}
						
							// Without internet, the toast appears only when NetUtils also reports
							// no network, and the views are left as they were.
							if (!Engine.hasInternet(getApplicationContext())) {
	
								if (!NetUtils.isNetworkAvailable(DetailUINew.this)) {
									EasyToast.showShort(R.string.global_failed_network);
								}
	
							}else{
								
								if( !isCollectToLocal){
									if( detailBean != null ){
										
										
										contents = null;
										contents = detailBean.getContent();
										// An album with no content still gets a "1/1" counter so
										// the title and link button are shown.
										if( contents != null && contents.size() > 0 ){
											
											setDetailToUI(1, contents.size());
										}else{
											setDetailToUI(1, 1);
										}
										
									}
								}
							}
							
							// Reached after both the offline branch and the display branch, so the
							// bar is hidden in either case unless the callback throws first.
							mHandler.sendEmptyMessage(HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR);
						
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}, this, request, moduleType, categoryId, categoryName, msgId, time,
			imgHeight, imageUrl, isCollectToLocal);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	
	/**
	 * Takes a one-based curPage and a page total, and refreshes the title, the counter, the
	 * description of page curPage-1 and the link button from detailBean.
	 */
	private void setDetailToUI(int curPage, int allPage) {
		try {
			if (detailBean != null) {
				
				mViewPager.setpagerCount(allPage);
				
				tvTitle.setText(detailBean.getTitle());
				tvPage.setText(curPage + "/" + allPage);
				
				if(isFromPicList(className)){
					
					
					List<Content> contents = null;
					contents = detailBean.getContent();
					if( contents != null && contents.size() > 0 ){
						if (mViewPager.getCurrentItem() == 0) {
							int start = (Integer.MAX_VALUE / 2);
							int startPos = start % contents.size();
							int startPoint = start - startPos;
						}
						
						// The list may have just been replaced, so the pager must re-query
						// getCount before the new pages appear.
						mAdapter.notifyDataSetChanged();
						String detail = contents.get(curPage-1).getDescription();
						// A description equal to the literal text "null" is skipped, leaving the
						// previous description on screen.
						if (!"null".equals(detail)) {
							tvDetail.setText(contents.get(curPage-1).getDescription());
						}
					}
					
				}else{
					
					
					
					if(imgUrls != null && imgUrls.size() > 0){
						if (mViewPager.getCurrentItem() == 0) {
							int start = (Integer.MAX_VALUE / 2);
							int startPos = start % imgUrls.size();
							int startPoint = start - startPos;
						}
						
						mAdapter.notifyDataSetChanged();
						String detail = imgUrls.get(curPage-1).getDescription();
						if (!"null".equals(detail)) {
							tvDetail.setText(imgUrls.get(curPage-1).getDescription());
						}
					}
					
					
				}

				String actionUrl = detailBean.getActionUrl();
				String actionTxt = detailBean.getActiontxt();
				// The link button is hidden only when both the URL and the text are empty.
				if (StringUtil.isNullOrEmpty(actionUrl)
						&& StringUtil.isNullOrEmpty(actionTxt)) {

					btnLink.setVisibility(View.GONE);
				} else {

					btnLink.setVisibility(View.VISIBLE);
					// Text of up to 10 characters is shown whole; a 12-character text becomes its
					// first 9 characters plus "...".
					if (actionTxt.length() <= 10) {
						btnLink.setText(actionTxt);
					} else {
						btnLink.setText(actionTxt.subSequence(0, 9) + "...");
					}

				}

			}
		} catch (Exception e) {
		
			e.printStackTrace();
		}

	}

	/**
	 * Sends msgid with type 1 to GetaddCountFromServerTask; the callback only warns when there is
	 * no internet.
	 */
	public void addCountFromServer(int msgId) {

		JSONObject request = new JSONObject();
		try {

			request.put("msgid", msgId);
			request.put("type", 1);

			new GetaddCountFromServerTask().execute(new CallBack() {

				@Override
				public void doCallBack(Object result) {

					if (!Engine.hasInternet(getApplicationContext())) {

						EasyToast.showShort(R.string.global_failed_network);
					}

				}

			}, this, request, moduleType);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread, so background results change views only through these messages. The
	 * favourite success and failure cases set the icon to match the outcome rather than toggling
	 * it.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case HANDLER_SAVE_PIC_SUCCESS:

				DetailUINew.this.showToast("添加收藏~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_p);
			
				break;
			case HANDLER_SAVE_PIC_FAIL:
				DetailUINew.this.showToast("添加收藏失败~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_n);
				break;

			case HANDLER_PIC_CACLE_COLLECT_SUCESS:

				DetailUINew.this.showToast("取消收藏~");
					// Broadcasting CollectUI.UPDATE_COLLECT lets anything registered for it
					// refresh after a favourite is removed.
					Intent intent = new Intent();
				intent.setAction(CollectUI.UPDATE_COLLECT);
				DetailUINew.this.sendBroadcast(intent);
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_n);
				break;
			case HANDLER_PIC_CACLE_COLLECT_FAIL:
				DetailUINew.this.showToast("取消收藏失败~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_p);
				break;

				
			case HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR:

				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR:

				mProgressBar.setVisibility(View.GONE);
				break;

			case HANDLER_SAVE_PIC_SUCCESS_MESSAGE:

				DetailUINew.this.showToast("图片已保存到相册，赶快去查看吧~");
				break;
			case HANDLER_SAVE_PIC_FAIL_MESSAGE:

				DetailUINew.this.showToast("保存图片失败~");
				break;
			
			}

		};

	};
	
	public void onClick(View view) {

		switch (view.getId()) {
		
		case R.id.btn_exit:
			finish();
			break;
		case R.id.btn_link:
			if (detailBean != null) {
				Engine.viewUrl(this,
						detailBean.getActionUrl(), detailBean.getTitle());
			}

			break;
		case R.id.rl_share:
			showShareDialog();
			break;
		case R.id.btn_load:

			try {
				if (detailBean != null) {

					// The quoted 'IMG' is a literal, so names take the form
					// IMG_yyyyMMdd_HHmmss.jpg under the camera folder of the SD card path.
					SimpleDateFormat format = new SimpleDateFormat(
							"'IMG'_yyyyMMdd_HHmmss");
					String strImgName = format.format(new Date()) + ".jpg";

					imgPath = Constants.SDCARD + "/DCIM/Camera/" + strImgName;
					
					if(isFromPicList(className)){
						List<Content> contents = detailBean.getContent();
						if(contents != null && contents.size() > 0){
							// curPage is used directly here because it is the zero-based pager
							// position, unlike the one-based argument of setDetailToUI.
							imgUrl = contents.get(curPage).getImageUrl();
						}
					}else{
						if(imgUrls != null && imgUrls.size() > 0)
						imgUrl = imgUrls.get(curPage).getImgUrl();
					}
					
					// The thread-pool executor lets a save run alongside other AsyncTasks instead
					// of queuing behind them on the serial executor.
					new GetPictureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgUrl, imgPath);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			break;

		case R.id.btn_favorite:
			// The true flag makes getDetailFromServer fetch the album without replacing detailBean
			// or the shown pages.
			if (isLogin(this)) {

				addCountFromServer(msgId);
				getDetailFromServer(msgId, true);
				
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Returns true unless the screen was opened from CollectUI; a null className makes the equals
	 * call throw.
	 */
	private boolean isFromPicList(String className){
		boolean result = true;
		// 从收藏界面进入时不是图片列表
		if (className.equals(CollectUI.class.getSimpleName())) {
			result =false;
		}
		return result;
	}

	private void showMenu() {
		menuBottom.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in));
		menuBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Visibility is cleared only in onAnimationEnd so the slide-out animation plays before the
	 * menu disappears.
	 */
	private void dismissMenu() {
		Animation an = AnimationUtils.loadAnimation(this,
				R.anim.push_top_out);
		an.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				menuBottom.setVisibility(View.GONE);
			}
			
		});
		menuBottom.startAnimation(an);
	}

	/**
	 * Shares the album title, the first page's description and the share URL, with the image URL
	 * taken from the launching Intent rather than the current page.
	 */
	private void showShareDialog() {
		if (detailBean != null) {
			String title = detailBean.getTitle();
			String content = "";
			if( detailBean.getContent() != null && detailBean.getContent().size() >0 ){
				content = detailBean.getContent().get(0).getDescription();
			}
			
			String url = detailBean.getShareUrl();

			if (mShareDialog != null) {

				mShareDialog.setShareData(title, content, url, imageUrl);

				mShareDialog.show();

			}
		}
	}
	
	/**
	 * path[0] is the image URL and path[1] the destination. The task looks up the image loader's
	 * disk cache first and, if nothing is cached, treats path[0] as a local file path; it returns
	 * the destination on a successful copy and null otherwise.
	 */
	private class GetPictureTask extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String path[]) {
			if( !StringUtil.isNullOrEmpty(path[0])){
				ImageLoader imageLoader = ImageLoader.getInstance();
				
				
				File file = imageLoader.getDiskCache().get(path[0]);
				if(file == null){
					file = new File(path[0]);
				}
				if(file != null && file.exists()){
					try {
						FileUtils.copyFile(file.getAbsolutePath(), path[1], true);
						return path[1];
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread; the media-scanner broadcast makes the copied file visible to
		 * gallery apps.
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(DetailUINew.this, "图片已保存至:" + result,
						Toast.LENGTH_LONG).show();
				
				try {
					File file = new File(result);
					if(file != null && file.exists()){
						sendBroadcast(new Intent(
						        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						        Uri.parse("file://" + file.getAbsolutePath())));
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				

			} else {
				Toast.makeText(DetailUINew.this, "图片保存失败", Toast.LENGTH_LONG)
						.show();
			}
			
		}
	}

	/**
	 * On the share action, removes the sticky broadcast and, for each of two preference flags that
	 * is set, awards points through the dialog and clears that flag so the share is counted once.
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

						mShareDialog.shareGetPoint(6);
						manager.setWeiXinShareStatue(false);
					}

					if (manager.getWeiXinCircleShareStatue()) {

						mShareDialog.shareGetPoint(7);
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
	 * The result for request code 10103 is handed to Tencent.handleResultData with the dialog's
	 * listener, and a successful REQUEST_SHARE_SINA result awards points.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 10103)
		{
			Tencent.handleResultData(data, mShareDialog.qqShareListener);
		}
		
		if(requestCode == ShareDialogNew.REQUEST_SHARE_SINA && resultCode == RESULT_OK){
			mShareDialog.shareGetPoint(5);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unregisters the receiver registered in onCreate before releasing the share dialog.
	 */
	@Override
	protected void onDestroy() {
		if (WeiXinShareReceiver != null) {
			unregisterReceiver(WeiXinShareReceiver);
		}
		
		mShareDialog.release();
		super.onDestroy();
	}
	
}
