/*
 * A title-less dialog that offers take photo, pick picture or cancel and hands the tapped view's
 * id to one DialogClickListener. No option dismisses the dialog by itself.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evdazo.f3.android.corea.listener.DialogClickListener;
import com.evdazo.f3.ec690597.android.R;

/**
 * Bottom sheet offering to take a photo, pick a picture or cancel; reports the tapped view's id.
 */
public class DialogCompleteInfoSetHeader extends Dialog implements View.OnClickListener {

	private DialogClickListener mCallBack;

	public DialogCompleteInfoSetHeader(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_complete_info_set_header);
		findViewById(R.id.tv_take_photo_icon).setOnClickListener(this);
		findViewById(R.id.tv_select_header_picture).setOnClickListener(this);
		findViewById(R.id.tv_cancel_set_header).setOnClickListener(this);
	}

	public void setCallBack(DialogClickListener callBack) {
		mCallBack = callBack;
	}

	public void showDialog() {
		// The window is placed at show time: pinned to the bottom, as wide as the screen and as
		// tall as its content.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	@Override
	public void onClick(View v) {
		// With no callback set, taps are ignored and the dialog stays open.
		if (mCallBack != null) {
			mCallBack.onClick(v.getId());
		}
	}
}
