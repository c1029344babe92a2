/*
 * Wraps a carousel layout in a LinearLayout. The layout holds a ViewFlow, a circular page
 * indicator and a caption TextView, and init links the indicator and caption to the flow. Callers
 * set the frame height with setViewFlowSize and can let the flow's scroll events mark a TTListView
 * header as scrolling.
 */
package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.util.udview.viewflow.CircleFlowIndicator;
import com.evdazo.f3.android.util.udview.viewflow.ScrollCallBack;
import com.evdazo.f3.android.util.udview.viewflow.ViewFlow;
import com.evdazo.f3.ec690597.android.R;

public class TTCarousel extends LinearLayout {
	private View mContentView;
	private FrameLayout fViewFlow;
	private ViewFlow mViewFlow;

	public TTCarousel(Context mContext) {
		super(mContext);
		init(mContext);
	}

	/**
	 * The layout is inflated against this view without attaching, then added, so its root gets
	 * LayoutParams generated for this LinearLayout.
	 */
	private void init(Context mContext) {
		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.framework_carousel, this, false);
		fViewFlow = (FrameLayout) mContentView.findViewById(R.id.newsviewflow);
		mViewFlow = (ViewFlow) mContentView.findViewById(R.id.viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) mContentView
				.findViewById(R.id.viewflowindic);
		mViewFlow.setFlowIndicator(indic);
		mViewFlow.setText((TextView) mContentView
				.findViewById(R.id.viewflowtext));
		addView(mContentView);
	}

	/**
	 * Looks the frame up again by id; it is the same view that init stored in fViewFlow.
	 */
	public FrameLayout getFViewFlow() {
		return (FrameLayout) mContentView.findViewById(R.id.newsviewflow);
	}

	public ViewFlow getMViewFlow() {
		return (ViewFlow) mContentView.findViewById(R.id.viewflow);
	}

	/**
	 * Sets the frame height to srceenWidth / n using integer division, so 1080 and 3 give 360 px.
	 * The frame's parent must be a LinearLayout for the cast to work, and n = 0 throws
	 * ArithmeticException.
	 */
	public void setViewFlowSize(int srceenWidth, int n) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fViewFlow
				.getLayoutParams();
		lp.height = srceenWidth / n;
		fViewFlow.setLayoutParams(lp);
	}

	/**
	 * Every scroll callback from the flow calls setHeaderScolling(true) on the list; nothing here
	 * sets it back to false.
	 */
	public void setScollCallBack(final TTListView mListView) {
		mViewFlow.setScollCallBack(new ScrollCallBack() {

			@Override
			public void doScollCallBack() {
				mListView.setHeaderScolling(true);
			}
		});
	}
}
