/*
 * Runs on a background thread and builds a form with the user id, the device IMEI and a one-line
 * device description. It posts the form to the module server's upload-log path and returns whether
 * the reply reported success. Any exception is logged, and the task then returns false instead of
 * throwing.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;

/**
 * 上传用户日志: answers the server's log commands by posting this client's log to PushB
 * SubmitUserLog.
 */
public class SendLogTask extends AsyncTask<String, Object, Object> {

	private Context context;

	public SendLogTask(Context context) {
		// Keeps the application context, so the task holds no reference to an Activity that may be
		// destroyed before the task finishes.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Object doInBackground(String... params) {
		ContentValues cv = new ContentValues();
		cv.put("LoginMsisdn", new PreferencesManager(context).getUserId(""));
		cv.put("ECID", "690597");
		cv.put("IMEI", Engine.getIMEI(context));
		// The only log content sent is the device model and the Android release number.
		cv.put("Log", Build.MODEL + " Android " + Build.VERSION.RELEASE);
		cv.put("MD5Verify", "abc");
		try {
			return new Response().execute(Constants.getModuleInterfaceServer(context)
					+ Constants.PUSHB_INTERFACE_UPLOADUSERLOG, cv).isResult();
		} catch (Exception e) {
			LogManager.logEx(e);
			return false;
		}
	}
}
