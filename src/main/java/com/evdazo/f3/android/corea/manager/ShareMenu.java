package com.evdazo.f3.android.corea.manager;

import android.app.Activity;

import com.evdazo.f3.android.util.udview.ShareDialogNew;

/**
 * The old share menu's calls, kept for its callers: it opens the share sheet that replaced it,
 * ShareDialogNew.
 */
public class ShareMenu {
	private ShareDialogNew shareDialog;

	public ShareMenu(Activity activity, String title, String content, String url, String imgUrl,
			String moduleName, int source) {
		shareDialog = new ShareDialogNew(activity, new ShareDialogNew.OnShareListener() {
			@Override
			public void onShareSuccess(int type) {
			}
		});
		shareDialog.setShareData(title, content, url, imgUrl);
	}

	public void showShareMenu() {
		shareDialog.show();
	}
}
