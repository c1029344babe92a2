/*
 * Shows one picture set as a swipeable pager of images, with its title, a page counter, a
 * description per page and an optional link button. When opened from the list screen, it fetches
 * the set from the server through GetDetailFromServerTask. When opened from CollectUI, it reads
 * the set from the local store through DetailManager. Background work reports back by posting
 * message codes to mHandler, which shows toasts, switches the favorite button image and shows or
 * hides the progress bar. Page swipes update curPage and call setDetailToUI. The save button
 * downloads the current page's image into the camera folder through GetPictureTask.
 */
package com.evdazo.f3.android.module.pica;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ShareMenu;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.pica.util.MyViewPager;
import com.evdazo.f3.android.module.pica.util.TouchImageView;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.NetworkUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class DetailUI extends UI implements View.OnClickListener {
	
	/**
	 * Message codes handled by mHandler; background tasks send them instead of touching views
	 * directly.
	 */
	public static final int HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR = 7;
	public static final int HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR = 6;
	public static final int HANDLER_PIC_CACLE_COLLECT_FAIL = 5;
	public static final int HANDLER_PIC_CACLE_COLLECT_SUCESS = 4;
	public static final int HANDLER_SAVE_PIC_FAIL = 3;
	public static final int HANDLER_SAVE_PIC_SUCCESS = 2;
	public static final int HANDLER_SAVE_PIC_SUCCESS_MESSAGE = 9;
	public static final int HANDLER_SAVE_PIC_FAIL_MESSAGE = 10;
	
	/**
	 * Defaults to 0 here, but onCreate replaces it with the intent extra, whose own default is 7.
	 */
	private int moduleType = 0;
	private String categoryName;
	private int categoryId = 0;
	private int startPosition = 0;
	private int msgId = 0;
	private String time;
	private int imgHeight = 0;
	private String imageUrl;
	private String className;
	private String imgPath;
	private String imgUrl;
	
	private PreferencesManager manager;
	
	private TextView tvTopTitle;
	private View ib_exit;
	private Button btnFavorite;
	private Button btnLoad;
	private RelativeLayout rlLoad;
	private RelativeLayout rlShare;
	private RelativeLayout rlFavorite;
	private Button btnShare;
	private Button btnLink;
	private TextView tvTitle;
	private TextView tvPage;
	private TextView tvDetail;
	private ProgressBar mProgressBar;
	
	private View menuBottom;//下部弹出菜单
	
	private ImagePageAdapter mAdapter;
    private MyViewPager mViewPager;
    /**
     * Zero-based index of the page on screen; onPageSelected sets it and the save button uses it
     * to choose the image. It stays 0 until the first swipe.
     */
    private int curPage;
	
	/**
	 * Replaced wholesale by each server callback; in the collect path, DetailManager's stored
	 * record replaces it.
	 */
	DetailBean detailBean = null;
	private List<Content> contents = null;
	private List<ImgUrl> imgUrls = null;
	
	
	
	/**
	 * Created in a field initializer on the main thread, so messages posted from GetPictureTask's
	 * background thread are handled on the UI thread. Favorite codes show a toast and set the
	 * button to its pressed (_p) or normal (_n) image. The two save-message codes only show a
	 * toast.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SAVE_PIC_SUCCESS:
				showToast("添加收藏~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_p);
				
				break;
			case HANDLER_SAVE_PIC_FAIL:
				showToast("添加收藏失败~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_n);
				
				break;
			case HANDLER_PIC_CACLE_COLLECT_SUCESS:
				showToast("取消收藏~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_n);
				
				break;
			case HANDLER_PIC_CACLE_COLLECT_FAIL:
				showToast("取消收藏失败~");
				btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_p);
				
				break;
			case HANDLER_SAVE_PIC_SUCCESS_MESSAGE:
				showToast("保存图片成功~");
				
				break;
			case HANDLER_SAVE_PIC_FAIL_MESSAGE:
				showToast("保存图片失败~");
				
				break;
			case HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR:	
				mProgressBar.setVisibility(View.VISIBLE);
				
				break;
			case HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR:
				mProgressBar.setVisibility(View.GONE);
				
				break;
			
			default:
				break;

			}
		}
		
	};
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_pica_detail);
		super.onCreate(savedInstanceState);
		
		tbSetBarTitleText(HomeUI.TITLE_PICA);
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
		
		initUI();
		// The lists must exist before initViewPager, because ImagePageAdapter.getCount reads the
		// list for the current entry path.
		contents = new ArrayList<Content>();
		imgUrls = new ArrayList<ImgUrl>();
		detailBean = new DetailBean();
		
		initViewPager();
		
		//获取图集详细内容
		if(isFromPicList(className)) {
			//如果是从图集list进来的，从服务器获取
			getDetailFromServer(msgId, false);
		} else {
			//如果是从收藏界面进来的，取本地存储的数据
			
			detailBean = DetailManager.getCollectDetailFromDB(this, moduleType, categoryId, msgId);
			// Collect path: pages come from imgUrls, not from detailBean's content, and the first
			// page is shown at once with the stored image count as the total.
			imgUrls = DetailManager.getCollectImgFromDB(this, moduleType, categoryId, msgId);
			setDetailToUI(1, imgUrls.size());
		}
		
	}

	
	
	private void initUI() {
		
		//头部“我的”按钮
		tbSetButtonRightText("我的");
		// Opens CollectUI with the module's saved sets, read fresh from the database, only when
		// the user is logged in; this screen stays open behind it.
		tbGetButtonRight().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLogin(DetailUI.this)) {
					List<DetailBean> beans = DetailManager.getCollectListFromDB(DetailUI.this, moduleType, categoryId);
					Intent intent = new Intent(DetailUI.this, CollectUI.class);
					Bundle bundle = new Bundle();
					bundle.putInt("module_type", moduleType);
					bundle.putSerializable("collectlist", (Serializable)beans);
					intent.putExtras(bundle);
					
					startActivity(intent);
				}
			}
		});

		menuBottom = findViewById(R.id.menu_bottom);
		menuBottom.setVisibility(View.GONE);

		ib_exit = findViewById(R.id.btn_exit);
		tvTopTitle = (TextView) findViewById(R.id.tv_title);
		btnFavorite = (Button) findViewById(R.id.btn_favorite);
		btnLoad = (Button) findViewById(R.id.btn_load);
		btnShare = (Button) findViewById(R.id.btn_share);
		rlFavorite = (RelativeLayout) findViewById(R.id.rl_favorite);
		rlLoad = (RelativeLayout) findViewById(R.id.rl_load);
		rlShare = (RelativeLayout) findViewById(R.id.rl_share);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPage = (TextView) findViewById(R.id.tv_page);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		btnLink = (Button) findViewById(R.id.btn_link);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
				
		ib_exit.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		btnLink.setOnClickListener(this);
		
		// The favorite button starts pressed when this msgId is already stored locally for the
		// module and category.
		boolean flag = DetailManager.isHaveMsgId(this, moduleType, categoryId, msgId);
		if (flag){
			btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_p);
		} else {
			btnFavorite.setBackgroundResource(R.drawable.module_pica_detail_collect_n);
		}
		tvTopTitle.setText(categoryName);
	}
	
	private void initViewPager() {
		mViewPager = (MyViewPager) findViewById(R.id.viewPager);
		
       
		mAdapter = new ImagePageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new DetailPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 退出
		case R.id.btn_exit:
			//如果是从收藏界面进来的，返回收藏界面
			if(!isFromPicList(className)) {
				// Coming from the collect screen, a fresh CollectUI is started with the current
				// saved list before finishing, so the list reflects any favorite change. Coming
				// from the picture list, the screen just finishes.
				List<DetailBean> beans = DetailManager.getCollectListFromDB(this, moduleType, categoryId);
				Intent intent = new Intent(this, CollectUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("module_type", moduleType);
				bundle.putSerializable("collectlist", (Serializable)beans);
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
			finish();
			
			break;
		// 链接
		case R.id.btn_link:
			Engine.viewUrl(this, detailBean.getActionUrl(), detailBean.getTitle());
			break;
		// 分享
		case R.id.rl_share:
			showShareMenu();
			
			break;
		//保存图片
		case R.id.btn_load:
			// The file name uses the current time down to the second, for example
			// IMG_yyyyMMdd_HHmmss.jpg filled in. imgUrl is taken from the list matching the entry
			// path at index curPage. If that list is empty, imgUrl keeps its previous value.
			try {
				if (Engine.hasInternet(getApplicationContext())){
					if (detailBean != null) { 
						String strImgName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss")
						.format(new Date()) + ".jpg";
						imgPath = "mnt/sdcard/DCIM/Camera/" + strImgName;
						
						if (isFromPicList(className)){//如果从图集列表进入
							List<Content>  contents = detailBean.getContent();
							if (contents != null && contents.size() > 0) {
								imgUrl = contents.get(curPage).getImageUrl();
							}
						} else {
							//如果是收藏界面进入
							if (imgUrls != null && imgUrls.size() > 0){
								imgUrl = imgUrls.get(curPage).getImgUrl();
							}
						}
						
						// imgPath and imgUrl are fields, so they must be set before execute; the
						// task reads them on its background thread.
						new GetPictureTask().execute("");
					}
				} else {
					showToast(getString(R.string.global_request_nodata));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		//收藏
		case R.id.btn_favorite:
			// Favoriting sends a count request and a detail request. With isCollectToLocal true,
			// the detail callback leaves the pages and text alone; the flag and the item fields go
			// to the task.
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
	 * 获取图集详细信息
	 */
	public void getDetailFromServer(int msgId, final boolean isCollectToLocal) {
		// The progress bar is shown before the request and hidden at the end of the callback. An
		// exception inside the callback skips the hide message.
		mHandler.sendEmptyMessage(HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR);
		
		JSONObject request = new JSONObject();
		try {
			request.put("msgid", msgId);
			GetDetailFromServerTask getDetailFromServerTask = new GetDetailFromServerTask();
			getDetailFromServerTask.execute(new CallBack(){
				@Override
				public void doCallBack(Object result) {
					try {
						detailBean = null;
						detailBean = (DetailBean) result;
						
						// The result is only used while Engine reports a connection. Otherwise a
						// network-failure toast appears when NetUtils also finds no network.
						if (Engine.hasInternet(getApplicationContext())) {
							if(!isCollectToLocal) {
								if (detailBean != null) {
									contents = null;
									contents = detailBean.getContent();
									if (contents != null && contents.size() > 0) {
										// An empty or missing content list still shows page 1/1,
										// with a no-data toast, so the title and link button are
										// filled in.
										setDetailToUI(1, contents.size());
									} else {
										setDetailToUI(1, 1);
										showToast(getString(R.string.global_request_nodata));
									}
								} else {
									showToast(getString(R.string.global_request_nodata));
								}
							}
						} else {
							if (!NetUtils.isNetworkAvailable(DetailUI.this)) {
								EasyToast.showShort(R.string.global_failed_network);
							}
						}
						
						mHandler.sendEmptyMessage(DetailUI.HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, this, request, moduleType, categoryId, categoryName, msgId, time, imgHeight, imageUrl, isCollectToLocal);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置详细页信息到UI
	 */
	private void setDetailToUI(int curPage, int allPage) {
		// curPage here is one-based, unlike the curPage field. For example, swiping to position 2
		// of 5 calls this with 3 and 5: the counter reads "3/5" and the description comes from
		// item index 2.
		try {
			if (detailBean != null) {
				// The pager count is set before notifyDataSetChanged, so the adapter and pager
				// agree on the number of pages.
				mViewPager.setpagerCount(allPage);
				tvTitle.setText(detailBean.getTitle());
				tvPage.setText(curPage + "/" + allPage);
				
				if (isFromPicList(className)) {//如果从图集列表进入
					List<Content>  contents = detailBean.getContent();
					
					if (contents != null && contents.size() > 0) {
						if (mViewPager.getCurrentItem() == 0) {
							int curPager = Integer.MAX_VALUE / 2;
							int yushu = curPager % contents.size();
							int firstItem = curPager - yushu;
							
							if (contents.size() > 0) {
	
							}
						}
						mAdapter.notifyDataSetChanged();
						
						String description = contents.get(curPage - 1).getDescription();
						// When the description is the literal text "null", the previous page's
						// description stays on screen.
						if (!"null".equals(description)) {//有可能返回字符串null
							tvDetail.setText(contents.get(curPage - 1).getDescription());
						}
					}
				} else {
					//如果是收藏界面进入
					if (imgUrls != null && imgUrls.size() > 0){
						if (mViewPager.getCurrentItem() == 0) {
							int curPager = Integer.MAX_VALUE / 2;
							int yushu = curPager % imgUrls.size();
							int firstItem = curPager - yushu;
							
							if (imgUrls.size() > 0) {
	
							}
						}
						mAdapter.notifyDataSetChanged();
						
						String description = imgUrls.get(curPage - 1).getDescription();
						if (!"null".equals(description)) {//有可能返回字符串null
							tvDetail.setText(imgUrls.get(curPage - 1).getDescription());
						}
					}
				}
				
				
				// The link button is hidden only when both the URL and the text are null or empty.
				String actionUrl = detailBean.getActionUrl();
				String actionTxt = detailBean.getActiontxt();
				if(StringUtil.isNullOrEmpty(actionUrl) && StringUtil.isNullOrEmpty(actionTxt)) {
					btnLink.setVisibility(View.GONE);
				} else {
					btnLink.setVisibility(View.VISIBLE);
					
					// Text of up to 10 characters is shown as is. Longer text keeps its first 9
					// characters plus "...", so a 12-character label becomes 9 characters and the
					// ellipsis.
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
	
	private void showShareMenu() {
		try{
			if (detailBean != null) {
				// Sharing always uses the description of the first content item, whatever page is
				// showing; without content items it shares no description.
				String content = "";
				if (detailBean.getContent() != null && detailBean.getContent().size() > 0) {
					content = detailBean.getContent().get(0).getDescription();
				}
				ShareMenu shareMenu = new ShareMenu(this, detailBean.getTitle(), content, detailBean.getShareUrl(), "", "图集", 1);
				shareMenu.showShareMenu();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加图集点击数
	 */
	public void addCountFromServer(int msgId) {
		// Type 1 is sent with the msgid. The callback only reports a missing connection and
		// ignores the result.
		JSONObject request = new JSONObject();
		try {
			request.put("msgid", msgId);
			request.put("type", 1);
			GetaddCountFromServerTask addCountTask = new GetaddCountFromServerTask();
			addCountTask.execute(new CallBack(){
				@Override
				public void doCallBack(Object result) {
					if(!Engine.hasInternet(getApplicationContext())){
						EasyToast.showShort(R.string.global_failed_network);
					}
				}
			}, this, request, moduleType);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否从图集列表进入
	 */
	private boolean isFromPicList(String className) {
		// Returns false only when className is exactly CollectUI's simple name; any other value
		// counts as the list path. className must not be null, since equals is called on it.
		boolean flag = true;
		
		if (className.equals(CollectUI.class.getSimpleName())) {
			flag = false;
		} 
		
		return flag;
	}
	
	/**
	 * 显示底部菜单
	 */
	private void showMenu() {
		// The view is made visible as the slide-in starts, so the animation is seen.
		menuBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));//从下到上移动动画
		menuBottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏底部菜单
	 */
	private void dismissMenu() {
		// Visibility turns GONE only when the slide-out ends; hiding it first would cut the
		// animation.
		Animation an = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		an.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {	
			}
			public void onAnimationEnd(Animation animation) {
				menuBottom.setVisibility(View.GONE);
			}			
		});
		menuBottom.startAnimation(an);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	
	/**
	 * Downloads imgUrl to imgPath off the UI thread. Success or failure is reported through
	 * mHandler, and the progress bar is wrapped around the run from onPreExecute to onPostExecute.
	 */
	private class GetPictureTask extends AsyncTask<String, Object, Object> {
		/*
		 * * 在这里实现异步下载
		 */
		@Override
		protected Object doInBackground(String... arg0) {
			try {
				File f = new File(imgPath);
				// A file that already exists with at least 2 bytes is kept, and no toast is sent.
				// So a second save within the same second, which gets the same name, does nothing
				// visible beyond the progress bar.
				if (!f.exists() || f.length() < 2) {
					if (NetworkUtils.getRemoteFile(imgUrl , imgPath)){
						mHandler.sendEmptyMessage(HANDLER_SAVE_PIC_SUCCESS_MESSAGE);
						//发送广播通知相册更新
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						// The media scanner broadcast makes the new file show up in the gallery
						// without waiting for a rescan.
						Uri uri = Uri.fromFile(new File(imgPath));
						intent.setData(uri);
						sendBroadcast(intent);
					} else {
						mHandler.sendEmptyMessage(HANDLER_SAVE_PIC_FAIL_MESSAGE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/*
		 * * 下载结束后隐藏进度条
		 */
		@Override
		protected void onPostExecute(Object result) {
			mHandler.sendEmptyMessage(HANDLER_PICA_HIDE_DETAIL_PROGRESSBAR);
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			mHandler.sendEmptyMessage(HANDLER_PICA_SHOW_DETAIL_PROGRESSBAR);
			super.onPreExecute();
		}


	}
	
	/**
	 * Keeps curPage, the pager's index and the counter and description in step with the selected
	 * page. Scroll callbacks are left empty.
	 */
	public class DetailPageChangeListener  implements ViewPager.OnPageChangeListener {
		
    	@Override
    	public void onPageSelected(int position) {
    		try {
    			mViewPager.setCurrentIndex(position);
    			// The field stays zero-based, while setDetailToUI gets position + 1 and the total
    			// size of the list for the current entry path.
    			curPage = position;
				if (isFromPicList(className)){//如果从图集列表进入
					setDetailToUI(position + 1, contents.size());
				} else {
					setDetailToUI(position + 1, imgUrls.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
    	
    }
	
	/**
	 * Builds one image page per item of contents or imgUrls, chosen with isFromPicList just as the
	 * rest of the screen does. Removed page views are kept on a stack and reused by later
	 * instantiateItem calls.
	 */
	public class ImagePageAdapter extends PagerAdapter {
	    
	    /**
	     * destroyItem pushes views here and instantiateItem pops them, so at most a few inflated
	     * pages exist however many images the set has.
	     */
	    private Stack<View> mPageViews = new Stack<View>();
	    
	    protected ImageLoader imageLoader = ImageLoader.getInstance();
	    
		/**
		 * Empty URIs and failed loads show the default picture. Views are cleared before loading,
		 * images are cached on disc, decoded as RGB_565 and faded in over 300 ms.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.module_pica_detail_default)
				.showImageOnFail(R.drawable.module_pica_detail_default)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	    
	    @Override
	    public int getCount(){
	    	int size = 0;
	    	
			if (isFromPicList(className)){//如果从图集列表进入
				size = contents.size();
			} else {
				size = imgUrls.size();
			}
	    	
	        return size;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        View view = (View) object;
	        // The view is kept for reuse before it is removed from the container.
	        mPageViews.push(view);
	        container.removeView(view);
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        View view = null;
	        // A reused view already carries its ViewHolder tag from getPageView, so only new views
	        // need inflating.
	        if(mPageViews.size() > 0) {
	            view = mPageViews.pop();
	        }
	        
	        try {
	        	if (view==null) {
	        		view = getPageView(container);
	        	}
	        	container.addView(view);
	        	view.setVisibility(View.VISIBLE);
	        	ViewHolder viewHolder = (ViewHolder) view.getTag();
	        	
	        	String imageUrl = "";
	        	if (isFromPicList(className)){//如果从图集列表进入
	        		imageUrl = contents.get(position).getImageUrl();
				} else {
					imageUrl = imgUrls.get(position).getImgUrl();
				}	
	        	
		        // Each page's own progress bar is visible while loading and hidden on completion,
		        // failure or cancel. resetViewBeforeLoading clears a reused view's old image
		        // first.
		        imageLoader.displayImage(imageUrl, viewHolder.bgImageView, options, new SimpleImageLoadingListener() {
		        	
					public void onLoadingStarted(String imageUri, View view) {
						viewHolder.mProgressBar.setVisibility(View.VISIBLE);
					}
					public void onLoadingCancelled(String imageUri, View view) {
						viewHolder.mProgressBar.setVisibility(View.GONE);
					}
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						viewHolder.mProgressBar.setVisibility(View.GONE);
					}
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						viewHolder.mProgressBar.setVisibility(View.GONE);
					}
		        });
	        	
	        	// Tapping an image toggles the bottom menu: it slides out when visible, otherwise
	        	// in.
	        	viewHolder.bgImageView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
							if (menuBottom.getVisibility() == View.VISIBLE) {
								dismissMenu();
							} else {
								showMenu();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
	        	});
	        	
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
	        return view;
	    }
	    /**
	     * Holds the page views found once in getPageView, so binding a page needs no findViewById
	     * calls.
	     */
	    class ViewHolder {
	    	public View contentView;
	    	public TouchImageView bgImageView;
		    public ProgressBar mProgressBar;
	    }

	    private View getPageView(ViewGroup parentView) {
	    	// Inflated with attachToRoot false, because instantiateItem adds the view to the
	    	// container itself.
	    	View view = LayoutInflater.from(DetailUI.this).inflate(R.layout.module_pica_detail_item, parentView, false);
	    	
	        ViewHolder viewHolder = new ViewHolder();
	        viewHolder.contentView = view;
	        viewHolder.bgImageView = (TouchImageView) view.findViewById(R.id.iv_pic);
	        viewHolder.mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
	        // The holder is stored as the view's tag, which instantiateItem reads back for both
	        // new and reused views.
	        view.setTag(viewHolder);
	        return view;
	    }
	    
	}

}
