package com.evdazo.f3.android.corea.listener;

/**
 * Tells a dialog's host which of its views was tapped, by view id.
 */
public interface DialogClickListener {

	/**
	 * The ids are the dialog's layout view ids.
	 */
	void onClick(int viewId);
}
