package com.evdazo.f3.android.util.udview;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evdazo.f3.ec690597.android.R;

/**
 * A "loading" dialog that a screen shows while a request runs.
 */
public class LoadingDialog {

	private ProgressDialog dialog;

	public void show(Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		close();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.global_loading));
		dialog.show();
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
