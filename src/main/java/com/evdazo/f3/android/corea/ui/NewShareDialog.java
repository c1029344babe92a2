package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.evdazo.f3.ec690597.android.R;

/**
 * The share sheet's dialog: the share_view_include_new grid and bottom row, full width at the
 * bottom of the screen. Its host fills the grid, wires the buttons and tells mShareListener of a
 * finished share.
 */
public class NewShareDialog extends Dialog {

	public interface OnShareListener {
		void onShareSuccess(int pointType);
	}

	/**
	 * May be null; whoever fires it must check first.
	 */
	public OnShareListener mShareListener;

	public NewShareDialog(Activity activity) {
		super(activity, R.style.MaterialDialogStyle);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_view_include_new);
		setCancelable(true);
		// Full width at the bottom; set after setContentView, which sets up the window.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public void setOnShareListener(OnShareListener listener) {
		mShareListener = listener;
	}
}
