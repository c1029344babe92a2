/*
 * Adds URLSpans over web addresses and coloured spans over @names to a SpannableStringBuilder and
 * returns that same builder. Both steps share the indexes of one string, so they can be chained on
 * one builder.
 */
package com.evdazo.f3.android.corea.ui.MsgInput;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks links (clickable) and @names (coloured) in message text. Only spans are added, the text
 * itself is never changed, so the face offsets taken from the raw text stay right.
 */
public class TextSpannableUtlis {

	private static final Pattern URL = Pattern.compile("(https?://|www\\.)[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

	/**
	 * An @ followed by letters, digits, CJK characters, *, - or _; a space or other punctuation
	 * ends the name.
	 */
	private static final Pattern AT = Pattern.compile("@[*\\-_a-zA-Z0-9\\u4E00-\\u9FA5]+");

	private static final int AT_COLOR = 0xFF1E6FD9;

	public static SpannableStringBuilder changeEtUrlText(Context context, String content) {
		// The builder is made from content, so match offsets in content line up with the builder's
		// text.
		return changeTvUrlText(context, content, new SpannableStringBuilder(content));
	}

	/**
	 * Offsets come from content, so content must be the same text the builder holds.
	 */
	public static SpannableStringBuilder changeTvUrlText(Context context, String content, SpannableStringBuilder builder) {
		Matcher m = URL.matcher(content);
		while (m.find()) {
			String url = m.group();
			if (url.startsWith("www.")) {
				url = "http://" + url;
			}
			builder.setSpan(new URLSpan(url), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static SpannableStringBuilder changeAtText(String content) {
		return changeAtText(new SpannableStringBuilder(content));
	}

	public static SpannableStringBuilder changeAtText(SpannableStringBuilder builder) {
		// Matches against the builder's current text, so spans added before are kept alongside the
		// new ones.
		Matcher m = AT.matcher(builder.toString());
		while (m.find()) {
			builder.setSpan(new ForegroundColorSpan(AT_COLOR), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
