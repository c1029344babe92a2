/*
 * Checks that a number was typed, then posts it to the user centre with the user's new id and the
 * operation type. On code 1 it rewrites the saved user through LoginUI.saveUser, keeping the
 * stored name and photo, and returns RESULT_OK.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.ec690597.android.R;

import org.json.JSONObject;

/**
 * Binds a phone number to the logged-in user on the user centre, saves it with the user and,
 * when opened from the browser (extra isFromWebView), tells the browser to reload. Extras:
 * title_extrs (the title), opertype_extras (the operation, "1" binds).
 */
public class BindUserPhoneUI extends UI {

	/**
	 * Broadcast only when the screen was opened from the browser, so the browser can reload.
	 */
	public static final String ACTION_BIND_USER_PHONE = "com.evdazo.f3.webview.bindUserPhone";

	/**
	 * Fixed when the class loads, so it uses Constants.Usercentre.base as it stands then.
	 */
	static final String BIND_PHONE_URL = Constants.Usercentre.base + "app/user!bindPhone.action";

	private EditText etPhone;

	@Override
	public void initUIResource() {
		setContentView(R.layout.personalcentre_bind_phone);
		super.initUIResource();
		String title = getIntent().getStringExtra("title_extrs");
		// Falls back to the screen's own title when the caller gives none.
		tbSetBarTitleText(title == null ? getString(R.string.bind_phone_title) : title);
		etPhone = (EditText) findViewById(R.id.et_bind_phone);
		findViewById(R.id.btn_bind_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view, such as a toolbar button, goes to the base class.
		if (v.getId() == R.id.btn_bind_phone) {
			bind();
		} else {
			super.onClick(v);
		}
	}

	private void bind() {
		final String phone = etPhone.getText().toString().trim();
		// Only an empty entry is refused; the number's format is not checked here.
		if (phone.length() == 0) {
			showShortToast(getString(R.string.bind_phone_empty));
			return;
		}
		final PreferencesManager manager = new PreferencesManager(this);
		RequestParams params = new RequestParams();
		params.put("ECID", "690597");
		params.put("userId", manager.getUserNewId());
		params.put("msisdn", phone);
		// Sent as null when the caller gave no opertype_extras.
		params.put("opertype", getIntent().getStringExtra("opertype_extras"));
		new AsyncHttpClient().post(BIND_PHONE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onFinish() {
				hideLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// Any code other than 1, including a missing one (read as 0), shows the
					// server's msg and keeps the screen open.
					if (json.optInt("code") != 1) {
						showShortToast(json.optString("msg"));
						return;
					}
					String userNewId = manager.getUserNewId();
					// The new phone replaces the saved phone values, while name and photo are read
					// back from what is stored for this user id.
					LoginUI.saveUser(BindUserPhoneUI.this, userNewId, phone,
							manager.getUserCentreName(userNewId), manager.getUserHeadPhotourl(userNewId));
					// The broadcast goes out only when isFromWebView was set; other callers learn
					// the result from RESULT_OK.
					if (getIntent().getBooleanExtra("isFromWebView", false)) {
						sendBroadcast(new Intent(ACTION_BIND_USER_PHONE));
					}
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					// Reached if the reply is not JSON or saveUser throws, for example on a
					// non-numeric user id. In that case the server may already have bound the
					// number.
					showShortToast(getString(R.string.bind_phone_failed));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast(getString(R.string.global_failed_network));
			}
		});
	}
}
