/*
 * Lets the user pick a reason from a radio group and type an optional note, then posts both with
 * the circle, topic and user ids from the intent. A success shows a toast and closes the screen. A
 * rejected report shows the server's notice and keeps the form open for another try.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a topic of a circle to its admins: a reason and an optional word.
 */
public class SnsReportActivity extends UI {

	private RadioGroup rgReason;
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_snsc_report);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.sns_report_title));
		rgReason = (RadioGroup) findViewById(R.id.rg_report_reason);
		etContent = (EditText) findViewById(R.id.et_report_content);
		findViewById(R.id.btn_report_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every view; only the submit button is handled after it.
		super.onClick(v);
		if (v.getId() == R.id.btn_report_submit) {
			// -1 means no radio button is checked, so the submit stops before any request is made.
			if (rgReason.getCheckedRadioButtonId() == -1) {
				EasyToast.showShort(R.string.sns_report_choose);
				return;
			}
			// The reason sent is the checked button's visible text, not its id.
			String reason = ((RadioButton) findViewById(rgReason.getCheckedRadioButtonId())).getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("ecid", "690597");
			// Any missing extra is sent as "-1".
			map.put("cid", String.valueOf(getIntent().getIntExtra("cid", -1)));
			map.put("mid", String.valueOf(getIntent().getIntExtra("mid", -1)));
			map.put("uid", String.valueOf(getIntent().getIntExtra("uid", -1)));
			map.put("reason", reason);
			// The note is trimmed and may be empty.
			map.put("content", etContent.getText().toString().trim());
			HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageReport", new Gson().toJson(map),
					new HttpManager.ResultCallback<Response>() {
						@Override
						public void onBefore(Request request) {
							// A loading indicator is shown while the request is out, and onAfter
							// hides it.
							showLoading();
						}

						@Override
						public void onAfter() {
							hideLoading();
						}

						@Override
						public void onError(Request request, Exception e) {
							EasyToast.showShort(R.string.global_failed_network);
						}

						@Override
						public void onResponse(Response response) {
							if (response.isSuccess()) {
								EasyToast.showShort(R.string.sns_report_done);
								finish();
							} else {
								EasyToast.showShort(response.getNotice());
							}
						}
					});
		}
	}
}
