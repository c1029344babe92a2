/*
 * Shows the user's saved pictures for one module. The module type and the starting list arrive as
 * Intent extras and go to CollectAdapter. A pull-to-refresh or an UPDATE_COLLECT broadcast later
 * reloads the list from the local database through DetailManager.getCollectListFromDB. The
 * receiver is registered in onCreate and unregistered in onDestroy, and onResume attaches the
 * adapter to the XListView.
 */
package com.evdazo.f3.android.module.pica;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.pica.util.ImageFetcher;
import com.evdazo.f3.android.module.pica.util.XListView;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏模块
 */
public class CollectUI extends UI implements XListView.IXListViewListener {

	private int moduleType;
	private int screenWidth;
	/**
	 * Holds the list passed in by the previous screen; later reloads read only its first item's
	 * category id and never replace it.
	 */
	private List<DetailBean> beans = null;
	private CollectAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private XListView mXListView = null;
	/**
	 * Broadcast action that makes this list reload from the database.
	 */
	public static final String UPDATE_COLLECT = "UPDATE_COLLECT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_pica_collect);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("我的收藏");
		tbGetButtonRight().setVisibility(View.GONE);
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		mImageFetcher = new ImageFetcher(this, 240);
		mXListView = (XListView) findViewById(R.id.lv_collect);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		beans = new ArrayList<DetailBean>();
		//获取从前一个页面传来的 moduleType和收藏列表
		Bundle b = getIntent().getExtras();
		moduleType = b.getInt("module_type");
		// Unchecked cast: the extra must be a serializable List of DetailBean, or null, which
		// getCollect treats as an empty list.
		beans = (List<DetailBean>) b.getSerializable("collectlist");
		//左上角返回按钮
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CollectUI.this.finish();
			}
		});

		//创建适配器
        if (mAdapter == null) {
        	mAdapter = new CollectAdapter(this, moduleType,
    				mImageFetcher, screenWidth);
		}
        //构造收藏列表数据
        getCollect(beans);
        
        //注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_COLLECT);
		updateCollectReceiver = new UpdateCollectReceiver();
		registerReceiver(updateCollectReceiver, filter);
	}
	
	/**
	 * Reloads using the category of the first item shown, so with no items at all a refresh or
	 * broadcast reloads nothing and only ends the pull.
	 */
	private void getCollectFromDB(){
		try {
			if (beans!=null&&beans.size()>0) {
				List<DetailBean>collectlist=DetailManager.getCollectListFromDB(this,moduleType, beans.get(0).getCategoryId());
				getCollect(collectlist);
			} else {
				mXListView.stopRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends the pull-to-refresh on both branches, whether or not rows were found, so the header
	 * does not stay in its refreshing state.
	 */
	private void getCollect(List<DetailBean>clist){
		try {
			if (clist != null && clist.size() > 0) {
				mAdapter.setBeans(clist);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.setBeans(new ArrayList<DetailBean>());
				mAdapter.notifyDataSetChanged();
				showToast("亲，您还没有收藏哦~~");
			}
			mXListView.stopRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Lets the image fetcher run its tasks again when the screen comes back.
		mImageFetcher.setExitTasksEarly(false);
		// The adapter is attached here instead of in onCreate, so it is set again on every resume.
		mXListView.setAdapter(mAdapter);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		getCollectFromDB();
	}

	@Override
	public void onLoadMore() {
		// Paging isn't supported: a load-more request only hides the footer.
		mXListView.hideFooterView();
	}

	@Override
	protected void onDestroy() {
		// Skipped when the receiver was never created, since unregistering a receiver that is not
		// registered throws.
		if (null != updateCollectReceiver) {
			unregisterReceiver(updateCollectReceiver);
		}
		super.onDestroy();
	}

	public UpdateCollectReceiver updateCollectReceiver;

	public class UpdateCollectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions are ignored, although the filter registers only UPDATE_COLLECT.
			if (UPDATE_COLLECT.equals(action)) {
				getCollectFromDB();
			}
		}
	}
}
