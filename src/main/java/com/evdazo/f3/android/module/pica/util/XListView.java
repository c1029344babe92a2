/*
 * Extends ListView with pull-to-refresh and load-more, both driven by its own events.
 * dispatchTouchEvent watches a downward drag while atTop holds and calls onRefresh when the drag
 * is released far enough. onScroll calls onLoadMore when the last rows come into view. Two flags
 * keep each request to one at a time until the screen reports back through stopRefresh,
 * stopLoadMore or hideFooterView. Pull-to-refresh starts on; load-more starts off.
 */
package com.evdazo.f3.android.module.pica.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.ec690597.android.R;

/**
 * A list that reloads when pulled down at its top and asks for more when scrolled to its end
 * (once load-more is enabled). The header tells the pull's state; the footer shows while more
 * is loading.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh comes when a pull past the distance is released, and onLoadMore when the end of
	 * the list is reached. Neither fires again until its flag is cleared by stopRefresh, or by
	 * stopLoadMore or hideFooterView.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in dp, the list must be pulled down to reload. */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private TextView mHeaderText, mFooterText;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	/**
	 * These flags keep a second refresh or load-more from starting while one is pending. They are
	 * set inside this class and cleared only by the stop and hide methods.
	 */
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * Y of the press being tracked. The value -1 means none, so no pull distance is measured until
	 * an ACTION_DOWN is seen.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The header and footer are added in the constructor, before any adapter is set, which
		// ListView requires on older platform versions.
		mHeaderText = addEdge(context, true);
		mFooterText = addEdge(context, false);
		// The list listens to its own scroll to find the end. Calling setOnScrollListener from
		// outside would replace this listener, and load-more would stop.
		super.setOnScrollListener(this);
	}

	/**
	 * The text sits in a holder row, so hiding it with GONE shrinks the row to nothing while the
	 * row stays in the list. Passing isSelectable false keeps the row from reacting to taps. The
	 * padding is 12 dp, for example 24 px at density 2.
	 */
	private TextView addEdge(Context context, boolean header) {
		LinearLayout holder = new LinearLayout(context);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		text.setPadding(0, pad, 0, pad);
		text.setVisibility(View.GONE);
		holder.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (header) {
			addHeaderView(holder, null, false);
		} else {
			addFooterView(holder, null, false);
		}
		return text;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
	}

	public void showFooterView() {
		mFooterText.setText(R.string.pica_xlistview_loading);
		mFooterText.setVisibility(View.VISIBLE);
	}

	/** Hides the footer and ends the load-more in progress, if any. */
	public void hideFooterView() {
		mPullLoading = false;
		mFooterText.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a refresh is pending the whole block is skipped, so the header keeps its
		// refreshing text until stopRefresh.
		if (mEnablePullRefresh && !mPullRefreshing) {
			// This is measured before the switch, so on ACTION_DOWN it uses the old press point,
			// and that value is not used.
			float pulled = mDownY < 0 ? 0 : ev.getY() - mDownY;
			// For example, at density 3 the pull must pass 180 px while the first row shows in
			// full.
			boolean enough = atTop()
					&& pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (atTop() && pulled > 0) {
					mHeaderText.setText(enough ? R.string.pica_xlistview_release
							: R.string.pica_xlistview_pull);
					mHeaderText.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				// Only a lift starts the refresh, never a cancel.
				if (enough && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mPullRefreshing = true;
					mHeaderText.setText(R.string.pica_xlistview_refreshing);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeaderText.setVisibility(View.GONE);
				}
				break;
			}
		}
		// The event always goes on to ListView, so the list still scrolls during a pull.
		return super.dispatchTouchEvent(ev);
	}

	/** True when the first row shows in full; the empty header does not count. */
	private boolean atTop() {
		// With one header, position 0 is the header and position 1 the first row. The first
		// child's top is compared with the padding so that a partly scrolled row does not count.
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// This needs real rows beyond the header and footer, and the last visible position at the
		// end. For example, 10 rows plus a header and a footer give 12; with first 7 and 5
		// visible, 7 + 5 reaches 12 and a load starts.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag is set before the callback so the repeated onScroll calls of the same
			// scroll do not start another load.
			mPullLoading = true;
			showFooterView();
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
