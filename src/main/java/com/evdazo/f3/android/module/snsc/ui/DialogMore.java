/*
 * Wraps a dialog without a title that holds four actions, and each time it opens shows only those
 * the caller's roles allow. showDialog stores the topic's mid so that getMid can return it later.
 * Any tap closes the dialog and passes the tapped view's id to the callback.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.ec690597.android.R;

/**
 * A topic's more menu: delete (the author or the admin), pin or unpin (the admin), report
 * (another's topic), copy the text. The chosen item's id goes to the callback.
 */
public class DialogMore implements View.OnClickListener {

	private Dialog dialog;
	private DialogClickListener callBack;
	private int mid;
	private TextView tvStick;

	public DialogMore(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.module_snsc_dialog_more);
		for (int id : new int[] { R.id.tv_delete, R.id.tv_stick, R.id.tv_report, R.id.tv_copy }) {
			dialog.findViewById(id).setOnClickListener(this);
		}
		tvStick = (TextView) dialog.findViewById(R.id.tv_stick);
	}

	public void setCallBack(DialogClickListener callBack) {
		this.callBack = callBack;
	}

	public void showDialog(int isAdmin, int istop, int topicUid, int myUid, int mid, String content) {
		this.mid = mid;
		// Ownership is equality of user ids. For example, topicUid 5 with myUid 5 shows delete and
		// hides report. An admin looking at another user's topic sees delete, stick and report.
		boolean own = topicUid == myUid;
		show(R.id.tv_delete, own || isAdmin == 1);
		show(R.id.tv_stick, isAdmin == 1);
		show(R.id.tv_report, !own);
		show(R.id.tv_copy, !TextUtils.isEmpty(content));
		// The label flips: a pinned topic (istop 1) offers unstick, any other offers stick.
		tvStick.setText(istop == 1 ? R.string.sns_topic_unstick : R.string.sns_topic_stick);
		dialog.show();
	}

	private void show(int id, boolean visible) {
		dialog.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getMid() {
		return mid;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, so it closes whatever the callback does. With no callback
		// set, a tap just closes it.
		dialog.dismiss();
		if (callBack != null) {
			callBack.onClick(v.getId());
		}
	}
}
