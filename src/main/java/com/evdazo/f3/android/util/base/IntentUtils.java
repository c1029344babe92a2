package com.evdazo.f3.android.util.base;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Intents that hand a phone number to the phone's own apps.
 */
public class IntentUtils {

	/** The dialler with the number filled in. */
	public static Intent startDial(String number) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	}

	/** A new SMS to the number with the text. */
	public static Intent getSMS(String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text);
		return intent;
	}

	/** A new contact with the name and number filled in. */
	public static Intent getSaveContactIntent(String name, String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		return intent;
	}
}
