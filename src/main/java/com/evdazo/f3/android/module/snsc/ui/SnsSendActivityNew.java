/*
 * Builds a new topic from typed text, pictures picked on the album screen, one voice clip and an
 * optional shared product. It returns the topic to the caller rather than sending it. onResume
 * redraws the picture strip from Bimp.tempSelectBitmap, the voice button toggles a MediaRecorder
 * between recording and stopped, and the @ button fetches the circle's users and appends the names
 * chosen. Publishing first stops any running recording, refuses an empty topic, and sets TopicType
 * with product taking precedence over voice, and voice over text.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.corea.ui.MsgInput.FaceEditText;
import com.evdazo.f3.android.corea.ui.MsgInput.OnMsgListener;
import com.evdazo.f3.android.module.snsc.adapter.Bimp;
import com.evdazo.f3.android.module.snsc.entity.LocalImageEntity;
import com.evdazo.f3.android.module.snsc.entity.ShareGoodsInfoBean;
import com.evdazo.f3.android.module.snsc.entity.VoiceInfoBean;
import com.evdazo.f3.android.module.snsc.indexablelistview.NowContackList;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a topic for a circle (extras uid, cid, isAdmin, isAt; a product to share as
 * goodsInfoBean) and gives it back to the topic list: TopicType (0 text and pictures, 1 voice,
 * 3 product), content and voiceInfoBean or goodsInfoBean. The pictures stay in
 * Bimp.tempSelectBitmap and the @ users in NowContackList.mNowSelectContact.
 */
public class SnsSendActivityNew extends BaseFragmentActivity implements OnMsgListener {

	private FaceEditText mContentEt;
	private LinearLayout mPicsLl;
	private Button mVoiceBtn;
	private TextView mVoiceTv;
	private MediaRecorder mRecorder;
	/**
	 * Elapsed-realtime start of the current recording, used to work out its seconds when it stops.
	 */
	private long mRecordStart;
	/**
	 * Created when recording starts and completed when it stops. While it is non-null, the topic
	 * counts as a voice topic.
	 */
	private VoiceInfoBean mVoice;
	private ShareGoodsInfoBean mGoods;

	@Override
	public void initUIResource() {
		setContentView(R.layout.module_snsc_send_topic);
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.sns_send_title));
		tbSetButtonRightText(getString(R.string.sns_send_publish));
		tbGetButtonRight().setOnClickListener(this);
		// The input's own send button is hidden; the title bar's publish button sends instead.
		findViewById(R.id.msg_send_btn).setVisibility(View.GONE);
		mContentEt = (FaceEditText) findViewById(R.id.msg_et);
		mPicsLl = (LinearLayout) findViewById(R.id.ll_send_pics);
		mVoiceBtn = (Button) findViewById(R.id.btn_send_voice);
		mVoiceBtn.setOnClickListener(this);
		mVoiceTv = (TextView) findViewById(R.id.tv_send_voice);
		View at = findViewById(R.id.btn_send_at);
		// The @ button shows only when the extra isAt is 1.
		at.setVisibility(getIntent().getIntExtra("isAt", -1) == 1 ? View.VISIBLE : View.GONE);
		at.setOnClickListener(this);
		mGoods = (ShareGoodsInfoBean) getIntent().getSerializableExtra("goodsInfoBean");
		if (mGoods != null) {
			TextView goods = (TextView) findViewById(R.id.tv_send_goods);
			// Shows the name and the price after a yuan sign. For example, the name "Tea" with
			// price 12.5 shows "Tea  ￥12.5".
			goods.setText(mGoods.productName + "  ￥" + mGoods.salesPrice);
			goods.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pictures picked so far, those of the album screen included.
		mPicsLl.removeAllViews();
		// Thumbnails are 64 dp squares. The strip is emptied first, so returning from the album
		// screen does not show pictures twice.
		int size = ScreenUtils.dip2px(this, 64);
		for (LocalImageEntity image : Bimp.tempSelectBitmap) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mPicsLl.addView(iv, new LinearLayout.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage("file://" + image.getThumbnailPath(), iv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			publish();
			break;
		case R.id.btn_send_voice:
			record();
			break;
		case R.id.btn_send_at:
			loadAtUsers();
			break;
		default:
			break;
		}
		// The base handler still runs after each action.
		super.onClick(v);
	}

	@Override
	public void onSend(String msg) {
		publish();
	}

	/** The input's picture button: pick pictures from the albums. */
	@Override
	public void onSend(String msg, String[] pictures) {
		Intent intent = new Intent(this, AlbumPhotosActivity.class);
		intent.putExtra("isTopic", true);
		startActivity(intent);
	}

	private void publish() {
		// A recording still running is stopped first, so its duration and size are filled in
		// before the result is built.
		if (mRecorder != null) {
			record();
		}
		String content = mContentEt.getText().toString();
		// A topic needs at least one of these: non-blank text, a picture, a voice clip or a
		// product.
		if (content.trim().length() == 0 && Bimp.tempSelectBitmap.isEmpty() && mVoice == null && mGoods == null) {
			showToast(getString(R.string.sns_send_empty));
			return;
		}
		Intent data = new Intent();
		// A product takes precedence over voice, and voice over plain text. For example, a voice
		// clip plus a product gives 3.
		data.putExtra("TopicType", mGoods != null ? 3 : mVoice != null ? 1 : 0);
		data.putExtra("content", content);
		// With no voice or product, null is put, and the receiver reads that extra back as null.
		data.putExtra("voiceInfoBean", mVoice);
		data.putExtra("goodsInfoBean", mGoods);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Starts recording a voice clip into the app's voice folder, or ends the one recording. */
	private void record() {
		if (mRecorder == null) {
			// The file is named after the current time in milliseconds, so each recording gets a
			// new name under Constants.NEW_VOICE.
			File file = new File(Constants.NEW_VOICE, System.currentTimeMillis() + ".amr");
			// Creates the folder if it is missing, so the output file can be created there.
			file.getParentFile().mkdirs();
			mRecorder = new MediaRecorder();
			// The calls follow the order MediaRecorder requires: source, format, encoder and file,
			// then prepare and start.
			try {
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(file.getPath());
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				// On any failure the recorder is released and cleared, so the next tap starts
				// afresh and mVoice is left as it was.
				mRecorder.release();
				mRecorder = null;
				showToast(getString(R.string.sns_send_record_failed));
				return;
			}
			mRecordStart = SystemClock.elapsedRealtime();
			mVoice = new VoiceInfoBean();
			mVoice.voiceName = file.getPath();
			// fileName is the file's name without the .amr suffix; for example, 123.amr gives 123.
			mVoice.fileName = file.getName().replace(".amr", "");
			mVoiceBtn.setText(R.string.sns_send_record_stop);
		} else {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			// Seconds are rounded down, with a minimum of one. For example, 2,700 ms gives 2 and
			// 400 ms gives 1.
			mVoice.voiceDuration = (int) Math.max(1, (SystemClock.elapsedRealtime() - mRecordStart) / 1000);
			// The size is in whole KB, rounded down; for example, 5,000 bytes gives 4.
			mVoice.voiceSize = (int) (new File(mVoice.voiceName).length() / 1024);
			mVoiceBtn.setText(R.string.sns_send_record);
			// Shows the length in seconds followed by a double quote, for example 3".
			mVoiceTv.setText(mVoice.voiceDuration + "\"");
		}
	}

	/** Asks the server for the circle's users one may @, then lets the user choose. */
	private void loadAtUsers() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ecid", "690597");
		map.put("cid", String.valueOf(getIntent().getIntExtra("cid", -1)));
		map.put("uid", String.valueOf(getIntent().getIntExtra("uid", -1)));
		// This list comes from the module server, not from the SNSC domain that the other calls
		// use.
		HttpManager.postAsync(ClientConfig.ModuleServer + Constants.GET_SNSC_ALL_AT_LIST, new Gson().toJson(map),
				new HttpManager.ResultCallback<Response<List<NowContackList.Contact>>>() {

					@Override
					public void onError(Request request, Exception e) {
						showToast(getString(R.string.global_failed_network));
					}

					@Override
					public void onResponse(Response<List<NowContackList.Contact>> response) {
						if (response.isSuccess() && response.getData() != null) {
							chooseAtUsers(response.getData());
						} else {
							showToast(response.getNotice());
						}
					}
				});
	}

	/** The chosen users become the topic's @ users, and "@name " goes into its text. */
	private void chooseAtUsers(final List<NowContackList.Contact> users) {
		String[] names = new String[users.size()];
		// Every user starts unchecked, and the array records each tap as the dialog reports it.
		final boolean[] checked = new boolean[users.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = users.get(i).getUserName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.sns_send_at)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The shared list is replaced with this dialog's choices, in the order the
						// server listed the users.
						NowContackList.mNowSelectContact.clear();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								NowContackList.mNowSelectContact.add(users.get(i));
								mContentEt.append("@" + users.get(i).getUserName() + " ");
							}
						}
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// A recording that was never stopped is released so the recorder's resources are freed.
		if (mRecorder != null) {
			mRecorder.release();
		}
		super.onDestroy();
	}
}
