/*
 * Animates a cart drawer between a collapsed height of 60dp and an expanded height of three fifths
 * of the screen, and moves the price label's left margin the opposite way. onFinishInflate looks
 * up the child views and captures both sizes. After that, a tap on the cart button or a call to
 * closeDrawer starts the shared ScrollRunnable. The runnable reposts itself every 16 ms for 200 ms
 * and flips its open flag when it finishes. The listener set through setOnChangedListener hears
 * the target state as each animation starts.
 */
package com.evdazo.f3.android.module.ecc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.ec690597.android.R;

public class CartPopUp extends RelativeLayout implements View.OnClickListener {

	private View mPriceView;
	private View mCartView;
	private View mContentView;
	private int mMaxHeight;
	private int mMinHeight;
	private ScrollRunnable mScrollRunnable;

	private int mPriceMinMarginLeft;
	private int mPriceMaxMarginLeft;
	private OnDrawerStateChanged mOnChangedListener;

	public CartPopUp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CartPopUp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CartPopUp(Context context) {
		super(context);
	}

	private void init() {
		// Integer math, so the result is truncated: a 1920 px tall screen gives 1920*3/5 = 1152
		// px.
		mMaxHeight = ScreenUtils.getScreenHeight(getContext()) * 3 / 5;
		mMinHeight = ScreenUtils.dip2px(getContext(), 60);

		LayoutParams params = (LayoutParams) mPriceView.getLayoutParams();
		// The margin from the layout is the resting position while collapsed; the drawer slides
		// the label left to 10dp while open.
		mPriceMaxMarginLeft = params.leftMargin;
		mPriceMinMarginLeft = ScreenUtils.dip2px(getContext(), 10);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mScrollRunnable = new ScrollRunnable();
		mCartView = findViewById(R.id.cart_btn);
		mPriceView = findViewById(R.id.total_money_tv);
		mContentView = findViewById(R.id.cart_list_lv);
		mCartView.setOnClickListener(this);
		// Must run after the findViewById calls, because init reads mPriceView's layout params.
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_btn:
			mScrollRunnable.start();
			break;

		default:
			break;
		}
	}

	public void closeDrawer() {
		// Acts only when the drawer is open, so calling it on a closed drawer does nothing; start
		// also ignores the call while an animation is running.
		if (mScrollRunnable.mIsDrawerOpen) {
			mScrollRunnable.start();
		}
	}

	private class ScrollRunnable implements Runnable {
		private static final long DELAY_TIME = 16;
		/**
		 * True while no animation runs; start acts only then, so taps made during the motion are
		 * dropped.
		 */
		boolean mIsFinish = true;
		// whether the drawer is open
		private boolean mIsDrawerOpen = false;
		long mStartTime;
		long mPeriodTime;

		@Override
		public void run() {
			// Progress comes from wall-clock time rather than frame count, so a late frame jumps
			// ahead instead of stretching the 200 ms.
			long timeTake = System.currentTimeMillis() - mStartTime;
			long height;
			long marginLeft;
			if (mIsDrawerOpen) {
				// Once the period has passed, the frame snaps to the exact end values and only
				// then flips the open flag.
				if (timeTake > mPeriodTime) {
					height = mMinHeight;
					marginLeft = mPriceMaxMarginLeft;
					mIsDrawerOpen = false;
					mIsFinish = true;
				} else {
					// Collapsing example: max 1152, min 180, 100 ms into 200 gives 972*100/200 =
					// 486, so the height becomes 1152-486 = 666.
					height = (mMaxHeight - mMinHeight) * timeTake / mPeriodTime;
					height = mMaxHeight - height;

					marginLeft = (mPriceMaxMarginLeft - mPriceMinMarginLeft)
							* timeTake / mPeriodTime;
					marginLeft = mPriceMinMarginLeft + marginLeft;
				}
			} else {
				if (timeTake > mPeriodTime) {
					height = mMaxHeight;
					marginLeft = mPriceMinMarginLeft;
					mIsFinish = true;
					mIsDrawerOpen = true;
				} else {
					height = (mMaxHeight - mMinHeight) * timeTake / mPeriodTime;
					height = mMinHeight + height;

					marginLeft = (mPriceMaxMarginLeft - mPriceMinMarginLeft)
							* timeTake / mPeriodTime;
					marginLeft = mPriceMaxMarginLeft - marginLeft;
				}
			}

			LayoutParams paramsContent = (LayoutParams) mContentView
					.getLayoutParams();
			paramsContent.height = (int) height;
			mContentView.setLayoutParams(paramsContent);

			// The parent's own height follows the list height, so the whole view shrinks and grows
			// with the content.
			LayoutParams paramsParent = (LayoutParams) getLayoutParams();
			paramsParent.height = (int) height;
			setLayoutParams(paramsParent);

			LayoutParams paramsMargin = (LayoutParams) mPriceView
					.getLayoutParams();
			paramsMargin.leftMargin = (int) marginLeft;
			mPriceView.setLayoutParams(paramsMargin);

			invalidate();

			// Keeps reposting until the final frame sets mIsFinish.
			if (!mIsFinish) {
				postDelayed(this, DELAY_TIME);
			}
		}

		void start() {
			if (this.mIsFinish) {
				mIsFinish = false;
				mPeriodTime = 200;
				mStartTime = System.currentTimeMillis();
				postDelayed(this, DELAY_TIME);
				if (mOnChangedListener != null) {
					// The flag flips only at the end of the animation, so !mIsDrawerOpen is the
					// state the drawer is heading toward.
					mOnChangedListener.onChanged(!mIsDrawerOpen);
				}
			}
		}
	}

	public void setOnChangedListener(OnDrawerStateChanged l) {
		mOnChangedListener = l;
	}

	public interface OnDrawerStateChanged {
		/**
		 * is Open
		 */
		public void onChanged(boolean isOpen);
	}
}
