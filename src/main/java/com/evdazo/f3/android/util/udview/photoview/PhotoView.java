package com.evdazo.f3.android.util.udview.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and zooms with two fingers (up to four times); a zoomed picture
 * pans with one finger and keeps horizontal drags from the pager around it.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor())) / mScale;
						if (mScale == 1f) {
							mMatrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						mScale *= factor;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						if (mScale <= 1f) {
							mScale = 1f;
							setScaleType(ScaleType.FIT_CENTER);
						} else {
							setImageMatrix(mMatrix);
						}
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mScale > 1f
				&& !mScaleDetector.isInProgress()) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(mMatrix);
		}
		mLastX = event.getX();
		mLastY = event.getY();
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return mScale > 1f;
	}
}
