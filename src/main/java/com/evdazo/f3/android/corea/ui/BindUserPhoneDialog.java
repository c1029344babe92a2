/*
 * Shows a title-less bind-phone dialog with cancel and confirm and forwards the tapped view's id
 * to one DialogClickListener. Tapping does not close the dialog; the listener decides what to do
 * and whether to dismiss it.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.ec690597.android.R;

/**
 * Asks the user to bind a phone number: cancel or confirm; reports the tapped view's id.
 */
public class BindUserPhoneDialog extends Dialog implements View.OnClickListener {

	private DialogClickListener mCallBack;

	public BindUserPhoneDialog(Context context) {
		super(context);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bind_user_phone);
		findViewById(R.id.tv_bind_cancel).setOnClickListener(this);
		findViewById(R.id.tv_bind_comfirm).setOnClickListener(this);
	}

	public void setCallBack(DialogClickListener callBack) {
		mCallBack = callBack;
	}

	public void showDialog() {
		show();
	}

	@Override
	public void onClick(View v) {
		// With no callback set, taps do nothing and the dialog stays open.
		if (mCallBack != null) {
			mCallBack.onClick(v.getId());
		}
	}
}
