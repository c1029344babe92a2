package com.evdazo.f3.android.module.snsc.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.corea.ui.MsgInput.MsgInputFragment;
import com.evdazo.f3.android.corea.ui.MsgInput.OnMsgListener;
import com.evdazo.f3.ec690597.android.R;

/**
 * Writes a comment on a topic, or a reply to the user of the extra "toUserName", and gives it back
 * as result 200 with "content". A circle admin ("isAdmin" 1) may mark the topic resolved with it.
 */
public class SnsTopicCommentActivity extends BaseFragmentActivity implements OnMsgListener {

	/**
	 * Not RESULT_OK, so callers must check for 200.
	 */
	public static final int RESULT_COMMENT = 200;
	/** The mark in a comment's text that the topic is resolved. */
	public static final String DEAL_MARK = "&已解决&";

	private CheckBox cbDeal;

	@Override
	public void initUIResource() {
		setContentView(R.layout.module_snsc_topic_comment);
		super.initUIResource();
		String toUserName = getIntent().getStringExtra("toUserName");
		boolean reply = !TextUtils.isEmpty(toUserName);
		tbSetBarTitleText(getString(reply ? R.string.sns_comment_reply_title : R.string.sns_comment_title));
		cbDeal = (CheckBox) findViewById(R.id.cb_comment_deal);
		// The resolved box shows only when isAdmin is 1; a missing extra counts as 0.
		cbDeal.setVisibility(getIntent().getIntExtra("isAdmin", 0) == 1 ? View.VISIBLE : View.GONE);
		initFragmentManager();
		MsgInputFragment input = (MsgInputFragment) mFragmentManager.findFragmentById(R.id.msg_fragment);
		// Comments are text only; the picture variant of onSend does nothing.
		input.showSendPicBtn(false);
		input.setInputHint(reply ? getString(R.string.sns_comment_reply_hint, toUserName)
				: getString(R.string.sns_comment_hint));
	}

	@Override
	public void onSend(String msg) {
		Intent data = new Intent();
		// The mark goes after the trimmed text, so " ok " with the box ticked becomes "ok&已解决&".
		data.putExtra("content", msg.trim() + (cbDeal.isChecked() ? DEAL_MARK : ""));
		setResult(RESULT_COMMENT, data);
		finish();
	}

	@Override
	public void onSend(String msg, String[] pictures) {
	}
}
