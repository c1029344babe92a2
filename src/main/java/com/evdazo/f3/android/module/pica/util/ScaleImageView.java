package com.evdazo.f3.android.module.pica.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the proportion of the image size it is given,
 * so a list row has its final height before the picture arrives.
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		imageWidth = width;
		// The measured height depends on both sizes, so each change has to measure again.
		requestLayout();
	}

	public void setImageHeight(int height) {
		imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; otherwise the default measure runs and no division by zero
		// happens.
		if (imageWidth > 0 && imageHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 1080 with an 800×600 image gives 1080 × 600 / 800 = 810. The long
			// keeps width × imageHeight from overflowing int.
			setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
