package com.evdazo.f3.android;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow hands out a new LinkMovementMethod on every getInstance(), where Android
 * keeps one. A TextView that sets it from setText (FaceEditText, FaceTextView) then recurses without
 * end; this shadow keeps one instance, as Android does. Named in robolectric.properties.
 */
@Implements(LinkMovementMethod.class)
public class SingleLinkMovementMethod {
	private static MovementMethod sInstance;

	@Implementation
	protected static MovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LinkMovementMethod();
		}
		return sInstance;
	}
}
