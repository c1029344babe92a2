/*
 * Shows one category's carousel and its paged article list. onCreateView builds the list with the
 * carousel as header and a "more" text as footer. Only on the first creation, when pageIndex is 0,
 * does it start both requests; after a view is recreated, the fields articles, carousels,
 * pageIndex and hasMore bring back the earlier state. Each page reply is appended to articles, and
 * the server's hasmore flag decides whether the footer shows. Both adapters read the shared lists
 * directly, and a tap on either passes the tapped list and index to openReader.
 */
package com.evdazo.f3.android.module.newsb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;
import com.evdazo.f3.android.util.udview.TTCarousel;
import com.evdazo.f3.android.util.udview.TTListView;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the NewsB home: its carousel (GetCarousel) heads its article list, paged five at
 * a time (GetNewsListByPage). Tapping an article opens the reader on the articles around it.
 */
public class NewsbListFragment extends Fragment {
	/**
	 * Sent as the request's size, so each page asks for five articles.
	 */
	private static final int PAGE_SIZE = 5;

	private NewsbCatagoryBean bean;
	private int moduleType;
	private TTListView mListView;
	private TTCarousel mCarousel;
	private TextView tvMore;
	private List<DetailBean> articles = new ArrayList<DetailBean>();
	private List<DetailBean> carousels = new ArrayList<DetailBean>();
	private ArticleAdapter listAdapter;
	private CarouselAdapter carouselAdapter;
	/**
	 * The last page loaded. 0 means nothing has loaded yet, so the next request is page 1.
	 */
	private int pageIndex = 0;
	/**
	 * True while a page request is in flight. loadPage ignores calls until the callback clears it,
	 * so repeated footer taps don't fetch a page twice.
	 */
	private boolean loading;
	/**
	 * The server's hasmore from the last page reply; it decides whether the footer shows.
	 */
	private boolean hasMore;

	public static NewsbListFragment newInstance(int position, NewsbCatagoryBean bean, int moduleType, String title) {
		NewsbListFragment fragment = new NewsbListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putSerializable("catagory", bean);
		args.putInt("module_type", moduleType);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bean = (NewsbCatagoryBean) getArguments().getSerializable("catagory");
		moduleType = getArguments().getInt("module_type");
		View view = inflater.inflate(R.layout.module_newsb_list, container, false);
		mListView = (TTListView) view.findViewById(R.id.lv_news);
		mCarousel = new TTCarousel(getActivity());
		mCarousel.setViewFlowSize(getResources().getDisplayMetrics().widthPixels, 2);
		mCarousel.setScollCallBack(mListView);
		carouselAdapter = new CarouselAdapter();
		mCarousel.getMViewFlow().setAdapter(carouselAdapter);
		mListView.addHeaderView(mCarousel);
		tvMore = new TextView(getActivity());
		tvMore.setText(R.string.newsb_more);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0, 30, 0, 30);
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This asks for the page after the last one loaded: after pages 1 and 2 it
				// requests page 3.
				loadPage(pageIndex + 1);
			}
		});
		mListView.addFooterView(tvMore);
		listAdapter = new ArticleAdapter();
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// List positions count the carousel header, so each article sits one position
				// later. Positions outside 0..size-1, such as the header or footer, are ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < articles.size()) {
					openReader(articles, index);
				}
			}
		});
		// On a recreated view the lists may already hold data, so visibility is set from them at
		// once.
		mCarousel.setVisibility(carousels.isEmpty() ? View.GONE : View.VISIBLE);
		tvMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		// Only the first creation loads; later views reuse the lists already fetched.
		if (pageIndex == 0) {
			loadCarousel();
			loadPage(1);
		}
		return view;
	}

	private void openReader(List<DetailBean> list, int position) {
		// The reader gets every article id in the given list plus the tapped index, so it can page
		// through the neighbouring articles.
		String[] ids = new String[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i).getArticleId();
		}
		Intent intent = new Intent(getActivity(), DetailUINew.class);
		intent.putExtra("articleIdArray", ids);
		intent.putExtra("position", position);
		intent.putExtra("module_type", moduleType);
		startActivity(intent);
	}

	/**
	 * This is the base request for both endpoints; loadPage adds size and pageindex to it.
	 */
	private JSONObject request() throws Exception {
		JSONObject request = new JSONObject();
		request.put("ecid", "690597");
		request.put("categoryid", bean.getCategoryID());
		return request;
	}

	private void loadCarousel() {
		new BaseTask<JSONObject>() {
			@Override
			public JSONObject doWork(Object... params) throws Exception {
				return new Response().execute(Constants.getNewsB.GET_NEWSB_CAROUSEL_PATH + "?ModuleType="
						+ moduleType, request());
			}
		}.execute(new CallBack() {
			@Override
			public void doCallBack(Object result) {
				JSONObject reply = (JSONObject) result;
				// A failed or unsuccessful reply leaves the earlier carousel and its visibility as
				// they were.
				if (getActivity() == null || reply == null || !reply.optBoolean("result")) {
					return;
				}
				carousels.clear();
				carousels.addAll(parse(reply));
				carouselAdapter.notifyDataSetChanged();
				mCarousel.setVisibility(carousels.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void loadPage(final int page) {
		if (loading) {
			return;
		}
		loading = true;
		new BaseTask<JSONObject>() {
			@Override
			public JSONObject doWork(Object... params) throws Exception {
				JSONObject request = request();
				request.put("size", PAGE_SIZE);
				request.put("pageindex", page);
				return new Response().execute(Constants.getNewsB.GET_NEWSB_LIST_PATH + "?ModuleType="
						+ moduleType, request);
			}
		}.execute(new CallBack() {
			@Override
			public void doCallBack(Object result) {
				// loading is cleared first, so even a failed or late reply allows the next
				// request.
				loading = false;
				if (getActivity() == null) {
					return;
				}
				JSONObject reply = (JSONObject) result;
				// After a null reply pageIndex stays the same, so tapping "more" retries that
				// page.
				if (reply == null) {
					if (!NetUtils.isNetworkAvailable(getActivity())) {
						EasyToast.showShort(R.string.global_failed_network);
					}
					return;
				}
				List<DetailBean> list = parse(reply);
				// Only an empty first page counts as no data. An empty later page still moves
				// pageIndex forward and adds nothing.
				if (page == 1 && list.isEmpty()) {
					EasyToast.showShort(R.string.global_request_nodata);
				}
				pageIndex = page;
				// Pages are appended, never replaced, so the list keeps every article loaded so
				// far.
				articles.addAll(list);
				listAdapter.notifyDataSetChanged();
				// A missing hasmore reads as false and hides the footer.
				hasMore = reply.optBoolean("hasmore");
				tvMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
			}
		});
	}

	private static List<DetailBean> parse(JSONObject reply) {
		List<DetailBean> list = new ArrayList<DetailBean>();
		JSONArray array = reply.optJSONArray("list");
		// A missing list gives an empty result instead of an error.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new DetailBean(array.optJSONObject(i)));
		}
		return list;
	}

	private class ArticleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each call sets every field to show the current article on a
			// reused row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.module_newsb_list_item, parent, false);
			}
			DetailBean article = articles.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(article.getTitle());
			((TextView) convertView.findViewById(R.id.tv_summary)).setText(article.getSummary());
			ImageLoader.getInstance().displayImage(article.getImgUrl(), (ImageView) convertView.findViewById(R.id.iv_pic));
			return convertView;
		}
	}

	/** The carousel's pictures; a tap opens the reader on the carousel's articles. */
	private class CarouselAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return carousels.size();
		}

		@Override
		public Object getItem(int position) {
			return carousels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Each carousel page is a center-cropped ImageView created on first use.
				convertView = new ImageView(getActivity());
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			ImageLoader.getInstance().displayImage(carousels.get(position).getImgUrl(), (ImageView) convertView);
			convertView.setContentDescription(carousels.get(position).getTitle());
			// The listener is set again on every call, so a recycled view opens the reader at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openReader(carousels, position);
				}
			});
			return convertView;
		}
	}
}
