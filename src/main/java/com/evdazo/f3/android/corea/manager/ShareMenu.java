package com.evdazo.f3.android.corea.manager;

import android.app.Activity;

import com.evdazo.f3.android.util.udview.ShareDialogNew;

/**
 * The readers' old share menu, which the share sheet replaced: it hands the share to
 * ShareDialogNew. The module name and source of the old menu are not used by the sheet.
 */
public class ShareMenu {

	private ShareDialogNew shareDialog;

	public ShareMenu(Activity activity, String title, String content, String url, String imgUrl,
			String moduleName, int source) {
		shareDialog = new ShareDialogNew(activity, null);
		// The share data is fixed here; showShareMenu only shows it.
		shareDialog.setShareData(title, content, url, imgUrl);
	}

	public void showShareMenu() {
		shareDialog.show();
	}
}
