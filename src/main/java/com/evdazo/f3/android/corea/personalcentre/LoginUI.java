/*
 * Checks that both fields are filled, posts them with the device id to the login endpoint and, on
 * Result 1, stores the user through saveUser before finishing. saveUser is also called by
 * BindUserPhoneUI after a bind, so both screens write the logged-in identity the same way.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.SNSPreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.ec690597.android.R;

import org.json.JSONObject;

/**
 * The app's login: posts the phone number and password to FrameworkA LoginAuthorize, saves the
 * user the server answers and returns RESULT_OK. Backing out returns the extra isCancelLogin;
 * a caller from the browser (extra isFromWebView) reads it with RESULT_OK.
 */
public class LoginUI extends UI {

	private EditText etPhone;
	private EditText etPassword;

	@Override
	public void initUIResource() {
		setContentView(R.layout.personalcentre_login);
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.login_title));
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			login();
		} else if (v.getId() == R.id.btn_exit) {
			cancelLogin();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so backing out always finishes through cancelLogin, which sets the
		// result and its isCancelLogin flag.
		cancelLogin();
	}

	private void cancelLogin() {
		Intent data = new Intent();
		data.putExtra("isCancelLogin", true);
		// A browser caller gets RESULT_OK and others get RESULT_CANCELED. In both cases data
		// carries isCancelLogin true, so the browser tells a cancel from a login by that extra.
		setResult(getIntent().getBooleanExtra("isFromWebView", false) ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}

	private void login() {
		String phone = etPhone.getText().toString().trim();
		// The password is not trimmed, unlike the phone, so spaces in it are sent as typed.
		String password = etPassword.getText().toString();
		if (phone.length() == 0 || password.length() == 0) {
			showShortToast(getString(R.string.login_input_empty));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("ECID", "690597");
		params.put("Msisdn", phone);
		params.put("Password", password);
		params.put("IMEI", Engine.getIMEI(this));
		new AsyncHttpClient().post(Constants.USER_LOGIN_AUTHORIZE, params, new AsyncHttpResponseHandler() {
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
					// A missing Result reads as 0 and shows Message, which is empty when absent.
					if (json.optInt("Result") != 1) {
						showShortToast(json.optString("Message"));
						return;
					}
					// getString throws if UserId or Msisdn is missing, which ends in the
					// login_failed toast. A missing Name or Photo is saved as "".
					saveUser(LoginUI.this, json.getString("UserId"), json.getString("Msisdn"),
							json.optString("Name"), json.optString("Photo"));
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					showShortToast(getString(R.string.login_failed));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast(getString(R.string.global_failed_network));
			}
		});
	}

	/** Saves the logged-in user: ids, phone, name and photo. */
	public static void saveUser(Context context, String userNewId, String phone, String name, String photo) {
		PreferencesManager manager = new PreferencesManager(context);
		// KEY_USER_ID holds the phone, which Engine.getMe returns as msisdn. The server's user id
		// goes under KEY_USER_NEW_ID.
		manager.savePreference(PreferencesManager.KEY_USER_ID, phone);
		manager.savePreference(PreferencesManager.KEY_USER_NEW_ID, userNewId);
		manager.savePreference(PreferencesManager.KEY_USER_NEW_PHONE, phone);
		// The key is per user: for user id "42" it is KEY_USER_CENTRE_MSISDN followed by "42".
		manager.savePreference(PreferencesManager.KEY_USER_CENTRE_MSISDN + userNewId, phone);
		manager.saveUserCentreName(userNewId, name);
		manager.setUserHeadPhotourl(userNewId, photo);
		// A non-numeric user id throws here, after the preferences above are already written, and
		// Constants.userId is then left unchanged.
		new SNSPreferencesManager(context).setUID(Integer.parseInt(userNewId));
		// Updates the in-memory id, so the next GetClientParams run sends this phone as Msisdn.
		Constants.userId = phone;
	}
}
