package com.evdazo.f3.android.util.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the SMS editor with a text filled in.
 */
public class SmsUtil {

	public static void openSmsEdit(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);
	}
}
