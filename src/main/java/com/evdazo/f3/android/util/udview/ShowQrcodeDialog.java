package com.evdazo.f3.android.util.udview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a QR code picture.
 */
public class ShowQrcodeDialog extends Dialog {

	private Bitmap mBitmap;

	public ShowQrcodeDialog(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(getContext());
		image.setImageBitmap(mBitmap);
		setContentView(image);
	}
}
