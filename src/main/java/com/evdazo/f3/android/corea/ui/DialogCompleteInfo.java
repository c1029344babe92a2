/*
 * Wraps a plain Dialog instead of extending it, builds it once in the constructor and routes taps
 * on four views to one listener. Callers fill the photo either from a URL or from a bitmap, read
 * the trimmed nickname and toggle the hint before deciding whether to dismiss.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Asks a user who has no nickname yet for one, and offers to set a photo. Its buttons' ids go to
 * the callback; closing it dismisses it too.
 */
public class DialogCompleteInfo implements View.OnClickListener {

	private Dialog dialog;
	private DialogClickListener callBack;
	private ImageView header;
	private EditText nickName;
	private View tip;

	public DialogCompleteInfo(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.framework_dialog_complete_info);
		header = (ImageView) dialog.findViewById(R.id.civ_complete_info_hearder);
		nickName = (EditText) dialog.findViewById(R.id.et_complete_info_nickname);
		tip = dialog.findViewById(R.id.tv_complete_info_tip);
		// Each of these ids must exist in the layout, or findViewById returns null and the loop
		// fails on setOnClickListener.
		for (int id : new int[] { R.id.iv_close_complete_view, R.id.civ_complete_info_hearder,
				R.id.iv_complete_header_edit, R.id.tv_complete_info_comfirm }) {
			dialog.findViewById(id).setOnClickListener(this);
		}
	}

	public void setUserHeaderIcon(String url) {
		// The image loads asynchronously through ImageLoader with the shared header options.
		ImageLoader.getInstance().displayImage(url, header, ImageLoaderOptions.headerImageOptions());
	}

	public void setUserHeaderBitmapIcon(Bitmap bitmap) {
		header.setImageBitmap(bitmap);
	}

	public void setCallBack(DialogClickListener callBack) {
		this.callBack = callBack;
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public String getNickNameEditTextString() {
		// Trimmed, so a nickname of only spaces reads as an empty string.
		return nickName.getText().toString().trim();
	}

	/** Shows or hides the hint that a new nickname is needed. */
	public void setNickNameInputTip(boolean show) {
		tip.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The close button dismisses first and then still falls through to report its id to the
		// callback.
		if (v.getId() == R.id.iv_close_complete_view) {
			dialog.dismiss();
		}
		if (callBack != null) {
			callBack.onClick(v.getId());
		}
	}
}
