/*
 * Shows one category's image list in a pull-to-refresh list, asking the server for pages of
 * PICA_LIST_PAGE_SIZE records and falling back to the local database when a request fails or there
 * is no network. onCreateView builds the adapter and starts the first refresh, and onRefresh and
 * onLoadMore call getPicaListFormService with a flag that picks reset or append. The async
 * callback parses the reply through PicaListManager, and dealListDate then replaces or extends the
 * adapter's data and stops the matching indicator. pageIndex and hasMore are shared across calls:
 * pageIndex moves before each request and is rolled back on failure, and hasMore from the last
 * successful parse gates load-more.
 */
package com.evdazo.f3.android.module.pica;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.module.pica.util.ImageFetcher;
import com.evdazo.f3.android.module.pica.util.XListView;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PicaListFragment extends Fragment implements XListView.IXListViewListener {

	public static final int HANDLER_PICA_LIST_MESSAGE=1;//显示提示的信息
	public static final int HANDLER_PICA_LIST_NO_DATA=8;//显示无数据的提示
	
	/**
	 * These values are passed as the isLoadMore argument, so a refresh is false.
	 */
	public static final boolean IS_REFRESH=false;//标识是上拉刷新还是加载更多
	public static final boolean IS_LOAD_MORE=true;//标识是上拉刷新还是加载更多
	public static final int PICA_LIST_PAGE_SIZE=5;// 一页包含的记录数
	/**
	 * 承载当前pica显示的类型
	 */
	private int moduleType = 0;
	/**
	 * Starts at 1 and is reset to 1 on every refresh. It is raised before a load-more request is
	 * sent and lowered again, never below 1, when that request fails.
	 */
	private int pageIndex=1;// 当前加载的页码
	/**
	 * Stays false until a parse succeeds, so onLoadMore only hides the footer before the first
	 * good reply.
	 */
	private boolean hasMore;
	/**
	 * flag and index of the current fragment
	 */
	private int index;
	private ImageFetcher mImageFetcher;
	/**
	 * 当前的一级分类,进入list的入口。
	 */
	private CategoryBean bean=null;
	private XListView mXListView=null;
	private PicaListAdapter mAdapter=null;
	private PicaListBean picaListBean=new PicaListBean();
	private int screenWidth;

	/**
	 * Fields are set directly on the new instance. bean must be non-null because every request and
	 * parse reads its category ID.
	 */
	public static PicaListFragment newInstance(int index, CategoryBean categoryBean,int moduleType) {
		final PicaListFragment f = new PicaListFragment();
		f.index = index;
		f.bean=categoryBean;
		f.moduleType=moduleType;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 填充View
		View view = inflater.inflate(R.layout.module_pica_home_list, null);
		// 加入ImageFetcher
		screenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mImageFetcher = new ImageFetcher(this.getActivity(),240);//最终获取到图片的大小不会超过这个值。
		// 初始化XListView
		mXListView=(XListView) view.findViewById(R.id.lv_pica);
		// Load-more is enabled, but the footer stays hidden until a refresh reports more pages.
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.hideFooterView();
		
		// An adapter that already exists is kept when the view is rebuilt, so its data survives.
		if (mAdapter == null) {
			mAdapter = new PicaListAdapter(getActivity(), mImageFetcher,moduleType,screenWidth);
		}
			//去请求服务端看看，当前有没有更多的数据。
			getPicaListFormService(IS_REFRESH);
		return view;
	}
	
	/**
	 * The request goes out asynchronously, so pageIndex and hasMore are only updated inside the
	 * callback, after this method has returned.
	 */
	private void getPicaListFormService(final boolean isLoadMore) {
		try{	
				//组织参数
				JSONObject request=new JSONObject();
				try {
					request.put("ECID", "690597");
					request.put("categoryid", bean.getCategoryID());
					request.put("size", PICA_LIST_PAGE_SIZE);
					//页码
					if(isLoadMore){
						// Example: pageIndex 2 becomes 3 and page 3 is requested. If that fails,
						// the callback sets it back to 2, so the next load-more asks for page 3
						// again.
						pageIndex+=1;
					}else{
						pageIndex=1;
					}
					request.put("pageindex", pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//开启异步获取服务器上的最新数据。
				GetPicaListFromServerTask task=new GetPicaListFromServerTask();
				task.execute(new CallBack() {
					@Override
					public void doCallBack(Object data) {
						try{
							// Connectivity is checked when the reply arrives, not before the
							// request is sent.
							if(Engine.hasInternet(getActivity())){
								JSONObject jsonObject=(JSONObject) data;
								PicaListManager.Result result=new PicaListManager().parseJson(getActivity(), jsonObject, bean.getCategoryID(), pageIndex, bean.getCategoryName(),moduleType);
								// A null parse result shows the no-data toast and stops the
								// indicator that matches isLoadMore.
								if(result == null){
									showNoDate(isLoadMore);
								}else if(result.isSucceed()){
									hasMore=result.isHasMorePage();
									List<PicaListBean> beans=result.getPicaListBeans();
									dealListDate(isLoadMore, beans);
								}else{
									//请求的页码减一
									if(pageIndex>1){
										// Example: a failed load of page 3 leaves pageIndex at 2,
										// so the next load-more asks for page 3 again.
										pageIndex-=1;
									}
									getPicListFromDB(isLoadMore);
								}
							}else{
								//请求的页码减一
								if(pageIndex>1){
									pageIndex-=1;
								};
								//先去获取本地的
								getPicListFromDB(isLoadMore);
								// The footer is hidden even when the cache was empty and the list
								// did not change.
								mXListView.hideFooterView();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}, getActivity(), request,moduleType);
		}catch(Exception e){
			LogManager.logEx(e);
		}
	}
	/**
	 * 从数据库中获取数据，填充listView
	 * @param isLoadMote
	 * @return 返回的是一级分类下，分页的数据。
	 */
	private List<PicaListBean> getPicListFromDB(boolean isLoadMote){
		List<PicaListBean> beans = new ArrayList<PicaListBean>();
		try{
			//先去查询本地的数据，有的话，直接显示
			beans=PicaListManager.getPicListFromDB(getActivity(), bean.getCategoryID(),moduleType);
			// An empty or null cache result leaves the list as it was.
			if(null!=beans&&beans.size()>0){
				// The cache holds every page loaded so far, so it replaces the list, also on a load-more.
				dealListDate(false, beans);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * 处理数据，填充list
	 * @param isLoadMote
	 * @param beans
	 */
	private void dealListDate(boolean isLoadMote,List<PicaListBean> beans){
		try{
			// A refresh swaps in the new list. A load-more appends to the list returned by
			// getmPicaLists and then notifies the adapter.
			if(!isLoadMote){
				mAdapter.setmPicaLists(beans);//设置数据源
				mAdapter.notifyDataSetChanged();
				mXListView.stopRefresh();
				mXListView.hideFooterView();
			}else{
				mXListView.stopLoadMore();
				mXListView.hideFooterView();
					mAdapter.getmPicaLists().addAll(beans);
					mAdapter.notifyDataSetChanged();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示提示信息
	 * @param message
	 */
	private void showTost(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The toast goes through mHandle as a message rather than being shown directly.
	 */
	private void showNoDate(boolean isLoadMote){
		//显示没有数据了
		mHandle.sendEmptyMessage(HANDLER_PICA_LIST_NO_DATA);
		if(!isLoadMote){
			mXListView.stopRefresh();
		}else{
			mXListView.stopLoadMore();
		}
		mXListView.hideFooterView();
	}
	
	@Override
	public void onResume() {
		mImageFetcher.setExitTasksEarly(false);
		// The adapter is attached here, not in onCreateView, so it is set again on every resume.
		mXListView.setAdapter(mAdapter);
		super.onResume();
	}

	
	
	/**
	 * Only HANDLER_PICA_LIST_NO_DATA is acted on; any other what value is ignored.
	 */
	public Handler mHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_PICA_LIST_NO_DATA:
				try{
					showTost(getResources().getString(R.string.global_request_nodata));
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	public void onRefresh() {
		// The request is asynchronous, so the footer below uses hasMore from the previous reply,
		// not the one this refresh will bring.
		getPicaListFormService(IS_REFRESH);
		if(hasMore){
			mXListView.showFooterView();
		}else{
			mXListView.hideFooterView();
		}
	}

	@Override
	public void onLoadMore() {
		// Without more pages, no request is made and pageIndex stays unchanged.
		if(hasMore){
			getPicaListFormService(IS_LOAD_MORE);
		}else{
			mXListView.hideFooterView();
		}
	}
}
