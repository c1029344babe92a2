package com.evdazo.f3.android.util.udview.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evdazo.f3.android.util.ScreenUtils;

/**
 * One dot per page of its ViewFlow; the dot of the page shown is filled white, the others grey.
 */
public class CircleFlowIndicator extends View {
	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0xFF888888;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private int mCurrent;
	private ViewFlow mViewFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = ScreenUtils.dip2px(context, 4);
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
	}

	public void onSwitched(int position) {
		mCurrent = position;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * mRadius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < getCount(); i++) {
			mPaint.setColor(i == mCurrent ? ACTIVE_COLOR : INACTIVE_COLOR);
			canvas.drawCircle(getPaddingLeft() + (1.5f + 3 * i) * mRadius, getPaddingTop() + mRadius, mRadius, mPaint);
		}
	}
}
